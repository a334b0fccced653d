package net.mivonor.view.overscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import net.mivonor.view.overscroll.adapters.IOverScrollDecoratorAdapter;

/**
 * iOS-like bounce for a scrolling view. When the view is at its absolute start (end) and the
 * finger keeps dragging towards it, the view itself is moved (translated) along the scroll axis,
 * by the drag distance divided by the forward drag ratio (by the backward ratio while dragging
 * back). On release it first keeps moving out with the finger's speed, slowed down by the
 * decelerate factor, then bounces back to its place.
 *
 * The decorated view hands its touch events to {@link #onTouch}; when it returns true the event
 * was used for the overscroll and the view must not scroll with it.
 *
 * States ({@link IOverScrollState}): idle, drag at the start side, drag at the end side, bounce
 * back. Every change goes to the state listener, every offset change to the update listener.
 */
public abstract class OverScrollBounceEffectDecoratorBase implements IOverScrollDecor, View.OnTouchListener {

	public static final float DEFAULT_TOUCH_DRAG_MOVE_RATIO_FWD = 3f;
	public static final float DEFAULT_TOUCH_DRAG_MOVE_RATIO_BCK = 1f;
	public static final float DEFAULT_DECELERATE_FACTOR = -2f;

	protected static final int MAX_BOUNCE_BACK_DURATION_MS = 800;
	protected static final int MIN_BOUNCE_BACK_DURATION_MS = 200;

	protected final View mView;
	protected final IOverScrollDecoratorAdapter mViewAdapter;
	protected final float mTouchDragRatioFwd;
	protected final float mTouchDragRatioBck;
	/**
	 * Deceleration of the slow-down after release, in px/ms² (negative: it slows the move down).
	 */
	protected final float mDecelerateFactor;

	protected IOverScrollStateListener mStateListener = new ListenerStubs.OverScrollStateListenerStub();
	protected IOverScrollUpdateListener mUpdateListener = new ListenerStubs.OverScrollUpdateListenerStub();

	protected int mState = IOverScrollState.STATE_IDLE;

	/**
	 * Last touch position along the axis (screen coordinates, so the view's own move does not
	 * change it) and its time; mHasLastTouch is false until a position is known.
	 */
	private float mLastTouch;
	private long mLastTouchTime;
	private boolean mHasLastTouch;
	/**
	 * Speed of the last drag step, px/ms.
	 */
	private float mVelocity;

	private ValueAnimator mBounceBackAnimator;

	public OverScrollBounceEffectDecoratorBase(View view, IOverScrollDecoratorAdapter viewAdapter, float touchDragRatioFwd, float touchDragRatioBck, float decelerateFactor) {
		mView = view;
		mViewAdapter = viewAdapter;
		mTouchDragRatioFwd = touchDragRatioFwd > 0 ? touchDragRatioFwd : DEFAULT_TOUCH_DRAG_MOVE_RATIO_FWD;
		mTouchDragRatioBck = touchDragRatioBck > 0 ? touchDragRatioBck : DEFAULT_TOUCH_DRAG_MOVE_RATIO_BCK;
		mDecelerateFactor = decelerateFactor < 0 ? decelerateFactor : DEFAULT_DECELERATE_FACTOR;
		// The bounce replaces the platform's edge glow.
		mView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/**
	 * The touch position along the scroll axis, in screen coordinates.
	 */
	protected abstract float getTouchPosition(MotionEvent event);

	/**
	 * The view's current offset along the scroll axis.
	 */
	protected abstract float getOffset(View view);

	/**
	 * Moves the view to offset along the scroll axis.
	 */
	protected abstract void translateView(View view, float offset);

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void setOverScrollStateListener(IOverScrollStateListener listener) {
		mStateListener = (listener != null ? listener : new ListenerStubs.OverScrollStateListenerStub());
	}

	@Override
	public void setOverScrollUpdateListener(IOverScrollUpdateListener listener) {
		mUpdateListener = (listener != null ? listener : new ListenerStubs.OverScrollUpdateListenerStub());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				remember(event);
				// During the bounce back the touches are taken, so the list does not scroll
				// while it moves back.
				return mState == IOverScrollState.STATE_BOUNCE_BACK;

			case MotionEvent.ACTION_MOVE:
				return handleMove(event);

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mHasLastTouch = false;
				if (mState == IOverScrollState.STATE_DRAG_START_SIDE || mState == IOverScrollState.STATE_DRAG_END_SIDE) {
					startBounceBack();
					return true;
				}
				return mState == IOverScrollState.STATE_BOUNCE_BACK;

			default:
				return mState != IOverScrollState.STATE_IDLE;
		}
	}

	private void remember(MotionEvent event) {
		mLastTouch = getTouchPosition(event);
		mLastTouchTime = event.getEventTime();
		mHasLastTouch = true;
	}

	private boolean handleMove(MotionEvent event) {
		if (mState == IOverScrollState.STATE_BOUNCE_BACK) {
			return true;
		}
		if (!mHasLastTouch) {
			remember(event);
			return false;
		}

		float position = getTouchPosition(event);
		float delta = position - mLastTouch;
		long deltaTime = event.getEventTime() - mLastTouchTime;
		remember(event);

		if (mState == IOverScrollState.STATE_IDLE) {
			if (delta > 0 && mViewAdapter.isInAbsoluteStart()) {
				changeState(IOverScrollState.STATE_DRAG_START_SIDE);
			} else if (delta < 0 && mViewAdapter.isInAbsoluteEnd()) {
				changeState(IOverScrollState.STATE_DRAG_END_SIDE);
			} else {
				return false;
			}
		}

		boolean startSide = (mState == IOverScrollState.STATE_DRAG_START_SIDE);
		// Moving away from the edge's resting place is forward, moving back is backward.
		boolean forward = startSide ? delta > 0 : delta < 0;
		float move = delta / (forward ? mTouchDragRatioFwd : mTouchDragRatioBck);
		float offset = getOffset(mView) + move;

		if ((startSide && offset <= 0) || (!startSide && offset >= 0)) {
			// Dragged back past the resting place: the view scrolls normally again.
			translateView(mView, 0);
			mUpdateListener.onOverScrollUpdate(this, mState, 0);
			changeState(IOverScrollState.STATE_IDLE);
			return true;
		}

		mVelocity = deltaTime > 0 ? move / deltaTime : 0;
		translateView(mView, offset);
		mUpdateListener.onOverScrollUpdate(this, mState, offset);
		return true;
	}

	private void startBounceBack() {
		changeState(IOverScrollState.STATE_BOUNCE_BACK);

		float start = getOffset(mView);
		float from = start;
		long slowDownDuration = 0;
		// Still moving outwards on release: keep the motion, slowed down, before turning back.
		if ((start > 0 && mVelocity > 0) || (start < 0 && mVelocity < 0)) {
			float speed = Math.abs(mVelocity);
			slowDownDuration = (long) (speed / -mDecelerateFactor);
			float distance = speed * speed / (2 * -mDecelerateFactor);
			from = start + Math.signum(start) * distance;
		}
		mVelocity = 0;

		ValueAnimator slowDown = null;
		if (slowDownDuration > 0 && from != start) {
			slowDown = ValueAnimator.ofFloat(start, from);
			slowDown.setDuration(slowDownDuration);
			slowDown.setInterpolator(new DecelerateInterpolator());
		}

		final ValueAnimator bounceBack = ValueAnimator.ofFloat(from, 0);
		float ratio = Math.min(1f, Math.abs(from) / Math.max(1, mView.getResources().getDisplayMetrics().heightPixels / 2f));
		bounceBack.setDuration(Math.max(MIN_BOUNCE_BACK_DURATION_MS, (int) (MAX_BOUNCE_BACK_DURATION_MS * ratio)));
		bounceBack.setInterpolator(new DecelerateInterpolator());

		ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float offset = (Float) animation.getAnimatedValue();
				translateView(mView, offset);
				mUpdateListener.onOverScrollUpdate(OverScrollBounceEffectDecoratorBase.this, IOverScrollState.STATE_BOUNCE_BACK, offset);
			}
		};
		bounceBack.addUpdateListener(updateListener);
		bounceBack.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mBounceBackAnimator == bounceBack) {
					mBounceBackAnimator = null;
					translateView(mView, 0);
					changeState(IOverScrollState.STATE_IDLE);
				}
			}
		});

		if (slowDown != null) {
			slowDown.addUpdateListener(updateListener);
			slowDown.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (mBounceBackAnimator == bounceBack) {
						bounceBack.start();
					}
				}
			});
			mBounceBackAnimator = bounceBack;
			slowDown.start();
		} else {
			mBounceBackAnimator = bounceBack;
			bounceBack.start();
		}
	}

	protected void changeState(int newState) {
		int oldState = mState;
		if (oldState != newState) {
			mState = newState;
			mStateListener.onOverScrollStateChange(this, oldState, newState);
		}
	}
}

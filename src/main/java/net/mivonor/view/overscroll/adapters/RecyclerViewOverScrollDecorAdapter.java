package net.mivonor.view.overscroll.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Overscroll adapter for a RecyclerView: it is at its absolute start (end) when it can't scroll
 * any further towards the start (end) along its layout manager's orientation.
 */
public class RecyclerViewOverScrollDecorAdapter implements IOverScrollDecoratorAdapter {

	/**
	 * The edge checks of the plain RecyclerView, kept apart so that subclasses can add their own
	 * conditions and still ask the plain checks.
	 */
	protected interface Impl {
		boolean isInAbsoluteStart();

		boolean isInAbsoluteEnd();
	}

	protected final RecyclerView mRecyclerView;
	protected final Impl mImpl;

	/**
	 * True while an item of the list is being dragged or swiped; no overscroll then.
	 */
	protected boolean mIsItemTouchInEffect = false;

	public RecyclerViewOverScrollDecorAdapter(RecyclerView recyclerView) {
		mRecyclerView = recyclerView;
		mImpl = new Impl() {
			@Override
			public boolean isInAbsoluteStart() {
				if (isHorizontal()) {
					return !mRecyclerView.canScrollHorizontally(-1);
				}
				return !mRecyclerView.canScrollVertically(-1);
			}

			@Override
			public boolean isInAbsoluteEnd() {
				if (isHorizontal()) {
					return !mRecyclerView.canScrollHorizontally(1);
				}
				return !mRecyclerView.canScrollVertically(1);
			}
		};
	}

	/**
	 * The orientation is read on every check: the layout manager may be set or changed after the
	 * adapter is made.
	 */
	protected boolean isHorizontal() {
		RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
		return layoutManager != null && layoutManager.canScrollHorizontally() && !layoutManager.canScrollVertically();
	}

	@Override
	public View getView() {
		return mRecyclerView;
	}

	@Override
	public boolean isInAbsoluteStart() {
		return !mIsItemTouchInEffect && mImpl.isInAbsoluteStart();
	}

	@Override
	public boolean isInAbsoluteEnd() {
		return !mIsItemTouchInEffect && mImpl.isInAbsoluteEnd();
	}
}

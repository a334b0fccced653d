/*
 * A horizontal scroll view that never reports vertical scrolling, can cap its measured width, and
 * can claim touches ahead of its parent. All component behaviour (properties, contents, data,
 * actions, lifecycle) is passed to a HorizontalScrollViewComponent created during construction.
 * Properties arrive through setProperties, where the component reads "touchPriority" and
 * "maxWidth" and pushes them back onto this view. Scroll commands read "offset" or "position" and
 * post a delayed scrollTo. With touch priority on, the parent is blocked from intercepting on
 * ACTION_DOWN and is given the gesture back only when a clearly vertical move happens before this
 * view starts dragging.
 */
package net.mivonor.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import java.util.HashMap;
import java.util.Map;

import net.mivonor.util.DataUtil;
import net.mivonor.util.UIUtil;

/**
 * Horizontal scrollable view component
 */
public class CHorizontalScrollView extends HorizontalScrollView implements ComponentView
{
	/**
	 * Result of the last super.onInterceptTouchEvent; once true, ACTION_MOVE no longer hands the
	 * gesture back to the parent.
	 */
	private boolean mDragging;
	/**
	 * 터치를 부모보다 먼저 가져갈 것인가?
	 * 
	 * <p>
	 * default 값은 false 이며,
	 * ScrollView 안에 넣고 HorizontalScrollView를 사용해야 할 경우 true로 설정한다.
	 * </p>
	 */
	private boolean mTouchPriority;
	
	/**
	 * 최대 크기
	 */
	private int mMaxWidth;
	/**
	 * Rounded ACTION_DOWN coordinates, kept so ACTION_MOVE can measure horizontal and vertical
	 * travel from the start of the gesture.
	 */
	private int mInitialTouchX;
    private int mInitialTouchY;
    /**
     * Scaled touch slop in pixels: vertical travel must exceed this before the gesture is released
     * to the parent.
     */
    private int mTouchSlop;
	
	/**
	 * Delegate for every ComponentView method; set by allocate in the constructor, so the
	 * delegating methods assume it is non-null.
	 */
	private CScrollView.ScrollViewComponent mComponent;
    
    /**
     * constructor
     *
     * @param context   context
     */
	public CHorizontalScrollView(Context context)
	{
        this(context, null);
	}
	
	/**
     * constructor
     *
     * @param context   context
     * @param attrs     attribute set
     */
	public CHorizontalScrollView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
    
    /**
     * constructor
     *
     * @param context   context
     * @param attrs     attribute set
     * @param defStyleAttr  default style attributes
     */
	public CHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr)
	{
        super(context, attrs, defStyleAttr);
        
        // Must run before anything that dereferences mComponent, such as onAttachedToWindow or
        // initialize.
        allocate(context);

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		
		UIUtil.changeGlowEffect(getContext(), 1157562368);
	}
	
	@Override
	public boolean canScrollVertically(int direction) {
		
		// Returns false for every direction, so any caller asking whether this view can scroll
		// vertically always gets no.
		return false;
	}
    
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        
        mComponent.onAttachedToWindow(this);
    }
    
    
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        
        mComponent.onDetachedFromWindow(this);
    }

	
	/**
	 * Pixels; zero or a negative value turns the cap in onMeasure off.
	 */
	public void setMaxWidth(int maxWidth) { mMaxWidth = maxWidth; }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if(mMaxWidth > 0)
		{
			try {
				int maxWidth = mMaxWidth;
				int width = MeasureSpec.getSize(widthMeasureSpec);

				// Only narrows the spec. With mMaxWidth 300 and a spec size of 500, the spec
				// becomes AT_MOST 300; with a spec size of 200, the original spec, mode included,
				// is kept.
				if (width > maxWidth) {
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
				}
			}catch(Throwable err){
				err.printStackTrace();
			}
		}
		// Reached in every case, so measuring still happens even if the cap code throws.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// With priority off, interception is left entirely to the default HorizontalScrollView
		// behaviour.
		if(mTouchPriority) {

			try {
				final int action = ev.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:

						ViewParent parent = getParent();
						// 부모가 터치를 가로채지 못하도록 함.
						if (parent != null) {
							// Stops the parent, such as an enclosing vertical scroll view, from
							// taking the gesture until ACTION_MOVE releases it.
							parent.requestDisallowInterceptTouchEvent(true);
						}

						// Adding 0.5 before the int cast rounds non-negative coordinates to the
						// nearest pixel; 10.6 becomes 11.
						mInitialTouchX = (int) (ev.getX() + 0.5f);
						mInitialTouchY = (int) (ev.getY() + 0.5f);
						break;
					case MotionEvent.ACTION_MOVE:

						{
							if(!mDragging) {
								int x = (int) (ev.getX() + 0.5f);
								int dx1 = Math.abs(x - mInitialTouchX);

								int y = (int) (ev.getY() + 0.5f);
								int dy1 = Math.abs(y - mInitialTouchY);

								// Horizontal travel at least as large as vertical, ties included,
								// keeps the parent blocked. Example with slop 24: a down at
								// (100,100) and a move to (110,130) give dx1 10 and dy1 30; 30
								// exceeds 24, so the parent is released. A move to (110,120) gives
								// dy1 20, within the slop, so the parent stays blocked.
								if (dx1 >= dy1) {

								} else {
									if (dy1 > mTouchSlop) {
										ViewParent parent2 = getParent();
										// 부모에 터치 갖도록 함.
										if (parent2 != null) {
											parent2.requestDisallowInterceptTouchEvent(false);
										}
									}
								}
							}

						}
						break;
					default:
						break;
				}
			}catch (Throwable err){
				err.printStackTrace();
			}
		}

		// The default interception decides the return value; it is stored so later moves skip the
		// release logic once this view drags.
		mDragging =super.onInterceptTouchEvent(ev);
		return mDragging;
	}

	/**
	 * Read on every intercepted event, so a change applies from the next touch event.
	 */
	public void setTouchPriority(boolean v) { mTouchPriority = v; }
    
    @Override
    public void allocate(@NonNull Context context)
    {
        // Each call replaces mComponent with a new instance.
        mComponent = new HorizontalScrollViewComponent(context);
    }
    
    @Override
    public void initialize(ViewGroup parentView, HashMap properties, Object contents, ComponentEventListener listener)
    {
        mComponent.initialize(this, parentView, properties, contents, listener);
    }
    
    @Override
    public void destroy()
    {
        if(mComponent != null)
        {
            mComponent.destroy(this);
        }
    }

	@Override
	public Component getComponentHandler() { return mComponent; }
    
    @Override
    public ComponentEventListener getListener()
    {
        return mComponent.getListener();
    }
    
    @Override
    public void setListener(@Nullable ComponentEventListener listener)
    {
        mComponent.setListener(listener);
    }
    
    @Override
    public HashMap getProperties()
    {
        return mComponent.getProperties();
    }
    
    @Override
    public void setProperties(@NonNull HashMap newProperties, @Nullable ViewGroup parentView)
    {
        mComponent.setProperties(this, newProperties, parentView);
    }
    
    @Override
    public void applyProperties(@NonNull HashMap newProperties)
    {
        mComponent.applyProperties(newProperties);
    }
    
    @Override
    public Object getContents()
    {
        return mComponent.getContents();
    }
    
    @Override
    public void setContents(@NonNull Object contents)
    {
        mComponent.setContents(this, contents);
    }

	@Override
	public void updateContents(@NonNull Object contents) {
		mComponent.updateContents(this, contents);
	}

	@Override
	public void applyContents(@NonNull Object contents) {
		// Passes the component's current contents as the existing value together with the new
		// contents.
		mComponent.applyContents(this, mComponent.getContents(), contents);
	}

	@Override
	public void clearContents()
    {
        mComponent.clearContents(this);
    }
    
    @Override
    public void loadData()
    {
        mComponent.loadData(this);
    }
    
    @Override
    public void loadData(@NonNull String dataId, @Nullable Map<String, Object> params, @Nullable Object contents)
    {
        mComponent.loadData(this, dataId, params, contents);
    }
    
    @Override
    public void loadAction(@NonNull String actionId, @Nullable HashMap option, @Nullable Object contents)
    {
        mComponent.loadAction(this, actionId, option, contents);
    }
    
    @Override
    public void execute()
    {
        mComponent.execute(this);
    }
    
    @Override
    public void execute(@NonNull Object execute)
    {
        mComponent.execute(this, execute);
    }
    
    @Override
    public void order(@NonNull String action, @Nullable Object option, @Nullable Object contents)
    {
        mComponent.order(this, action, option, contents);
    }
    
    @Override
    public void refresh()
    {
        mComponent.refresh(this);
    }
    
    @Override
    public void update()
    {
        mComponent.update(this);
    }
    
    @Override
    public void reload()
    {
        mComponent.reload(this);
    }
    
    @Override
    public void reset()
    {
        mComponent.reset(this);
    }
    
    @Override
    public boolean isDataLoaded()
    {
        return mComponent.isDataLoaded();
    }
    
    @Override
    public String getID()
    {
        return mComponent.getID();
    }
    
    @Override
    public String getName()
    {
        return mComponent.getName();
    }
    
    @Override
    public HashMap getTemplate(@NonNull String templateId)
    {
        return mComponent.getTemplate(templateId);
    }
    
    @Override
    public ComponentView findChildComponentWithID(@NonNull String id)
    {
        return mComponent.findChildComponentWithID(this, id);
    }
    
    @Override
    public ComponentView findComponent(@NonNull String target)
    {
        return mComponent.findComponent(this, target);
    }
    
    @Override
    public int getSortType()
    {
        return mComponent.getSortType();
    }

	@Override
	public void cancelRequests() { mComponent.cancelRequests(this); }

	@Override
	public void cancelImageRequests() { mComponent.cancelImageRequests(this); }

	/**
     * HorizontalScrollView component
     *
     */
	public static class HorizontalScrollViewComponent extends CScrollView.ScrollViewComponent
    {
        /**
         * constructor
         *
         * @param context   context
         */
        public HorizontalScrollViewComponent(Context context)
        {
            super(context);
        }
        
        @Override
        public void setProperties(ComponentView componentView, HashMap newProperties, ViewGroup parentView)
        {
            // The superclass call runs first; the keys below are then read from mProperties as
            // that call left it.
            super.setProperties(componentView, newProperties, parentView);
			
			// For any other view type, only the base properties are applied.
			if(componentView instanceof CHorizontalScrollView)
			{
				CHorizontalScrollView view = (CHorizontalScrollView)componentView;
				// A missing key leaves the view's current setting in place, so a partial update
				// does not reset touch priority or max width.
				if(mProperties.containsKey("touchPriority")) {

					view.setTouchPriority(DataUtil.getBoolean(mProperties, "touchPriority"));
				}
				if(mProperties.containsKey("maxWidth")) {

					// The string value is converted to pixels before it is stored as the width
					// cap.
					view.setMaxWidth(UIUtil.getPxFromDigitProperty(mContext, DataUtil.getString(mProperties, "maxWidth")));
				}
			}

        }
        
        @Override
        public void order(ComponentView componentView, String action, Object option, Object contents)
        {
            super.order(componentView, action, option, contents);
        }

		@Override
		public void scroll(final ComponentView componentView, HashMap joOption) {

			// "offset" takes precedence when both keys are present; "position" is read only when
			// there is no offset, and with neither key nothing is scrolled.
			if(joOption.containsKey("offset")) {

				final int offset = UIUtil.getPxFromDigitProperty(mContext, DataUtil.getString(joOption, "offset"));
				// The delay is in seconds and is multiplied into the milliseconds postDelayed
				// expects; 2 becomes 2000 ms.
				int delay = DataUtil.getInt(joOption, "delay") * 1000;

				final HorizontalScrollView scrollView = (HorizontalScrollView)componentView;
				// The scroll runs on the view's message queue after the delay; the vertical offset
				// is always 0.
				scrollView.postDelayed(new Runnable(){

					@Override
					public void run() {

						scrollView.scrollTo(offset, 0);
					}
				}, delay);


			}else if(joOption.containsKey("position")) {

				final int position = DataUtil.getInt(joOption, "position");
				int delay = DataUtil.getInt(joOption, "delay") * 1000;

				final HorizontalScrollView scrollView = (HorizontalScrollView)componentView;
				scrollView.postDelayed(new Runnable(){

					@Override
					public void run() {

						if(scrollView != null && scrollView.getChildCount() > 0)
						{
							// Treats the scroll view's first child as the container of items and
							// indexes its children by position. With 5 items, position 3 puts the
							// fourth item's left edge at the scroll x; position 5 or more does
							// nothing.
							ViewGroup contentsContainer = (ViewGroup)scrollView.getChildAt(0);
							if(contentsContainer.getChildCount() > position)
							{
								// getLeft is read when the runnable executes, so the item's layout
								// at that moment decides the target.
								scrollView.scrollTo(contentsContainer.getChildAt(position).getLeft(), 0);
							}
						}
					}
				}, delay);
			}
		}
    }
}

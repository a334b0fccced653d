/*
 * Displays a horizontal row of rating images filled up to a fractional value and, when set to
 * input, turns touches into a value that is passed to a configured action. CRatingBar is the view:
 * it holds the count and value and forwards its ComponentView calls to its nested
 * RatingBarComponent, which does the work. setProperties must come first, because it binds the bar
 * to the component and reads type, min, mode and the valueChange action. setContents then resolves
 * ratingCount, rebuilds one child per image from the ratingImage template, and resolves
 * ratingValue to fill those children. Touches pick a child from the x coordinate, redraw, and
 * report back into the component through OnRatingChangeListener.
 */
package net.mivonor.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.manager.ComponentManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.UIUtil;

/**
 * allocate sets the orientation to horizontal so the children line up left to right, which onTouch
 * relies on when it divides the width evenly among them.
 */
public class CRatingBar extends CSortableLayout implements ComponentView{
	private RatingBarComponent mComponent;
	/**
	 * Set to the nested component in initialize, so touch-driven changes end up in
	 * RatingBarComponent.onRatingChange; onTouch reads this field directly.
	 */
	public OnRatingChangeListener onRatingChangeListener;
	/**
	 * Last value given to setValue; its fractional part decides how much of the last filled child
	 * is shown.
	 */
	private float ratingValue; // 별 표시 갯수
	/**
	 * Only stored by setCount; initialize reads it to decide how many children to create, and
	 * onTouch rejects positions above it.
	 */
	private int ratingCount; // 총 별 채워지는 갯수

	/**
	 * The int overload carries whole positions from the default and gesture modes; the float
	 * overload carries fractional positions from the "senstive" mode.
	 */
	public interface OnRatingChangeListener{
		void onRatingChange(int RatingCount);
		void onRatingChange(float RatingCount);
	}
	public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener){
		this.onRatingChangeListener = onRatingChangeListener;
	}

	public CRatingBar(Context context) {this(context, null);}

	public CRatingBar(Context context, AttributeSet attrs) {this(context, attrs,0);	}

	/**
	 * allocate has to run here, before anything else, because every ComponentView method and the
	 * attach and detach callbacks dereference mComponent.
	 */
	public CRatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		allocate(context);
	}

	/**
	 * Does the work for CRatingBar: it is registered as the bar's rating listener, and also as its
	 * touch listener when type is input.
	 */
	public static class RatingBarComponent extends Component implements View.OnClickListener, OnRatingChangeListener, View.OnTouchListener{
		public static final String COMPONENT_RATING_IMAGE_KEY = "ratingImage";
		private final String MODE_DEFAULT_KEY = "default", MODE_GESTURE_KEY = "gesture", MODE_SENSTIVE_KEY = "senstive", TYPE_DISPLAY_KEY="display", TYPE_INPUT_KEY="input",
                PROPERTY_RATING_COUNT = "ratingCount",
                PROPERTY_RATING_VALUE = "ratingValue";
        private final String LISTENER_VALUE_CHAGE = "valueChange";
        private final int DEFAULT_RATING_VALUE = 1;
        CRatingBar mRatingBar;
        /**
         * Lowest accepted position, 1 unless the min property sets it; touches that map below it
         * are ignored.
         */
        int minRatingValue;
        String mode;//별 채우기 모드 지정 key
        boolean touchState = true;//중첩해서 값변환 이벤트라 발생못하게 막는 플래그
        /**
         * Position from the previous touch event; a notification fires only when the new position
         * differs from it, or while it is still 0.
         */
        int prePosition = 0;
        long touchTime;//ACTION_DOWN 이벤트가 발생하고 ACTION_UP이벤트가 발생하는 시간을 확인해서 touch 와 longTouch 구분하기 위함
        Context mContext;
        /**
         * Action taken from the valueChange property; while it is null, rating changes run no
         * action.
         */
        Object execute_ratingChange;

		public CRatingBar getRatingBar(){ return mRatingBar;}
		public void setRatingBar(CRatingBar ratingBar){ mRatingBar = ratingBar;}

		public RatingBarComponent(Context context) {
			super(context);
			mContext = context;
		}

        /**
         * Creates ratingCount children from one template and tags each with a map holding its
         * 0-based position and the template, which setRating later reads back. The loop adds
         * nothing to the bar itself; each view comes from createComponent with the bar passed as
         * parent. A count of 0 creates no child.
         */
        void initialize(CRatingBar ratingBar, HashMap template){
            ratingBar.setOnRatingChangeListener(this);
            for(int i = 0 ; i < ratingBar.ratingCount ; i++) {
                ComponentView v = getRatingImageView(mContext, ratingBar, template);
                HashMap contentsMap = new HashMap();
                contentsMap.put("position", i);
                contentsMap.put(COMPONENT_RATING_IMAGE_KEY, template);
                v.setTag(contentsMap); // RatingBar에 이미지 뷰 관리를 위한 데이터 넣어주기
                if (v instanceof CLayout || v instanceof CSortableLayout)
                    ;
                else if (v instanceof CButton)
                    ;
                else if (v instanceof CImageView)
                    ;
            }
        }

        private ComponentView getRatingImageView(Context c, CRatingBar parentView, HashMap template){
			ComponentView view = ComponentManager.getInstance().createComponent(mContext, parentView, template, null, null);
			return view;
		}

		/**
		 * Deselects every child and removes any cropped bitmap a CImageView child got from
		 * setRating, so each redraw starts from an empty bar.
		 */
		private void clear(){
			View container;
			for(int i=0; i < getRatingBar().getChildCount(); i++){
				container = getRatingBar().getChildAt(i);
				container.setSelected(false);
				if(container instanceof CImageView)
					((CImageView)container).setImageBitmap(null);
			}
		}

        /**
         * Fills ceil(position) children: all but the last are selected, and the last gets a
         * cropped image when there is a fractional part. For 3.4, Maxposition is 4, MinPosition 3
         * and remainder 0.4, so children 0 to 2 are selected and child 3 shows 40% of its image.
         * For 3.0, children 0 to 2 are selected; 0 draws nothing. It only turns children on, so
         * callers clear() first, and position must not exceed the child count.
         */
        private void drawRatingImage(float position){
            int Maxposition = (int)Math.ceil(position);
            int MinPosition = (int)Math.floor(position);
            float remainderPosition = (position - MinPosition);

			for(int i = 0; i < Maxposition; i++){
                if(Maxposition-1 == i && remainderPosition != 0){
                    setRating((ComponentView)getRatingBar().getChildAt(i), remainderPosition);
                }else {
                    getRatingBar().getChildAt(i).setSelected(true);
                }
			}
		}

        /**
         * Variant for the "senstive" mode: the last of ceil(position) children always gets a
         * cropped image instead of being selected. onTouch passes a whole position, so 3 with
         * remainder 0.5 selects children 0 and 1 and shows half of child 2.
         */
        private void drawRatingImage(float position,float remainder){
            int MaxPosition = (int)Math.ceil(position);

            for(int i = 0; i < MaxPosition; i++) {
                if (MaxPosition - 1 == i) {
                    setRating((ComponentView) getRatingBar().getChildAt(i), remainder);
                } else {
                    getRatingBar().getChildAt(i).setSelected(true);
                }
            }
        }
        
        /**
         * The template's bgImage loses its first 11 characters and the rest is looked up as a
         * drawable name in the app's package. The bitmap comes from a BitmapDrawable or from the
         * first child of a StateListDrawable; any other drawable type yields no bitmap and leaves
         * the view unchanged.
         */
        private void setRating(ComponentView view, float remainder){
            HashMap contents = (HashMap)view.getTag();
            HashMap image = (HashMap)contents.get(COMPONENT_RATING_IMAGE_KEY);
            String backgroundImage = String.valueOf(image.get("bgImage"));
            String ratingImageWidth = String.valueOf(image.get("width"));
            String ratingImageHeight = String.valueOf(image.get("height"));

            backgroundImage = backgroundImage.substring(11);
            int ratingImageResourceID = mContext.getResources().getIdentifier(backgroundImage, "drawable", mContext.getPackageName() );

            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(),ratingImageResourceID,null);

            Bitmap bitmap = null;
            if(drawable instanceof BitmapDrawable){
                bitmap=((BitmapDrawable)drawable).getBitmap();
            }else if(drawable instanceof StateListDrawable){
                StateListDrawable stateDrwbl = (StateListDrawable)drawable;
                stateDrwbl.mutate();
                Drawable.ConstantState constantState = stateDrwbl.getConstantState();
                if(constantState instanceof DrawableContainer.DrawableContainerState){
                    DrawableContainer.DrawableContainerState drwblConstantSate = (DrawableContainer.DrawableContainerState)constantState;
                    Drawable children[] = drwblConstantSate.getChildren();
                    // Requires the first state to hold a BitmapDrawable; any other type makes this
                    // cast throw, outside the try below.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable)children[0];
                    bitmap = bitmapDrawable.getBitmap();
                }
            }

            if(bitmap != null){
                try {
                    // Target size is the template's width and height converted to pixels, with the
                    // width scaled by remainder; a 30 px template at remainder 0.5 gives 15 px.
                    int imageWidth = (int) (UIUtil.getPxSizeFromProperty(mContext, UIUtil.getDensity(mContext), ratingImageWidth) * remainder);
                    int imageHeight = UIUtil.getPxSizeFromProperty(mContext, UIUtil.getDensity(mContext), ratingImageHeight);

                    // Keeps the left remainder share of the source bitmap and then scales it to
                    // the target size. A share that rounds to 0 px makes createBitmap throw; the
                    // catch only prints that, and no image is set.
                    bitmap = Bitmap.createBitmap(bitmap, 0,0, (int)(bitmap.getWidth() * remainder), bitmap.getHeight() );
                    bitmap = Bitmap.createScaledBitmap(bitmap,imageWidth,imageHeight,false);

                    // Only CImageView children receive the image; FIT_START pins the cropped part
                    // to the left edge, where a full image would start.
                    if(view instanceof CImageView) {
                        ((CImageView) view).setImageBitmap(bitmap);
                        ((CImageView)view).setScaleType(ImageView.ScaleType.FIT_START);
                    }
                }catch(Throwable t){
                    t.printStackTrace();
                }

            }

        }


        /**
         * Binds this component to the view being configured; clear, drawRatingImage and both
         * onRatingChange overloads go through that binding, so this must run before setValue or
         * any touch.
         */
        @Override
		public void setProperties(ComponentView view,HashMap props, ViewGroup parentView) {
			super.setProperties(view, props, parentView);
            CRatingBar newRatingBar = (CRatingBar) view;
            setRatingBar(newRatingBar);

            String type;
            // Only type input attaches this component as touch listener; display or any other
            // value detaches it, and a missing type leaves the listener as it was.
            if(props.containsKey("type")){
                type = DataUtil.getString(props,"type");
                if(type.equals(TYPE_DISPLAY_KEY)){
                    newRatingBar.setOnTouchListener(null);
                }else if (type.equals(TYPE_INPUT_KEY)){
                    newRatingBar.setOnTouchListener(this);
                }else{
                    newRatingBar.setOnTouchListener(null);
                }
            }

            if(props.containsKey("min")){
                minRatingValue = DataUtil.getInt(props, "min");
            }else{
                minRatingValue = 1;
            }

            // A mode other than the three known keys takes the non-default branch of onTouch,
            // where the bar is cleared and nothing is drawn or reported.
            if(props.containsKey("mode")){
                mode = DataUtil.getString(props,"mode");
            }else{
                mode = MODE_DEFAULT_KEY;
            }

            if(props.containsKey(LISTENER_VALUE_CHAGE)){
                execute_ratingChange = props.get(LISTENER_VALUE_CHAGE);
            }
		}

        /**
         * The count block rebuilds the children before the value block fills them; keep this
         * order, because drawing indexes children that must already exist.
         */
        @Override
        public void setContents(ComponentView componentView, Object contents) {

            super.setContents(componentView, contents);

            // The ratingCount template is resolved against the stored contents; an empty result
            // gives count 0 and no children, and a non-numeric result makes parseInt throw.
            if(contents != null && componentView.getProperties().containsKey(PROPERTY_RATING_COUNT)){
                CRatingBar ratingBar = (CRatingBar) componentView;
                if(ratingBar.getChildCount() > 0){
                    ratingBar.removeAllViews();
                }
                String ratingCountStr = DataUtil.getString(componentView.getProperties(), PROPERTY_RATING_COUNT);
                ratingCountStr = ContentsMatcher.getMatchedString(mContext, ratingCountStr, getContents());
                if(ratingCountStr.equals("") || ratingCountStr == null){
                    ratingBar.setCount(0);
                }else{
                    ratingBar.setCount( Integer.parseInt(ratingCountStr) );
                }

                HashMap image_map= DataUtil.getHashMap(componentView.getProperties(),COMPONENT_RATING_IMAGE_KEY);
                // Marks the template as an image component before initialize uses it to build
                // every child.
                if(image_map != null)
                    image_map.put("component", "image");

                initialize(ratingBar, image_map);
            }

            // The ratingValue template is resolved against contents and the result is written back
            // into contents under "@", so contents must be a HashMap; "3.5" fills three children
            // and half of a fourth.
            if(contents != null && componentView.getProperties().containsKey(PROPERTY_RATING_VALUE)){
                CRatingBar ratingBar = (CRatingBar) componentView;

                String ratingValueStr = DataUtil.getString(componentView.getProperties(), PROPERTY_RATING_VALUE);
                ratingValueStr = ContentsMatcher.getMatchedString(mContext, ratingValueStr, contents);
                ((HashMap)contents).put("@", ratingValueStr);

                if(ratingValueStr.equals("") || ratingValueStr == null){
                    ratingBar.setValue(0.0F);
                }else{
                    ratingBar.setValue( Float.parseFloat(ratingValueStr) );
                }
            }
        }

        /**
         * Runs the valueChange action with the new position under "@". The bar's own contents map
         * is reused when present, so the key is written into it; otherwise a fresh map is used.
         */
        @Override
        public void onRatingChange(int RatingCount) {
                HashMap execute;
            if(execute_ratingChange != null){
                if(mRatingBar.getContents() != null){
                    execute = (HashMap) mRatingBar.getContents();
                }else{
                    execute = new HashMap();
                }
                execute.put("@",RatingCount);
                ComponentManager.getInstance().execute(mContext,mRatingBar, execute_ratingChange, execute);
            }
        }

        /**
         * Same as the int overload, but carries the fractional value from the "senstive" mode,
         * such as 2.5.
         */
        @Override
        public void onRatingChange(float RatingCount) {
            HashMap execute;
            if(execute_ratingChange != null){
                if(mRatingBar.getContents() != null){
                    execute = (HashMap) mRatingBar.getContents();
                }else{
                    execute = new HashMap();
                }
                execute.put("@",RatingCount);
                ComponentManager.getInstance().execute(mContext,mRatingBar, execute_ratingChange, execute);
            }
        }

        @Override
        public void execute(ComponentView componentView, Object execute, Object contents) {
            super.execute(componentView, execute, contents);
        }

        @Override
		public void onClick(View v) {
			// The tag holds the child's 0-based position, and that number is used as the fill
			// count: clicking the child at position 2 selects children 0 and 1.
			HashMap contents = (HashMap)v.getTag();
			int x = DataUtil.getInt(contents, "position");
			Log.e("test", "test = " + x);
			clear();
			drawRatingImage(x);

		}

		/**
		 * 별 채우기 모드 3가지
		 * default : 터치한 위치의 이미지까지 순서대로 표시
		 * gesture : 드래그를 하면 이미지 최상위 순서대로 표시
		 * senstive : 누르는 위치에 따라 마지막 이미지를 일부만 잘라서 표시
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Each child gets an equal integer width. With width 500 and 5 children, unitLength is
			// 100, and x = 250 gives currentPostion ceil(2.5) = 3, remainder 50 and
			// remainderPosition 0.5. x exactly on a boundary, such as 200, gives position 2 with
			// remainder 0. The division needs at least one child.
			int unitLength = Math.round(v.getWidth() / ((CRatingBar) v).getChildCount());
			int currentPostion = (int)Math.ceil(event.getX() / unitLength);
			float remainder = (event.getX() % unitLength); //닿은 부분의 나머지 길이
			float remainderPosition = remainder/unitLength; // 나머지길이를 이미지의 길이로 나눈 나머지 부분
			// Events outside min..ratingCount neither draw nor notify, but they are still consumed
			// and still reset touchState below.
			if(mRatingBar.getRatingCount() >= currentPostion && currentPostion >= minRatingValue) {

				if(mode.equals(MODE_DEFAULT_KEY)){
					// Default mode notifies once per gesture: touchState is true only when DOWN
					// arrives and is set again on UP, so MOVE and UP never notify, and only DOWN
					// redraws.
					if ((prePosition == 0 || prePosition != currentPostion) && touchState) {
						if (getRatingBar().onRatingChangeListener != null)
							getRatingBar().onRatingChangeListener.onRatingChange(currentPostion);
					}
					prePosition = currentPostion;
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							clear();
							drawRatingImage(currentPostion);
							touchState = false;
							break;
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:
							touchState = true;
							break;
					}
				}else{
					// Gesture and "senstive" modes notify whenever the position changes between
					// events and redraw on every event, so the fill follows a drag.
					if ( (prePosition == 0 || prePosition != currentPostion) && getRatingBar().onRatingChangeListener != null){
						if(mode.equals(MODE_GESTURE_KEY)){
							getRatingBar().onRatingChangeListener.onRatingChange(currentPostion);
						}else if(mode.equals(MODE_SENSTIVE_KEY)){
							// Reports the fractional value: position 3 at remainderPosition 0.5
							// reports 2.5.
							getRatingBar().onRatingChangeListener.onRatingChange(currentPostion - 1 + remainderPosition);
						}
					}

					prePosition = currentPostion;
					clear();
					if(mode.equals(MODE_GESTURE_KEY)){
						drawRatingImage(currentPostion);
					}else if(mode.equals(MODE_SENSTIVE_KEY)){
						drawRatingImage(currentPostion, remainderPosition);
					}

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Starts the timer only when no press is already in progress.
							if(touchState) {
								touchState = false;
								touchTime = System.currentTimeMillis();
							}
							break;
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:
							touchState = true;
							// A "senstive" press shorter than 500 ms counts as a tap and calls the
							// whole-number draw, which selects every child up to and including the
							// touched one.
							if(mode.equals(MODE_SENSTIVE_KEY)){
								touchTime = System.currentTimeMillis() - touchTime;
								if(touchTime < 500 ) {
									drawRatingImage(currentPostion);
								}
							}
							break;
					}
				}

				if(LogUtil.DEBUG) {
					Log.e("test", "width = " + v.getWidth());
					Log.e("test", "position X = " + event.getX());
					Log.e("test", "currentPostion = " + currentPostion);
					Log.e("test", "unitLength = " + unitLength);
					Log.e("test", "remainder/unitLength = " + remainderPosition);
					Log.e("test", "remainder = " + remainder);
				}
			}
			// Also reset here, so a gesture that is cancelled or ends outside the accepted range
			// does not leave touchState false and block the next default-mode notification.
			if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				touchState = true;
			}
			// Returning true consumes DOWN, so the MOVE and UP events of the same gesture keep
			// arriving here.
			return true;
		}


	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mComponent.onAttachedToWindow(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mComponent.onDetachedFromWindow(this);
	}

	@Override
	public void allocate( @NonNull Context context) {
		// super.allocate runs first; then the component is created and the children are laid out
		// horizontally.
		super.allocate(context);
		mComponent = new RatingBarComponent(context);
		setOrientation(HORIZONTAL);
	}

	@Override
	public void initialize(ViewGroup parentView, HashMap props, Object contents, ComponentEventListener listener) {
		mComponent.initialize( this, parentView, props, contents,listener );
	}

    /**
     * Redraws from scratch; the bar must already be bound by setProperties and must have at least
     * ceil(value) children.
     */
    public void setValue (float value) {
        this.ratingValue = value;
        mComponent.clear();
        mComponent.drawRatingImage(ratingValue);
    }

    public void setValue (double value) {
        // Narrows to float, so the drawing matches the float overload.
        this.ratingValue = (float) value;
        mComponent.clear();
        mComponent.drawRatingImage(ratingValue);
    }

    /**
     * Stores the count only; setContents rebuilds the children, not this method.
     */
    public void setCount (int count) {
        this.ratingCount = count;
    }

    public float getRatingValue () {
        return ratingValue;
    }

    /**
     * Returns the int count widened to float.
     */
    public float getRatingCount () {
        return ratingCount;
    }

	@Override
	public void destroy() {
		if (mComponent != null) {
			mComponent.destroy(this);
		}
	}

	/**
	 * Each remaining ComponentView method forwards to the component, handing over this view
	 * wherever the component needs to know which view it acts on.
	 */
	@Override
	public Component getComponentHandler() {
		return mComponent;
	}

	@Override
	public ComponentEventListener getListener() {
		return mComponent.getListener();
	}

	@Override
	public void setListener(@Nullable ComponentEventListener listener) {
		mComponent.setListener( listener );
	}

	@Override
	public HashMap getProperties() {
		return mComponent.getProperties();
	}

	@Override
	public void setProperties(@NonNull HashMap scheme, @Nullable ViewGroup parentView) {
		mComponent.setProperties(this, scheme, parentView );
	}

	@Override
	public void applyProperties(@NonNull HashMap partialScheme) {
		mComponent.applyProperties( partialScheme );
	}

	@Override
	public Object getContents() {
		return mComponent.getContents();
	}

	@Override
	public void setContents(@NonNull Object contents) {
		mComponent.setContents( this, contents );
	}

	@Override
	public void updateContents(@NonNull Object contents) {
		mComponent.updateContents( this, contents );
	}

	@Override
	public void applyContents(@NonNull Object contents) {
		// The component receives the contents it already holds as the old value, together with the
		// new ones.
		mComponent.applyContents( this, mComponent.getContents(), contents );
	}

	@Override
	public void clearContents() {
		mComponent.clearContents( this );
	}

	@Override
	public void loadData() {
		mComponent.loadData( this );
	}

	@Override
	public void loadData(@NonNull String dataUri, @Nullable Map<String, Object> params, @Nullable Object postData) {
		mComponent.loadData( this, dataUri, params, postData );
	}

	@Override
	public void loadAction(@NonNull String targetID, @Nullable HashMap postOptions, @Nullable Object postData) {
		mComponent.loadAction( this, targetID, postOptions, postData );
	}

	@Override
	public void execute() {
		mComponent.execute( this );
	}

	@Override
	public void execute(@NonNull Object execute) {
		mComponent.execute( this, execute );
	}

	@Override
	public void order(@NonNull String actionID, @Nullable Object execute, @Nullable Object targetIDs) {
		mComponent.order( this, actionID, execute, targetIDs );
	}

	@Override
	public void refresh() {
		mComponent.refresh( this );
	}

	@Override
	public void update() {
		mComponent.update( this );
	}

	@Override
	public void reload() {
		mComponent.reload( this );
	}

	@Override
	public void reset() {
		mComponent.reset( this );
	}

	@Override
	public boolean isDataLoaded() {
		return mComponent.isDataLoaded();
	}

	@Override
	public String getID() {
		return mComponent.getID();
	}

	@Override
	public String getName() {
		return mComponent.getName();
	}

	@Override
	public HashMap getTemplate( @NonNull String templateID) {
		return mComponent.getTemplate( templateID );
	}

	@Override
	public ComponentView findChildComponentWithID(@NonNull String targetID) {
		return mComponent.findChildComponentWithID( this, targetID);
	}

	@Override
	public ComponentView findComponent(@NonNull String componentID) {
		return mComponent.findComponent( this, componentID);
	}

	@Override
	public int getSortType() {
		return mComponent.getSortType();
	}

	@Override
	public void cancelRequests() {
		mComponent.cancelRequests( this );
	}

	@Override
	public void cancelImageRequests() {
		mComponent.cancelImageRequests( this );
	}
}

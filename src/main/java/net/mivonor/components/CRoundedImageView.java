package net.mivonor.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.mivonor.images.RecyclingBitmapDrawable;
import net.mivonor.manager.ComponentManager;
import net.mivonor.util.LogUtil;
import net.mivonor.util.UIUtil;
import net.mivonor.view.RoundedImageView;

import org.json.JSONObject;

/**
 * View of component RoundedImageView to display images and other drawable resources in various scale types.  
 *
 * @see RoundedImageViewComponent
 */
public class CRoundedImageView extends RoundedImageView implements ComponentView {
	/** Component of CRoundedImageView. */
	private RoundedImageViewComponent mComponent;

	/** Whether to clear resources from the view on detach window. */
	private boolean clearOnDetachWindow;
	
	/**
	 * Creates the view with default theme.
	 * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
	 */
	public CRoundedImageView(Context context) {
		this(context, null);
	}
	
	/**
	 * Creates the view with custom theme.
	 * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	public CRoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}
	
	/**
	 * Creates the view and creates the component representing the view.
	 * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 * @param defStyle An attribute in the current theme that contains a reference to a style resource that supplies 
	 *                 default values for the view. Can be 0 to not look for defaults.
	 */
	public CRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// mComponent is still null while super() runs, so any overridden setter reached from the
		// super constructor must tolerate null. setImageDrawable does.
		createComponent(context);
	}

	/** @see android.view.View#canScrollHorizontally(int) */
	@Override
	public boolean canScrollHorizontally(int direction) {
		// Always reports that the view cannot scroll horizontally, in either direction.
		return false;
	}

	/**
	 * Gets the component for the view.
	 * @return Component
	 */
	public RoundedImageViewComponent getComponent() {
		return mComponent;
	}
	
	/**
	 * Gets the view representing the component.
	 * @return View
	 */
	public ImageView getView() {
		return this;
	}

	/**
	 * Creates the component for the view and set it.
	 * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
	 */
	public void createComponent(Context context) {
		mComponent = new RoundedImageViewComponent(context, this);
	}
	
	/** It allows to clear resources from the view and the component when its window detached. */
	public void clearOnDetachWindow(boolean clearOnDetachWindow) {
		this.clearOnDetachWindow = clearOnDetachWindow;
	}
	
	/**
	 * Executes the property 'onLoad' if it is assigned.
	 * @see View#onAttachedToWindow()
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// getProperties() is dereferenced without a null check. 'onLoad' runs on every attach, so
		// a view that is detached and re-attached runs it again.
		JSONObject joProperties = mComponent.getProperties();
		// If 'onLoad' is assigned, it executes.
		if (joProperties.has("onLoad")) {
			ComponentManager.getInstance().execute(this.mComponent.getContext(), mComponent, joProperties.opt("onLoad"), mComponent.getContents());
		}
	}
	
	/** 
	 * Clears resources of the component and the view if clearOnDetachWindow flag is set true on detached its window.
	 * @see ImageView#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Without the flag, the component and drawables are kept across detach, so they survive a
		// later re-attach.
		if (clearOnDetachWindow) {
			if (mComponent != null) {
				mComponent.clear();
			}
			
			UIUtil.setBackground(this, null); // clear the background.
			// This goes through the override below, so the previous drawable is notified that it
			// is no longer displayed.
			setImageDrawable(null);
		}
		super.onDetachedFromWindow();
	}
	
	@Deprecated
	public void setBackgroundDrawable(Drawable background)
	{
		// The old background must be read before replacing it, so it can be notified afterwards.
		Drawable pre = getBackground();

		super.setBackgroundDrawable(background);

		// The new drawable is marked displayed before the old one is unmarked. If the same
		// drawable is set again, it is never left marked as not displayed.
		RecyclingBitmapDrawable.notifyDrawable(background, true);
		RecyclingBitmapDrawable.notifyDrawable(pre, false);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable pre = getDrawable();
		if (mComponent != null) {
			// A property may substitute the drawable. The notifications below use the substituted
			// one.
			drawable = mComponent.getDrawableByProperty(drawable);
		}
		
		super.setImageDrawable(drawable);

		RecyclingBitmapDrawable.notifyDrawable(drawable, true);
		RecyclingBitmapDrawable.notifyDrawable(pre, false);
	}

	/**
	 * Component of RoundedImageView.
	 * <pre>
	 * - additional properties:
	 *   roundCorner : "20"
	 * </pre>
	 * @see CImageView.ImageViewComponent
	 */
	public static class RoundedImageViewComponent extends CImageView.ImageViewComponent {
		public RoundedImageViewComponent(Context context, View view) {
			super(context, view);
		}

		/**
		 * Sets image properties including roundCorner of property.
		 * @see net.mivonor.components.CImageView.ImageViewComponent#setImageProperties(android.content.Context, org.json.JSONObject, android.view.ViewGroup)
		 */
		@Override
		public void setImageProperties(Context context, JSONObject joStyles, ViewGroup parentView) {
			// Format is "radius[ border]", with tokens split on spaces, tabs, '/', '|' or ','.
			// E.g. "20,2" gives corner radius 20 and border width 2, each converted to pixels by
			// getPxFromDigitProperty.
			String roundCorner = mProperties.optString("roundCorner");
			if (roundCorner.length() > 0 && getView() instanceof RoundedImageView) {
				RoundedImageView imageView = (RoundedImageView)getView();
				float scale = UIUtil.getDensity(context);
				
				try {
					String[] roundProps = roundCorner.split("[ \t/|,]+");
					
					if (roundProps.length > 0) {
						int radiusPixel = UIUtil.getPxFromDigitProperty(mContext, scale, roundProps[0]);
						imageView.setCornerRadius(radiusPixel);
					}
					
					if (roundProps.length > 1) {
						int borderWidth = UIUtil.getPxFromDigitProperty(mContext, scale, roundProps[1]);
						imageView.setBorderWidth(borderWidth);
					}
				} catch (Throwable ex) {
					LogUtil.e("Component", "Error on set roundCorner of property " + mProperties, ex);
				}
			}
			
			super.setImageProperties(context, joStyles, parentView);
		}
	}
}

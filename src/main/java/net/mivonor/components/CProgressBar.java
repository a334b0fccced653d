/*
 * Runs a ProgressBar whose component lifecycle, property, content and command handling is
 * forwarded to a nested ProgressBarComponent, which adds progress-bar behaviour on top of the base
 * Component. setProperties fixes the maximum, loadVariableResource turns a "progressImage"
 * property into a drawable, and order handles the "setProgress" and "setSecondaryProgress"
 * commands. Each forwarding method reads mComponent, so allocate must run before any of them; of
 * the constructors, only the three-argument one calls allocate.
 */
package net.mivonor.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.util.DataUtil;

public class CProgressBar extends ProgressBar implements ComponentView
{
	public static class ProgressBarComponent extends Component
	{
		public ProgressBarComponent(Context context)
		{
			super(context);
		}

		/**
		 * Clears the progress drawable before the base teardown, so the view stops referencing the
		 * loaded drawable.
		 */
		public void destroy(ComponentView view)
		{
			((ProgressBar)view).setProgressDrawable(null);
			super.destroy(view);
		}

		@Override
		public void loadVariableResource(ComponentView view)
		{
			super.loadVariableResource(view);
			// The base resources are still loaded when no "progressImage" is set; only the image
			// step is skipped.
			if(mProperties.containsKey("progressImage") == false)
				return;

			Object objImage = mProperties.get("progressImage");
			// The raw property value is resolved against the current contents first, so the image
			// name may come from data rather than being a literal.
			objImage = ContentsMatcher.getParsedProperty(view.getContext(), view, objImage, mContents);
			loadProgressImage(view, objImage);
		}

		public void loadProgressImage(ComponentView view, Object objImage)
		{
			if(objImage == null)
				return;
			if(objImage instanceof String == false)
				return;

			String image = (String)objImage;
			if(image.startsWith("resource://") == false)
				return;

			Context context = view.getContext();
			ProgressBar progressBar = (ProgressBar)view;
			String imageName = image.substring("resource://".length());
			int imageID = context.getResources().getIdentifier(imageName, "drawable", context.getApplicationContext().getPackageName());
			if(imageID == 0) return;

			Drawable drawable = null;
			// The two-argument getDrawable with a null theme is only available from Lollipop
			// onward, so older releases use the one-argument form.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				drawable = context.getResources().getDrawable(imageID, null);
			}
			else
			{
				drawable = context.getResources().getDrawable(imageID);
			}

			if(drawable != null)
			{
				// On releases before Ice Cream Sandwich, the new drawable copies the bounds of the
				// current progress drawable so it is laid out the same way; this step reads that
				// drawable, so it assumes one is already set.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					drawable.setBounds(progressBar.getProgressDrawable().getBounds());
				}
				progressBar.setProgressDrawable(drawable);
			}
		}

		@Override
		public void setProperties(ComponentView view, HashMap properties, ViewGroup parent)
		{
			super.setProperties(view, properties, parent);

			// The maximum is set on every properties pass, so applying properties without "max"
			// resets it to 100.
			if(mProperties.containsKey("max") == true)
			{
				((ProgressBar)view).setMax(DataUtil.getInt(mProperties, "max", 100));
			}
			else
			{
				((ProgressBar)view).setMax(100);
			}
		}

		@Override
		public void order(ComponentView view, String order, Object option, Object contents)
		{
			super.order(view, order, option, contents);

			// The base order runs first, then the progress commands are handled. The option must
			// be a HashMap carrying "value". A missing or negative value falls back to -1 and is
			// ignored, so {"value": 40} sets 40 while {"value": -5} changes nothing.
			if("setProgress".equals(order) == true)
			{
				HashMap joOption = null;
				if(option instanceof HashMap == true)
				{
					joOption = (HashMap)option;
				}
				if(joOption == null) return;

				int progress = DataUtil.getInt(joOption, "value", -1);
				if(progress < 0) return;

				((ProgressBar)view).setProgress(progress);
			}
			else if("setSecondaryProgress".equals(order) == true)
			{
				// Follows the same rules as setProgress, but applies to the secondary progress.
				HashMap joOption = null;
				if(option instanceof HashMap == true)
				{
					joOption = (HashMap)option;
				}
				if(joOption == null) return;

				int progress = DataUtil.getInt(joOption, "value", -1);
				if(progress < 0) return;

				((ProgressBar)view).setSecondaryProgress(progress);
			}
		}
	}

	/**
	 * Stays null until allocate runs, and every forwarding method below reads it.
	 */
	ProgressBarComponent mComponent;

	public CProgressBar(Context context)
	{
		super(context);
	}

	public CProgressBar(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		allocate(context);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// Forwarded after the framework's attach handling, so the component sees a view that is
		// already attached.
		mComponent.onAttachedToWindow(this);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		mComponent.onDetachedFromWindow(this);
	}

	@Override
	public void allocate(@NonNull Context context)
	{
		// Called from the three-argument constructor; each call replaces the component handler,
		// along with any state it held.
		mComponent = new ProgressBarComponent(context);
	}

	@Override
	public void initialize(ViewGroup parent, HashMap properties, Object contents, ComponentEventListener listener)
	{
		mComponent.initialize(this, parent, properties, contents, listener);
	}

	@Override
	public void destroy()
	{
		// Guarded, so destroy is harmless on a view whose component was never allocated.
		if(mComponent != null)
			mComponent.destroy(this);
	}

	@Override
	public Component getComponentHandler()
	{
		return mComponent;
	}

	@Nullable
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
	public void setProperties(@NonNull HashMap properties, @Nullable ViewGroup parent)
	{
		mComponent.setProperties(this, properties, parent);
	}

	@Override
	public void applyProperties(@NonNull HashMap properties)
	{
		mComponent.applyProperties(properties);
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
	public void updateContents(@NonNull Object contents)
	{
		mComponent.updateContents(this, contents);
	}

	@Override
	public void applyContents(@NonNull Object contents)
	{
		// Passes the currently held contents as the old value alongside the new one, so the
		// component can apply the change against what it had.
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
	public void loadData(@NonNull String dataUri, @Nullable Map<String, Object> extra, @Nullable Object callback)
	{
		mComponent.loadData(this, dataUri, extra, callback);
	}

	@Override
	public void loadAction(@NonNull String actionUri, @Nullable HashMap properties, @Nullable Object callback)
	{
		mComponent.loadAction(this, actionUri, properties, callback);
	}

	@Override
	public void execute()
	{
		mComponent.execute(this);
	}

	@Override
	public void execute(@NonNull Object properties)
	{
		mComponent.execute(this, properties);
	}

	@Override
	public void order(@NonNull String identifier, @Nullable Object properties, @Nullable Object callback)
	{
		mComponent.order(this, identifier, properties, callback);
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
	public HashMap getTemplate(@NonNull String identifier)
	{
		return mComponent.getTemplate(identifier);
	}

	@Override
	public ComponentView findChildComponentWithID(@NonNull String ID)
	{
		return mComponent.findChildComponentWithID(this, ID);
	}

	@Override
	public ComponentView findComponent(@NonNull String ID)
	{
		return mComponent.findComponent(this, ID);
	}

	@Override
	public int getSortType()
	{
		return mComponent.getSortType();
	}

	@Override
	public void cancelRequests()
	{
		mComponent.cancelRequests(this);
	}

	@Override
	public void cancelImageRequests()
	{
		mComponent.cancelImageRequests(this);
	}
}

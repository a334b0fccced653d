/*
 * Shows the related-items popup with a dimmed background that fades in after a delay. onCreate
 * reads the delay and fade length from the @Related component's properties, and
 * onInterceptSetContents schedules the fade for the related_dimth view on handler. finish drops
 * pending callbacks and hides that view. The static created flag is set in onResume and cleared in
 * onStop.
 */
package net.mivonor.styledo.glb.detail;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.util.HashMap;

import net.mivonor.components.ComponentView;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.util.AnimationUtil;
import net.mivonor.util.DataUtil;

public class RelatedActivity extends BaseActivity
{
	/**
	 * Being static, it is shared by all instances; onResume sets it and onStop clears it.
	 */
	public static boolean created = false;

	View dimth;
	/**
	 * These are defaults that component properties can override; the delay is in milliseconds, as
	 * postDelayed takes it.
	 */
	int enter_animation_duration = 500;
	int enter_animation_delay = 400;
	Handler handler = new Handler();

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.related_open_enter, R.anim.popup_open_exit);

		ComponentView component = getComponentWithID("@Related");

        try
        {
	        // Each value is read only when its key is present, so a missing key keeps the default;
	        // a failure here, such as null properties, is printed and leaves both defaults.
	        HashMap properties = component.getProperties();
        	if(properties.containsKey("enterAnimationDuration"))
        		enter_animation_duration = DataUtil.getInt(properties, "enterAnimationDuration");
	        if(properties.containsKey("enterAnimationDelay"))
	        	enter_animation_delay = DataUtil.getInt(properties, "enterAnimationDelay");
        }
        catch(Throwable e)
        {
        	e.printStackTrace();
        }
    }

	@Override
	public boolean onInterceptSetContents(final ComponentView componentView, Object contents)
	{
		if(componentView.getID().equals("related_dimth")) {
			// The view becomes visible and fades in only after enter_animation_delay, which is 400
			// ms unless the properties set another value.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dimth = (View)componentView;
					dimth.setVisibility(View.VISIBLE);
					AnimationUtil.fadeIn(dimth, enter_animation_duration);
				}
			}, enter_animation_delay);
		}
		return super.onInterceptSetContents(componentView, contents);
	}

	@Override
    public void onResume()
    {
        super.onResume();

        if(!created)
        {
    	// only run at first time
    		created = true;
        }
    }

    @Override
	public void onStop() {
	    super.onStop();
        created = false;
	}

    @Override
    public void finish()
    {
        super.finish();
	    try {
		    // Pending fade callbacks are removed first, so a fade scheduled before finish cannot
		    // show the dim view again; the hide itself is then posted to the handler.
		    handler.removeCallbacksAndMessages(null);
		    handler.post(new Runnable() {
			    @Override
			    public void run() {
					if(dimth != null)
				    	dimth.setVisibility(View.GONE);
			    }
		    });
	    } catch (Throwable e) {
		    e.printStackTrace();
	    }
        overridePendingTransition(R.anim.popup_close_enter, R.anim.popup_close_exit);
    }
}

/*
 * Switches between a suggestion list with a tab menu and a search result view by animating their
 * alpha and vertical translation, driven by string commands passed to onExecute. onCreate looks up
 * the named components and reads the four durations from the main component's properties. The show
 * and hide methods share handler, hideSet and hidePending, so a show issued while a hide is
 * running cancels both the hide animation and its delayed switch to GONE. The activity also
 * applies its own slide transitions when it opens and when it finishes.
 */
package net.mivonor.styledo.glb.search;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import net.mivonor.components.CEditText;
import net.mivonor.components.ComponentView;
import net.mivonor.styledo.glb.common.BaseListActivity;
import net.mivonor.util.DataUtil;
import net.mivonor.util.UIUtil;

public class SearchActivity extends BaseListActivity{

	/**
	 * Names looked up with getNamedComponent in onCreate, except the two animation constants,
	 * which are compared against the execute value in onExecute.
	 */
	private final String SEARCH_RESULT_LISTVIEW_LAYOUT="search_result_listview_layout";
	private final String SEARCH_USER_CONVENIENCE_LISTVIEW_LAYOUT="search_user_convenience_listview_layout";
	private final String SEARCH_TAB_MENU="search_tab_menu";
	private final String SEARCH_USER_CONVENIENCE_LISTVIEW="search_user_convenience_listview";
	private final String SHOW_RESULT_VIEW_ANIMATION="show_result_view_animation";
	private final String HIDE_RESULT_VIEW_ANIMATION="hide_result_view_animation";
	private final String SEARCH_INPUT="search_input";
	
	ComponentView view_result;
	ComponentView view_convenience;
	ComponentView view_tabmenu;
	ComponentView listview_convenience;
	CEditText edit_search_input;
	
	Handler handler = new Handler();
	AnimatorSet hideSet;
	/**
	 * True from the start of a hide animation until the delayed runnable sets view_result to GONE;
	 * this lets a show run even though the view is still VISIBLE.
	 */
	boolean hidePending;
	
	int deviceHeight;
	
	/**
	 * Durations in milliseconds with a default of 0, so when a property is absent that animation
	 * jumps straight to its end values.
	 */
	int show_fadeInDuration = 0;
	int show_transitionDuration = 0;
	
	int hide_fadeoutDuration = 0;
	int hide_transitionDuration = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(net.mivonor.styledo.glb.R.anim.slide_in_right, net.mivonor.styledo.glb.R.anim.slide_out_left);

		// Lookups and duration reads only happen when a main component exists; any exception
		// inside is printed, and fields not yet set keep their defaults.
		if(getMainComponent() != null){ 
			try {
				ComponentView tmp = getNamedComponent(SEARCH_RESULT_LISTVIEW_LAYOUT);
				if (tmp != null) {
					view_result = tmp;
					// Starts hidden so the suggestion list is shown first; because of the GONE
					// check, a hide command arriving before any show does nothing.
					view_result.setVisibility(View.GONE);
				}
				tmp = getNamedComponent(SEARCH_USER_CONVENIENCE_LISTVIEW_LAYOUT);
				if (tmp != null) {
					view_convenience = tmp;
				}
				tmp = getNamedComponent(SEARCH_TAB_MENU);
				if (tmp != null) {
					view_tabmenu = tmp;
				}
				tmp = getNamedComponent(SEARCH_USER_CONVENIENCE_LISTVIEW);
				if (tmp != null) {
					listview_convenience = tmp;
				}
				tmp = getNamedComponent(SEARCH_INPUT);
				if (tmp != null) {
					edit_search_input = (CEditText) tmp;
				}
				// Used as the translationY distance, so the convenience list slides a full screen
				// height down and out of view.
				deviceHeight = UIUtil.getDeviceHeight(this);
				
				// Each key overrides its default only when it is present.
				if (getMainComponentProperties().containsKey("showFadeinDuration")) {
					show_fadeInDuration = DataUtil.getInt(this.getMainComponentProperties(), "showFadeinDuration");
				}
				if (getMainComponentProperties().containsKey("showTransitionDuration")) {
					show_transitionDuration = DataUtil.getInt(this.getMainComponentProperties(), "showTransitionDuration");
				}
				if (getMainComponentProperties().containsKey("hideFadeoutDuration")) {
					hide_fadeoutDuration = DataUtil.getInt(this.getMainComponentProperties(), "hideFadeoutDuration");
				}
				if (getMainComponentProperties().containsKey("hideTransitionDuration")) {
					hide_transitionDuration = DataUtil.getInt(this.getMainComponentProperties(), "hideTransitionDuration");
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();

		// Called right after super.finish() so the reverse slide applies to this closing
		// transition.
		overridePendingTransition(net.mivonor.styledo.glb.R.anim.slide_in_left, net.mivonor.styledo.glb.R.anim.slide_out_right);
	}

	@Override
	public boolean onExecute(ComponentView v, Object execute, Object execute_context) {
		// The two checks are independent, and every command still reaches super.onExecute, so the
		// base class sees it as well.
		if (execute instanceof String) {
			if (SHOW_RESULT_VIEW_ANIMATION.equals(execute)) {
				showResultViewAnimation();
			}
			if (HIDE_RESULT_VIEW_ANIMATION.equals(execute)) {
				hiedResultViewAnimation();
			}
		}
		return super.onExecute(v, execute, execute_context);
	}

	void showResultViewAnimation() {
		// Only animates when the result view is not already visible or is being hidden, so
		// repeated show commands don't restart the animation.
		if (view_result.getVisibility() != View.VISIBLE || hidePending) {
			// Removes the pending GONE runnable so it can't hide the view that is about to be
			// shown; passing null clears every callback and message on this handler.
			handler.removeCallbacksAndMessages(null);
			hidePending = false;
			if (hideSet != null) {
				hideSet.cancel();
			}
			view_result.setVisibility(View.VISIBLE);

			ObjectAnimator convenienceFadeOut = ObjectAnimator.ofFloat(listview_convenience, "alpha", 1.0f, 0.0f);
			// On a 1920 px tall device, the list moves from 0 to 1920 px below its place while
			// fading out.
			ObjectAnimator transitionY = ObjectAnimator.ofFloat(listview_convenience, "translationY", 0, deviceHeight);
			
			AnimatorSet set1 = new AnimatorSet();
			set1.setDuration(show_transitionDuration);
			set1.setInterpolator(new DecelerateInterpolator());
			set1.playTogether(convenienceFadeOut,transitionY);

			ObjectAnimator tabMenuFadeOut = ObjectAnimator.ofFloat(view_tabmenu, "alpha", 1.0f, 0.0f);
			// The tab menu rises 200 px while fading out; the hide animation reverses this from
			// -200 back to 0.
			ObjectAnimator transitionY2 = ObjectAnimator.ofFloat(view_tabmenu, "translationY", 0, -200);
			
			AnimatorSet set2 = new AnimatorSet();
			set2.setDuration(show_transitionDuration);
			set2.setInterpolator(new AccelerateDecelerateInterpolator());
			set2.playTogether(tabMenuFadeOut,transitionY2);

			ObjectAnimator resultFadeIn = ObjectAnimator.ofFloat(view_result, "alpha", 0.0f, 1.0f);

			AnimatorSet set3 = new AnimatorSet();
			set3.setDuration(show_fadeInDuration);
			set3.setInterpolator(new AccelerateDecelerateInterpolator());
			set3.play(resultFadeIn);

			// The three sets start together: set1 and set2 run for show_transitionDuration and
			// set3 for show_fadeInDuration, each with its own interpolator.
			AnimatorSet set = new AnimatorSet();
			set.playTogether(set1,set2,set3);
			set.start();
		}
	}

	void hiedResultViewAnimation(){
		// While hidePending is set the view is still VISIBLE, so a repeated hide command passes
		// this check again and posts another runnable.
		if (view_result.getVisibility() != View.GONE) {

			ObjectAnimator resultFadeOut = ObjectAnimator.ofFloat(view_result, "alpha", 1.0f, 0.0f);
			AnimatorSet set1 = new AnimatorSet();
			set1.setDuration(hide_fadeoutDuration);
			set1.setInterpolator(new DecelerateInterpolator());
			set1.play(resultFadeOut);

			ObjectAnimator convenienceFadeIn = ObjectAnimator.ofFloat(listview_convenience, "alpha", 0.0f, 1.0f);
			ObjectAnimator transitionY1 = ObjectAnimator.ofFloat(listview_convenience, "translationY", deviceHeight, 0);
			
			AnimatorSet set2 = new AnimatorSet();
			set2.setDuration(hide_transitionDuration);
			set2.setInterpolator(new AccelerateDecelerateInterpolator());
			set2.playTogether(convenienceFadeIn,transitionY1);

			ObjectAnimator tabMenuFadeIn = ObjectAnimator.ofFloat(view_tabmenu, "alpha", 0.0f, 1.0f);
			ObjectAnimator transitionY2 = ObjectAnimator.ofFloat(view_tabmenu, "translationY", -200, 0);
			
			AnimatorSet set3 = new AnimatorSet();
			set3.setDuration(hide_transitionDuration);
			set3.setInterpolator(new AccelerateDecelerateInterpolator());
			set3.playTogether(tabMenuFadeIn,transitionY2);

			
			
			AnimatorSet set = new AnimatorSet();
			set.playTogether(set1,set2,set3);
			set.start();
			// Kept so that a later show can cancel this animation midway.
			hideSet = set;

			// Hide the result view once its fade-out has finished
			hidePending = true;
			// The delay equals hide_fadeoutDuration, so GONE arrives when the result fade-out
			// ends; for example, with 300 ms the view disappears at 300 ms even if the list and
			// menu transitions are still running for a longer hide_transitionDuration.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hidePending = false;
					view_result.setVisibility(View.GONE);
				}
			}, hide_fadeoutDuration);
		}
	}

}

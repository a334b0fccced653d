/*
 * Shows a user profile screen whose header moves with the list as it scrolls until it reaches a
 * configured stop offset, and cross-fades a large profile picture into a small one on the way.
 * onCreate reads the two pixel sizes that define this motion from the @UserInfo component.
 * onCreatedComponent caches the list, header and picture components by id as they are built and
 * registers this activity as the list's scroll listener, and onScroll then drives the header from
 * the first row's top offset.
 */
package net.mivonor.styledo.glb.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.HashMap;

import net.mivonor.components.CLayout;
import net.mivonor.components.CListView;
import net.mivonor.components.CSortableLayout;
import net.mivonor.components.ComponentView;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseListActivity;
import net.mivonor.util.DataUtil;
import net.mivonor.util.UIUtil;

public class UserInfoActivity extends BaseListActivity implements AbsListView.OnScrollListener{

	CListView listView;
	private final String USERPICTURE_BIG="userinfo_header_profile_userpicture_image";
	private final String USERPICTURE_SMALL="userinfoSubHeader_topbar_userinfo";
	private final String USERINFO_LISTVIEW="userinfo_contents_list";
	private final String USERINFO_MENUTABSCROLL_DEADLINE="menuTabScrollDeadline";
	private final String USERINFO_MENUTAB_MARGINTOP="menuTabMarginTop";
	private final String USERINFO_HEADER="userinfo_header";
	
	/**
	 * Both are pixel sizes read in onCreate; their difference is the scroll distance over which
	 * the header moves and the pictures fade.
	 */
	int menuTabScrollDeadline;
	int menuTablMarginTop;
	CSortableLayout picture_big;
	CLayout picture_small;
	CSortableLayout header;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
		try {
			
			ComponentView component =getComponentWithID("@UserInfo");
			// If the component is missing, both sizes stay 0.
			if(component!=null){
				float density=getResources().getDisplayMetrics().density;
				menuTabScrollDeadline=UIUtil.getPxSizeFromProperty(this, density, DataUtil.getString(component.getProperties(), USERINFO_MENUTABSCROLL_DEADLINE));
				menuTablMarginTop=UIUtil.getPxSizeFromProperty(this, density, DataUtil.getString(component.getProperties(), USERINFO_MENUTAB_MARGINTOP));
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	@Override
	public void finish() {
		super.finish();
		// Plays the reverse of the slide used on entry.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onCreatedComponent(Context context, ViewGroup parent, HashMap params, Object contents,
			ComponentView component) {
		super.onCreatedComponent(context, parent, params, contents, component);
		String id = component.getID();
		if(USERINFO_LISTVIEW.equals(id)){
			listView=(CListView) component;
			listView.setScrollListener(this);
		}else if(USERPICTURE_BIG.equals(id)){
			picture_big=(CSortableLayout) component;
		}else if(USERPICTURE_SMALL.equals(id)){
			picture_small=(CLayout) component;
		}else if(USERINFO_HEADER.equals(id)){
			header=(CSortableLayout) component;
		}
		
	
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		try {
			if(listView!=null){
	 			// The first row's top shows how far the screen has scrolled only while that row is
	 			// on screen; further down, the header stays pinned.
	 			if(firstVisibleItem == 0){
	 				int ft =listView.getChildAt(firstVisibleItem).getTop();
	 				fadeInOutAnimation(ft);
	 				// Example with marginTop 300 and deadline 100: at ft -50 the sum 250 exceeds
	 				// 100, so the header moves up 50 with the list; from ft -200 the sum is 100 or
	 				// less and the header holds at -200, its pinned offset.
	 				if(menuTablMarginTop+ft>menuTabScrollDeadline){//margintop 상태
	 					header.setTranslationY(ft);
	 				}else{
	 					header.setTranslationY(-menuTablMarginTop+menuTabScrollDeadline);//fix된 상태.
	 				}
	 			}else{
	 				// Puts back the fully scrolled state once the first row has left the screen.
	 				headerDefaultSetting();
	 			}
	 		}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	
			
	}

	
	/**
	 * Pins the header at the same offset the stop branch of onScroll uses, with only the small
	 * picture visible.
	 */
	private void headerDefaultSetting(){
		picture_big.setAlpha(0.0f);
		picture_small.setAlpha(1.0f);
		picture_small.setVisibility(View.VISIBLE);
 		header.setTranslationY(-menuTablMarginTop+menuTabScrollDeadline);
	}

	private void fadeInOutAnimation(int ft){
 		float value = 1.0f;
 		float value2 = value*2.0f;
 		float value3 = value / 2.0f;
 		// With d = marginTop - deadline, alphaUp runs from 1 at ft 0 to 0 at ft -d; with d 200, ft
 		// -100 gives 0.5.
 		float alphaUp = value + value/(menuTablMarginTop-menuTabScrollDeadline)*ft;//0-1 상위 
		// alphaDown is 0 at ft -d/2 and 1 at ft -d, so with d 200, ft -150 gives 0.5; it is
		// negative above the midpoint.
		float alphaDown = -1*(value2/(menuTablMarginTop-menuTabScrollDeadline)*ft+value);//-1-0까지 밑의 alpha 애니메이션
	
		picture_big.setAlpha(alphaUp);
		
		// The small picture is shown only past the midpoint, where alphaDown has become positive,
		// so it fades in while the large one fades out.
		if(alphaUp<value3){
			picture_small.setAlpha(alphaDown);
			picture_small.setVisibility(View.VISIBLE);
		}else{
			picture_small.setVisibility(View.INVISIBLE);
		}
	}
	
}

/*
 * Supplies the pages of the hot header pager from a list of HotHeaderData, building each page as a
 * gray FrameLayout that holds a full-size ImageView. getCount reports the static COUNT instead of
 * the list size, and instantiateItem wraps positions modulo the list size, so the pager can offer
 * more pages than items and cycle through them. Tapping a page builds a component from the
 * "headerEventDetailButton" template, hands it the item's plan fields and executes it.
 */
package net.mivonor.styledo.glb.Hot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.ImageLoader;
import net.mivonor.util.LogUtil;

public class HotHeaderAdapter extends PagerAdapter implements View.OnClickListener{
	LayoutInflater inflater;
	ArrayList<HotHeaderData> datas;
	Context context;
	/**
	 * Page count reported to the pager whenever data is present; it is shared by all instances.
	 */
	public static int COUNT = 0;
	int resource;
	final String HEADER_EVENT_DETAIL_BUTTON = "headerEventDetailButton";
	@SuppressLint("UseSparseArrays")
	public HotHeaderAdapter(Context context, int resource){
		this.context = context;
		// The context must be an Activity, or this cast throws.
		this.inflater = ((Activity)context).getLayoutInflater();
		this.resource = resource;
	}
	
	
    public ArrayList<HotHeaderData> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<HotHeaderData> datas) {
		this.datas = datas;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
    	// Example: with COUNT 1000 and three items, position 7 maps to item 1; the reduced index
    	// is stored in the tag so onClick can index datas directly.
    	if(datas != null && datas.size() != 0){
    		position = position % datas.size();
    	}
    	
		FrameLayout layout = new FrameLayout(this.context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(Color.parseColor("#666666"));
		layout.setOnClickListener(this);
		layout.setId(R.id.hot_header_image);
		layout.setTag(position);
		
		ImageView imageView = new ImageView(this.context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The default logo is the view background, shown while no image is set.
		imageView.setBackgroundResource(R.drawable.ic_default_logo);
		layout.addView(imageView);

		if(datas != null && datas.size() > position){
			HotHeaderData data = datas.get(position);
			if(data != null){
				ImageLoader.load(context, imageView, "hot banner", data.imageurl);
			}
		}
		container.addView(layout, 0);
		LogUtil.i("HotHeader", "instantiateItem: " + position);
		return layout;
	}

	@Override
	public int getCount() {
		// Returns 0 for a null or empty list, so no page is built before setDatas supplies items.
		return datas == null || datas.size() == 0 ? 0 : COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object.
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		LogUtil.d("HotHeader",  "destroyItem: " + position + " view: " + view);
		container.removeView((View)view);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.hot_header_image:
			int position = (Integer) v.getTag();
			// The list may have been replaced by a shorter one after the page was built, so the
			// stored index is checked again.
			if(datas == null || datas.size() <= position){
				return;
			}
			try{
				HotHeaderData data = datas.get(position);
				HashMap propSubscription = ComponentManager.getInstance().getTemplateProperty(HEADER_EVENT_DETAIL_BUTTON);
				
				ComponentView header_event_detail_button = ComponentManager.getInstance().createComponent(context, null, propSubscription, null, null);
				HashMap contents = new HashMap();
				contents.put("plan_type", data.plan_type);
				contents.put("plan_no", data.plan_no);
				contents.put("link_url", data.linkUrl);
				header_event_detail_button.setContents(contents);
				header_event_detail_button.execute();
			}catch(Throwable t){
				t.printStackTrace();
			}
			break;
		}
	}

}

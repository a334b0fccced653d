/*
 * Turns DetailContentsData rows into component views chosen by row type. getView builds or
 * recycles a view and caches its image components in a Holder kept as the view tag. It then sets
 * margins, and for final snapshots a height taken from the image's aspect ratio. Last, it passes
 * the row position into the component and loads the image URL. Components report back through this
 * listener; the only action handled opens DetailOnlyImageActivity with the item data and an image
 * position.
 */
package net.mivonor.styledo.glb.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.components.CImageView;
import net.mivonor.components.ComponentEventListener;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.common.ImageLoader;
import net.mivonor.util.DataUtil;
import net.mivonor.util.UIUtil;

public class DetailContentsAdapter extends ArrayAdapter<DetailContentsAdapter.DetailContentsData>  implements ComponentEventListener{
	
	final Context context;
	final int resource;
	/**
	 * datas is what the list shows. copydatas starts as a second list of the same objects and
	 * afterwards only grows, through dataCopy in setDatas.
	 */
	ArrayList <DetailContentsData> datas;
	ArrayList <DetailContentsData> copydatas;
	LayoutInflater inflater;
	HashMap  itemData;
	String mainImageUrl;

	public static final String EXECUTE_GO_DETAILONLYIMAGE 	 = "go_detailOnlyImage";

	/**
	 * Per-view cache stored as the view's tag. It holds the image component for the row type, an
	 * optional default image, and sizes that the two size methods fill in later.
	 */
	public static class Holder {
		CImageView imageView;
		CImageView defaultImage;

		int imageWidth_s = 0;
		int imageHeight_s = 0;
		int imageWidth_a = 0;
		int imageHeight_a = 0;
	}
	

	public DetailContentsAdapter(Context context, int layoutResourceId, ArrayList<DetailContentsData> objects, String mainImageUrl, HashMap itemData) {
		super(context, layoutResourceId, objects);
		this.context = context;
		this.resource = layoutResourceId;
		// Both are new ArrayLists holding the same element objects, so adding to or removing from
		// one list leaves the other untouched. getCount uses datas, not the list handed to super.
		this.datas = new ArrayList<DetailContentsData>(objects);
		this.copydatas = new ArrayList<DetailContentsData>(objects);
		this.mainImageUrl = mainImageUrl;
		// The cast requires an Activity context; any other Context throws here.
		this.inflater = ((Activity) context).getLayoutInflater();
		this.itemData = DataUtil.copyMap(itemData); 

	}

	/**
	 * Appends a copy of each entry to newDatas without clearing it first. copy carries height,
	 * width, imageurl and type.
	 */
	void dataCopy(ArrayList <DetailContentsData> datas,ArrayList <DetailContentsData> newDatas){
		for (int i = 0; i < datas.size(); i++) {			
			DetailContentsData data = datas.get(i);
			newDatas.add(data.copy());
		}
	}
	
	void allRemoveData(){
		// iterate from the end so removals don't shift the indices still to be visited
		for (int i = Math.min(copydatas.size(), datas.size()) - 1; i >= 0; i--) {
			if(datas.get(i) != null){
				datas.remove(i);	
			}
		}
	}
	
	
	public void getSnapshotImageSize(final ImageView imageView, final Holder holder ) {
		
	    // post runs the Runnable later on the UI thread, so the holder fields are filled after
	    // this method returns. If the view has not been laid out by then, they receive 0.
	    imageView.post(new Runnable() {
	            public void run() {
	                int width =  imageView.getWidth(); // imageView variable must be final. ( final ImageView imageView )
	                int height = imageView.getHeight(); // imageView variable must be final. ( final ImageView imageView )
					holder.imageWidth_s = width;
					holder.imageHeight_s = height;
	                
	            }
	        });
	}
	
	public void getAddImageSize(final ImageView imageView, final Holder holder ) {
		
	    // Same deferred read as getSnapshotImageSize, but into the _a fields.
	    imageView.post(new Runnable() {
	            public void run() {
	                int width =  imageView.getWidth(); // imageView variable must be final. ( final ImageView imageView )
	                int height = imageView.getHeight(); // imageView variable must be final. ( final ImageView imageView )
					holder.imageWidth_a = width;
					holder.imageHeight_a = height;
	                
	            }
	        });
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// A new Holder is made on each call but dropped for recycled views, which reuse the one
		// set as their tag at the end of this method.
		Holder holder = new Holder();

		ComponentView componentRoot;
		if (view == null) {

			componentRoot = getViewType(position, parent);
			view = (View)componentRoot;
			
			// item view
			int type = datas.get(position).type;
			// The image component id depends on the row type and must match the template chosen by
			// getViewType. CONTENT_TYPE_SNAP and unknown types use the snapshot id.
			if (type == DetailContentsData.CONTENT_TYPE_ADD) {
				holder.imageView = (CImageView) componentRoot.findChildComponentWithID("detail_contents_addimg_main");
			}else if (type == DetailContentsData.CONTENT_TYPE_SNAP_FINAL) {
				holder.imageView = (CImageView) componentRoot.findChildComponentWithID("detail_contents_addimg_snapshot_final");
			}else if(type == DetailContentsData.CONTENT_TYPE_BANNER) {
				holder.imageView = (CImageView) componentRoot.findChildComponentWithID("detail_contents_addimg_banner");
			}else if(type == DetailContentsData.CONTENT_TYPE_TIMESALE_BANNER){
				holder.imageView = (CImageView) componentRoot.findChildComponentWithID("detail_contents_addimg_timesale_banner");
			}else {
				holder.imageView = (CImageView) componentRoot.findChildComponentWithID("detail_contents_addimg_snapshot");
			}
			// default image
			if(componentRoot.findChildComponentWithID("detail_contents_addimg_default") != null){
				holder.defaultImage = (CImageView) componentRoot.findChildComponentWithID("detail_contents_addimg_default");
			}
			
		} else {
			componentRoot = (ComponentView) view;
			// item view
			holder = (Holder) view.getTag();
		}
		// Set on every bind, so recycled views also report to this adapter.
		componentRoot.setListener(this);

		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(holder.imageView.getLayoutParams());
		
		// Only the first row gets a top margin. Every row gets left and right margins of 32,
		// converted through the screen density.
		if(position == 0){//첫번째
			params.topMargin = UIUtil.getPxSizeFromProperty(context, UIUtil.getDensity(context), "32");
		}

		params.leftMargin = UIUtil.getPxSizeFromProperty(context, UIUtil.getDensity(context), "32");
		params.rightMargin = UIUtil.getPxSizeFromProperty(context, UIUtil.getDensity(context), "32");

		if(datas.get(position).type == DetailContentsData.CONTENT_TYPE_SNAP_FINAL){

			// Image height over width, clamped. A zero width gives NaN or Infinity: NaN, zero and
			// negative values become 1, and anything above 3, Infinity included, becomes 3. For an
			// image 600 wide and 900 tall the ratio is 1.5, so a row 1000 px wide between the
			// margins is set 1500 px tall.
			float ratio = ((float) (datas.get(position).height)) / (datas.get(position).width);
			if (!(ratio > 0)) {
				ratio = 1;
			} else if (ratio > 3)
			{
				ratio = 3;
			}
			int snapFinalWidth = parent.getWidth() - params.leftMargin - params.rightMargin;
			int snapFinalHeight = (int)(snapFinalWidth * ratio);
			params.height = snapFinalHeight;
		}
		
		holder.imageView.setLayoutParams(params);

		// update contents
		try {
			HashMap updateObject = new HashMap();
			// Passes the row position into the component; onExecute reads a position key from the
			// contents it receives.
			updateObject.put("position", position);

			componentRoot.updateContents(updateObject);

		} catch (Throwable th) {
			th.printStackTrace();
		}
		
		// image load
		if (holder.defaultImage != null) { // default 가 있을 때만
			holder.defaultImage.setVisibility(View.VISIBLE); // default 무조건 보여주기
		}
		String urlImage = datas.get(position).imageurl;

		// Loads on every bind, new or recycled, using the URL whose size placeholders were already
		// replaced.
		ImageLoader.load(context, holder.imageView, "detail snapshot", urlImage);

		// set holder
		view.setTag(holder);

		
		
		return view;
	}
	
	/**
	 * itemData is replaced even when the new list is empty. A non-empty list replaces datas by
	 * reference and appends copies to copydatas, which keeps its earlier entries.
	 */
	public void setDatas(ArrayList<DetailContentsData> datas, HashMap itemData ){
		
		this.itemData = DataUtil.copyMap(itemData);
		
		if(datas.size() == 0){
			return;
		} else {

			this.datas = datas;
			dataCopy(this.datas, this.copydatas);
		}
		
	}

	@Override
	public int getCount() {
		return datas == null? 0 : datas.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Returns the row type directly, so every type must lie between 0 and CONTENT_TYPE_COUNT -
		// 1.
		return datas.get(position).type;
	}

	@Override
	public int getViewTypeCount () {
		return DetailContentsData.CONTENT_TYPE_COUNT;
	}

	public ComponentView createComponentView(String componentId, ViewGroup parentView) {
		
		ComponentView componentView =null;
		try{
			HashMap componentProperty = ComponentManager.getInstance().getTemplateProperty(componentId);
			// Components are created with null contents; row data arrives later through
			// updateContents in getView.
			componentView = ComponentManager.getInstance().createComponent(context, parentView, componentProperty, null, this);
		}catch(Throwable th){
			th.printStackTrace();
		}
		
		return componentView;
		
	}

	public ComponentView getViewType(int position , ViewGroup parent){
		
		ComponentView root = null;
		
		// item view
		int type = datas.get(position).type;
		if (type == DetailContentsData.CONTENT_TYPE_ADD) {
			root = createComponentView ("detail_contents_addimg", parent);
		}else if(type == DetailContentsData.CONTENT_TYPE_BANNER) {
			root = createComponentView ("detail_contents_banner", parent);
		}else if (type == DetailContentsData.CONTENT_TYPE_SNAP_FINAL) {
			root = createComponentView ("detail_contents_snapshot_final", parent);
		}else if (type == DetailContentsData.CONTENT_TYPE_TIMESALE_BANNER) {
			root = createComponentView("detail_contents_timesale_banner", parent);
		}else {
			root = createComponentView ("detail_contents_snapshot", parent);
		}
				
		return  root ;
	}

	/**
	 * One detail row: the image size, the image URL with its size placeholders filled in, an
	 * optional product number and the view type.
	 */
	public static class DetailContentsData {
		public static final int CONTENT_TYPE_ADD	= 0;
		public static final int CONTENT_TYPE_SNAP	= 1;
		public static final int CONTENT_TYPE_SNAP_FINAL = 2;
		public static final int CONTENT_TYPE_BANNER	= 3;
		public static final int CONTENT_TYPE_TIMESALE_BANNER = 4;
		public static final int CONTENT_TYPE_COUNT = 5;
		
		public int height;
		public int width;
		public String imageurl;
		public String prd_no;

		public int type;

		public DetailContentsData(){


		}
		public DetailContentsData(HashMap object, int viewtype){

			try{

				if(object.containsKey("height")){
					height = DataUtil.getInt(object, "height");
				}

				if(object.containsKey("width")){
					width = DataUtil.getInt(object, "width");
				}

				// &height and &width are read after the plain keys, so they win when both are
				// present.
				if(object.containsKey("&height")){
					height = DataUtil.getInt(object, "&height");
				}

				if(object.containsKey("&width")){
					width = DataUtil.getInt(object, "&width");
				}

				if (viewtype == CONTENT_TYPE_ADD) { // 중간 사진
					// Add rows with neither size given fall back to DetailActivity's addImageWidth
					// and addImageHeight.
					if (width == 0 && height == 0){
						width = DetailActivity.addImageWidth;
						height = DetailActivity.addImageHeight;
						
					}
				}

				if(object.containsKey("img_url")){
					imageurl = DataUtil.getString(object, "img_url");
					// Placeholders take the final sizes, so a URL ending w=${width} becomes w=640
					// when width is 640. A missing size gives 0.
					imageurl = imageurl.replace("${width}", String.valueOf(width));
					imageurl = imageurl.replace("${height}", String.valueOf(height));
				}
				if(object.containsKey("prd_no")){
					prd_no = DataUtil.getString(object, "prd_no");
				}

				// type is assigned last, so any exception above leaves it at 0, which is
				// CONTENT_TYPE_ADD.
				type = viewtype;
			}catch(Throwable th){
				th.printStackTrace();
			}

		}

		public DetailContentsData copy(){

			DetailContentsData data = new DetailContentsData();

			data.height = height;
			data.width = width;
			data.imageurl = imageurl;
			data.type = type;

			return data;
		}
	}
	@Override
	public void onCreatedComponent(Context context, ViewGroup parentView,HashMap properties, Object contents, ComponentView componentView) {

	}
	@Override
	public void onStartDataLoading(ComponentView componentView, String url) {

	}
	@Override
	public void onFinishDataLoading(ComponentView componentView, String url, Object data) {

	}
	@Override
	public boolean onInterceptExecute(ComponentView componentView,
			Object execute, Object contents) {
		return false;
	}
	@Override
	public boolean onExecute(ComponentView componentView, Object execute,
			Object contents) {

		// Only the go_detailOnlyImage action is handled. The activity gets itemData as a JSON
		// string and the position as a string extra, and false is returned either way.
		boolean isOnlyImageDetail = execute.equals(EXECUTE_GO_DETAILONLYIMAGE);

		try{
			if(isOnlyImageDetail){

				// contents holding more than one entry open the first image, otherwise the next one after "position"
				if (((HashMap) contents).size() > 1) {
					contents = 0;
				} else {
					contents = DataUtil.getInt(((HashMap) contents), "position") + 1;
				}

				context.startActivity(new Intent(context, DetailOnlyImageActivity.class)
						.putExtra("contents", DataUtil.toJSONString(this.itemData))
						.putExtra("position", String.valueOf(contents)));
			}
		}catch(Throwable th){
			th.printStackTrace();
		}

		return false;
	}
	@Override
	public boolean onOrder(ComponentView componentView, String order,
			String target, Object option, Object contents) {
		return false;
	}
	@Override
	public boolean onInterceptSetContents(ComponentView componentView,
			Object contents) {
		return false;
	}

}

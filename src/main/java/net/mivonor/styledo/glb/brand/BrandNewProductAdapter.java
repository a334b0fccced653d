/*
 * Turns a list of BrandNewProductData rows into component views and picks a product, shop or
 * banner template from each row's type. A new view is built from the row's own map. A recycled
 * view is refilled instead: product rows read from the separate onlyProductData list at a computed
 * product index, and shop and banner rows get a small map built from the row's copied fields.
 * setOnlyProductData and setNotProductCnt must be called before recycled product rows are bound.
 */
package net.mivonor.styledo.glb.brand;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.components.ComponentEventListener;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;

public class BrandNewProductAdapter extends BaseAdapter  implements ComponentEventListener{
	
	Context context;
	/**
	 * Count of non-product rows mixed into datas; getView subtracts it to turn a list position
	 * into a product index.
	 */
	int notProductCnt;
	ArrayList <BrandNewProductData> datas;
	/**
	 * Product-only maps indexed by product number. Recycled product rows read from here rather
	 * than from datas, and onOrder shares the whole list.
	 */
	ArrayList onlyProductData;
	public static final int BRANDNEWPRODUCT_VIEWTYPE_COUNT = 3;
	
	
	public BrandNewProductAdapter(Context context, ArrayList<BrandNewProductData> datas) {
		this.context =context;
		this. datas = datas;
	}

	public ArrayList<BrandNewProductData> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<BrandNewProductData> datas) {
		this.datas = datas;
	}

	public void setOnlyProductData(ArrayList  onlyProductData) {
		this.onlyProductData = onlyProductData;
	}

	public void setNotProductCnt(int notProductCnt) {
		this.notProductCnt = notProductCnt;
	}

	@Override
	public int getCount() {
		return datas!= null? datas.size():0 ;
	}

	@Override
	public int getViewTypeCount () {
		return BRANDNEWPRODUCT_VIEWTYPE_COUNT;
	}
	
	@Override
	public int getItemViewType (int position) {
		
		// Reports the row's own type (0 product, 1 shop, 2 banner), which must stay below
		// BRANDNEWPRODUCT_VIEWTYPE_COUNT. Positions past the end report 0.
		int viewtype = 0;
		if (datas.size()> position) 
			viewtype =  datas.get(position).type;
		
		return viewtype;
	}
	
	@Override
	public Object getItem(int position) {
		return datas.size()>position ? datas.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Looks up the template by id and builds it with this adapter as the event listener. Any
	 * failure is printed and null is returned.
	 */
	public ComponentView createComponent(String componentId, ViewGroup parentView, Object contents) {
		ComponentView componentView =null;
		try{
			HashMap componentProperty = ComponentManager.getInstance().getTemplateProperty(componentId);
			componentView = ComponentManager.getInstance().createComponent(context, parentView, componentProperty, contents, this);
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		return componentView;
	}

	
	public ComponentView getViewType(int position , ViewGroup parent, BrandNewProductData data){
		
		// Type 0 uses the product template and 1 the shop template; any other value falls through
		// to the banner template.
		ComponentView root = data.type == 0 ? createComponent("new_product_column_item", parent, data.jsonObject) :
							 data.type == 1 ? createComponent("shop_column_item", parent, data.jsonObject) :
							 									  createComponent("banner_column_item", parent, data.jsonObject);
		
		return  root ;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ComponentView view = null;
		try{
			BrandNewProductData data = datas.get(position);
			int lastProductNo = 0;
			
			// Once position reaches notProductCnt*10, all non-product rows are subtracted; before
			// that, one row is subtracted per full ten positions. With notProductCnt 2, position
			// 25 gives 23, and position 15 gives 15 - 1 = 14.
			if(position >=  notProductCnt * 10){
				lastProductNo = position - notProductCnt;
			}else{
				lastProductNo = position - position/10;
			}
			
			if(convertView == null){
				// Only fresh product rows get @indexNo written into the row's own map before the
				// template is built from it.
				if (data.type == 0)
					data.jsonObject.put("@indexNo", lastProductNo);
				
				view = getViewType(position, parent, data);
			}else if(convertView instanceof ComponentView){
				view = (ComponentView) convertView;
				switch (data.type) {
				
				case 0:	
					// Needs onlyProductData set and long enough. Otherwise the Throwable handler
					// swallows the error and the recycled view is returned still showing its old
					// contents.
					HashMap tempjsonObj =(HashMap)onlyProductData.get(lastProductNo);
						tempjsonObj.put("@indexNo", lastProductNo);
						view.clearContents();
						view.updateContents(tempjsonObj);
					break;

				case 1:	
					// Shop rows rebuild a map from the copied fields; logo_img goes back out under
					// its source key brand_logo.
					HashMap updateObject = new HashMap();
					updateObject.put("banner_img", data.banner_img);
					updateObject.put("brand_logo", data.logo_img);
					
					updateObject.put("shop_no", data.shop_no);
					
					view.clearContents();
					view.updateContents(updateObject);
					break;

				case 2:	
					// Banner rows send banner_img under the key img_url, together with shop_no and
					// prd_no.
					updateObject = new HashMap();
					updateObject.put("img_url", data.banner_img);
					updateObject.put("shop_no", data.shop_no);
					updateObject.put("prd_no", data.prd_no);
					
					view.clearContents();
					view.updateContents(updateObject);
					
					break;
				default:
					break;
				
				}
			}

		}catch(Throwable th){
			th.printStackTrace();
		}
		
		return (View) view;
	}


	@Override
	public void onCreatedComponent(Context context, ViewGroup parentView, HashMap properties, Object contents, ComponentView cv) {
		
	}

	@Override
	public void onStartDataLoading(ComponentView cv, String url) {

	}

	@Override
	public void onFinishDataLoading(ComponentView cv, String url, Object error) {

	}

	@Override
	public boolean onInterceptExecute(ComponentView cv, Object exec, Object contents) {
		return false;
	}

	@Override
	public boolean onExecute(ComponentView cv, Object exec, Object contents) {
		return false;
	}

	@Override
	public boolean onOrder(ComponentView cv, String order, String target, Object option, Object contents) {
		// Opening a target whose name starts with @Detail first publishes onlyProductData as
		// ComponentManager's shared data; false is returned for every order.
		if("open".equals(order) && target.startsWith("@Detail")){
			 ComponentManager.getInstance().setSharedData(onlyProductData);
		}
		return false;
	}

	@Override
	public boolean onInterceptSetContents(ComponentView cv, Object contents) {
		return false;
	}

}

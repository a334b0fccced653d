/*
 * Holds one row for BrandNewProductAdapter: the raw map and a view type. Shop and banner rows also
 * get string fields pulled from the map, so recycled views can be refilled from them.
 */
package net.mivonor.styledo.glb.brand;

import java.util.HashMap;

import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;

public class BrandNewProductData{
	
	public static final String NEW_PRD_LIST = "new_prd_list";
	
	public static final int	VIEWTYPE_PRODUCT = 0;
	public static final int VIEWTYPE_SHOP = 1;
	public static final int VIEWTYPE_BANNER = 2;
	
	// for update contents
	HashMap  jsonObject;
	String shop_no;
	String banner_img;
	String logo_img;
	String prd_no;
	int type;
	
	
	
	public BrandNewProductData(){
		

	}
	/**
	 * Product rows keep only the map. An exception from DataUtil is logged and leaves the later
	 * fields null; type and jsonObject are already set because they are assigned first.
	 */
	public BrandNewProductData(HashMap object, int viewtype){

		try{
			
			type = viewtype;
			jsonObject = object;
			
			switch (type) {
			case VIEWTYPE_PRODUCT :
				
				break;

			case VIEWTYPE_SHOP:
				banner_img = DataUtil.getString(object, "banner_img");
				logo_img = DataUtil.getString(object, "brand_logo");
				shop_no = DataUtil.getString(object, "shop_no");

				break;
			case VIEWTYPE_BANNER:
				banner_img = DataUtil.getString(object, "banner_img");
				shop_no = DataUtil.getString(object, "shop_no");
				prd_no = DataUtil.getString(object, "prd_no");
				
				break;
			default:
					break;
			
			}
		}catch(Throwable th){
			LogUtil.e("NewProductData", "Error on create NewProductData. " + th.getMessage(), th);
			
		}
		
	}
	
	
	
}

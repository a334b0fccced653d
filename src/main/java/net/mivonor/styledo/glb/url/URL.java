/*
 * Holds the app's server endpoints as mutable static strings, most of them built at class load by
 * putting a path after BASE, and lets setUrl replace them from app info at run time. setUrl only
 * checks which keys the given map contains; each value it assigns is read from the
 * ComponentManager singleton under that same key. A baseUrl key is applied first, by rewriting
 * each public String field that still starts with the base the fields were built from. The
 * per-endpoint keys are applied after that, so within one call an explicit endpoint wins over the
 * rebased one.
 */
package net.mivonor.styledo.glb.url;

import java.lang.reflect.Field;
import java.util.HashMap;

import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.otherApp.AppConstants;

public class URL {
	
	/**
	 * Declared first because the endpoints below that concatenate it are built during static
	 * initialisation in declaration order, so they start with this exact string until setUrl
	 * changes them.
	 */
	public static String BASE = "http://www.shop.example";	
	// The base that the endpoints below were built from.
	private static String builtBase = BASE;
	
	public static String EVENT = BASE + "/asia/api/plan/planTabData.do";
	/**
	 * Ends with prd_no= so a product number goes directly after it, with no further separator.
	 */
	public static String DETAIL = BASE + "/asia/api/product/v2/productDetailData.do?prd_no=";
	
	public static String FILE_UPLOAD = BASE + "/asia/api/user/fileUpload.do";
	
	/**
	 * Endpoints that end in ? take a query string appended after them.
	 */
	public static String REGIST = BASE + "/asia/api/user/registUser.do?";
	public static String LIKE = BASE + "/asia/api/user/like.do?";
	public static String OPTION = BASE + "/asia/api/product/prdOptInfo.do?";
	public static String OPTION_SUB = BASE + "/asia/api/product/getSubOptList.do?";
	public static String PUT_CART = BASE + "/asia/api/order/shopCartAdd.do?";
	// 장바구니 개수 가져오기
	public static String PUT_CART_COUNT = BASE + "/asia/api/user/getMyCartCnt.do?";
	public static String GET_USERINFO = BASE + "/asia/api/user/getBasicUserInfo.do?";
	public static String WISH_LIST = BASE + "/asia/api/user/wishListData.do?";
	// 배송 정보 가져오기
	public static String DELIVERY_INFO = BASE + "/asia/api/user/myOrderPageInfo.do?";
	// 회원탈퇴
	public static String DEREGIEST = BASE + "/asia/api/user/deregistUser.do?";
	/**
	 * Same path as SHOP_MAINDATA without its template query; setUrl sets each of them from a
	 * separate key.
	 */
	public static String SUBCATEGORY_LIST = BASE + "/asia/api/brandshop/shopMainData.do?";
	// 비밀번호 변경
	public static String PASSWORD_CHANGE = BASE + "/asia/api/user/changePasswd.do?";
	public static String COUNCELING=BASE+"/asia/mw/tencentQQ.do";
	/**
	 * The ${name} tokens are kept literally in the string, and nothing in this class substitutes
	 * them.
	 */
	public static String SHOP_MAINDATA = BASE + "/asia/api/brandshop/shopMainData.do?" +"shop_no=${shop_no}&cate_no1=${cate_no1}&min_price=${min_price}&max_price=${max_price}";
	public static String SHOP_PRODUCTDATA = BASE + "/asia/api/brandshop/shopProductListData.do?" +"shop_no=${shop_no}&prd_no=${prd_no}&sort_type=${sort_type}&cate_no1=${cate_no1}&cate_no2=${cate_no2}&cate_no=${cate_no}&min_price=${min_price}&max_price=${max_price}";
	public static String OPTION_CHECK = BASE + "/asia/mw/product/getPrdSelStckInfo.do?prdNo=${prd_no}&stckNo=${stck_no}"
			+ "&cnt=${cnt}&orderMakeType=10&cartType=${cartType}&optNo2=${opt_no2}&optNo1=${opt_no1}&optNo3=${opt_no3}&optNo4=${opt_no4}";
	/**
	 * CART_LIST, CART_SELECT_SUM, CART_SELECT_DELETE and CART_BUY have no key in setUrl, so only a
	 * baseUrl change moves them; CART_BUY shares its path with BUY, which has its own key, so the
	 * two can differ after setUrl.
	 */
	public static String CART_LIST = BASE + "/asia/api/cart/cartListData.do?";
	public static String CART_SELECT_SUM = BASE + "/asia/api/cart/calcCartSum.do?";
	public static String CART_SELECT_DELETE = BASE + "/asia/api/cart/deleteCart.do?";
	public static String CART_BUY = BASE + "/asia/mw/order/placeOrder.do?";
	/**
	 * This, WECHAT_OAUTH and WECHAT_DOWNLOAD are not built from BASE; the rebase in setUrl skips
	 * strings that do not start with the old base, so in practice only their own keys change them.
	 */
	public static String WECHAT_MARKET = "http://weixin.qq.com";
	public static String WECHAT_OAUTH = "https://api.wechat.com/sns/oauth2/access_token?";
	public static String STYLETALK_IMAGE_UPLOAD_URL = BASE+"/asia/api/styletalk/registTalkImgAjax.do";
	/**
	 * A multipart form field name rather than a URL, so the baseUrl rebase leaves it as it is.
	 */
	public static String STYLETALK_IMAGE_UPLOAD_FIELD_NAME ="talk_img_file";
	
	/**
	 * Ends with __params= so the impression parameters go directly after it.
	 */
	public static String TIMESALE_ITEM_IMPRESSION = BASE + "/asia/api/logcollect/impression.do?__imp_no=6001&__params=";
	
	public static String REVIEW_IMAGE_UPLOAD_URL = BASE+"/asia/api/postscript/registPostscriptImgAjax.do";
	public static String REVIEW_IMAGE_UPLOAD_FIELD_NAME ="postscript_img_file";
	
	public static String DELIVERY_ADDRESS = BASE + "/asia/mw/user/myAddrList.do";
	public static String CART = BASE + "/asia/mw/cart/cartList.do";
	public static String BUY = BASE + "/asia/mw/order/placeOrder.do?orderMakeType=10";

	
	//로그
	public static String LOG_HOT_START = BASE + "/asia/api/logcollect/logCollect.do?"
			+ "__pno=1000";
	public static String LOG_HOT_FLICKING = BASE + "/asia/api/logcollect/logCollect.do?"
			+ "__pno=1001";
	public static String LOG_HOT_DATA = BASE + "/asia/api/logcollect/impression.do?"
			+ "__imp_no=1000";
	public static String LOG_EVENT = BASE + "/asia/api/logcollect/logCollect.do?"
			+ "__pno=3000";
	public static String LOG_EVENT_PARAMS=BASE+ "/asia/api/logcollect/impression.do?__imp_no=3000";
	
	public static String LOG_TIME_SALE = BASE + "/asia/api/logcollect/impression.do?"
			+ "__imp_no=6000&__params=${tno}&tno=${tno}";
	public static String LOG_SHOPMAIN_CATEGORY = BASE + "/asia/api/logcollect/logCollect.do?"
			+"__pno=2028&shop_no=${shop_no}&cate_no1=${cate_no1}&cate_no2=${cate_no2}&cate_no=${cate_no3}";
	/**
	 * Here even the page number __pno is a ${} token, unlike the other logCollect URLs, which fix
	 * it.
	 */
	public static String LOG_DETAIL= BASE + "/asia/api/logcollect/logCollect.do?"
			+"__pno=${__pno}"+"&prd_no=${prd_no}&shop_no=${shop_no}&type_cd=${type_cd}&share_code=${share_code}";
	public static String LOG_CART_DETAIL= BASE +"/asia/api/logcollect/logCollect.do?__pno=5809&__disp_no=2001";
	
	public static String WECHAT_DOWNLOAD = "http://www.wechat.com/en/download.html";
	
	
	
	/**
	 * Applies an app-info override for each key present in param and ignores the map's own values.
	 * Any Throwable is caught and printed, so a failure partway keeps the assignments made before
	 * it and skips the rest.
	 */
	public static void setUrl(HashMap param){
		ComponentManager cm;
		try {
			cm = ComponentManager.getInstance();

			if(param.containsKey("baseUrl")) {
				BASE=cm.getAppInfoString("baseUrl");
				// Endpoints that the app info does not set below move to the new base too.
				for (Field field : URL.class.getFields()) {
					// Reads the static value of each public field; getFields does not return the
					// private builtBase, so the old prefix stays available for the comparison.
					// Example: with a new base B, EVENT, built as the old base plus
					// /asia/api/plan/planTabData.do, becomes B plus that same path, while a field
					// already overridden to a different host keeps its value.
					Object url = field.get(null);
					if (url instanceof String && ((String) url).startsWith(builtBase))
						field.set(null, BASE + ((String) url).substring(builtBase.length()));
				}
				// Recorded only after the loop, so a later call rebases from the base the fields
				// now carry rather than from the original one.
				builtBase = BASE;
			}
			if(param.containsKey("eventUrl"))
				EVENT=cm.getAppInfoString("eventUrl");

			if(param.containsKey("detailUrl"))
				DETAIL=cm.getAppInfoString("detailUrl");
			
			if(param.containsKey("registUrl"))
				REGIST=cm.getAppInfoString("registUrl");
			
			if(param.containsKey("fileUploadUrl"))
				FILE_UPLOAD=cm.getAppInfoString("fileUploadUrl");

			if(param.containsKey("ReviewFileUploadUrl"))
				REVIEW_IMAGE_UPLOAD_URL=cm.getAppInfoString("ReviewFileUploadUrl");
				
			if(param.containsKey("optionUrl"))
				OPTION=cm.getAppInfoString("optionUrl");

			if(param.containsKey("optionsubUrl"))
				OPTION_SUB=cm.getAppInfoString("optionsubUrl");
			
			if(param.containsKey("likeUrl"))
				LIKE=cm.getAppInfoString("likeUrl");
			
			if(param.containsKey("putcartUrl"))
				PUT_CART=cm.getAppInfoString("putcartUrl");
			
			if(param.containsKey("putcartcountUrl")) 
				PUT_CART_COUNT=cm.getAppInfoString("putcartcountUrl");
			
			if(param.containsKey("getuserinfoUrl"))
				GET_USERINFO=cm.getAppInfoString("getuserinfoUrl");
		
			if(param.containsKey("wishlist"))
				WISH_LIST=cm.getAppInfoString("wishlist");

			if(param.containsKey("deliveryinfoUrl"))
				DELIVERY_INFO=cm.getAppInfoString("deliveryinfoUrl");
			
			if(param.containsKey("deregist"))
				DEREGIEST=cm.getAppInfoString("deregist");
			
			if(param.containsKey("subcategoryUrl"))
				SUBCATEGORY_LIST=cm.getAppInfoString("subcategoryUrl");
			
			if(param.containsKey("pwchangUrl"))
				PASSWORD_CHANGE =cm.getAppInfoString("pwchangUrl");
			
			if(param.containsKey("councelingUrl"))
				 COUNCELING =cm.getAppInfoString("councelingUrl");
				 
			if(param.containsKey("shopmaintopUrl"))
				SHOP_MAINDATA = cm.getAppInfoString("shopmaintopUrl");
			
			if(param.containsKey("shopmainlistUrl"))
				SHOP_PRODUCTDATA = cm.getAppInfoString("shopmainlistUrl");

			if(param.containsKey("optionCheck"))
				OPTION_CHECK = cm.getAppInfoString("optionCheck");

			if(param.containsKey("wechat_market"))
				WECHAT_MARKET = cm.getAppInfoString("wechat_market");

			if(param.containsKey("wechat_oauth"))
				WECHAT_OAUTH = cm.getAppInfoString("wechat_oauth");
		 	
			if(param.containsKey("wechat_download"))
				WECHAT_DOWNLOAD = cm.getAppInfoString("wechat_download");

			if(param.containsKey("mw_deliveryaddressUrl"))
				DELIVERY_ADDRESS = cm.getAppInfoString("mw_deliveryaddressUrl");
			
			if(param.containsKey("mw_cartUrl"))
				CART = cm.getAppInfoString("mw_cartUrl");
			
			if(param.containsKey("mw_buy"))
				BUY = cm.getAppInfoString("mw_buy");
			
			// Writes into AppConstants, not this class, so the baseUrl rebase above does not reach
			// that redirect URL.
			if(param.containsKey("mw_weiboUrl"))
				AppConstants.WEIBO_REDIRECT_URL =cm.getAppInfoString("mw_weiboUrl");

			// hot
			if(param.containsKey("log_hot_start"))
				LOG_HOT_START =cm.getAppInfoString("log_hot_start");

			if(param.containsKey("log_hot_data"))
				LOG_HOT_DATA =cm.getAppInfoString("log_hot_data");

			if(param.containsKey("log_hot_flicking"))
				LOG_HOT_FLICKING =cm.getAppInfoString("log_hot_flicking");

			// event
			if(param.containsKey("log_event"))
				LOG_EVENT =cm.getAppInfoString("log_event");
			
			if(param.containsKey("log_shopmain_category"))
				LOG_SHOPMAIN_CATEGORY =cm.getAppInfoString("log_shopmain_category");
			
			if(param.containsKey("log_detail"))
				LOG_DETAIL =cm.getAppInfoString("log_detail");

			if(param.containsKey("log_event_params"))
				LOG_EVENT_PARAMS =cm.getAppInfoString("log_event_params");
			
			if(param.containsKey("log_cart_detail"))
				LOG_CART_DETAIL =cm.getAppInfoString("log_cart_detail");

			if(param.containsKey("styletalkImageUploadUrl"))
				STYLETALK_IMAGE_UPLOAD_URL =cm.getAppInfoString("styletalkImageUploadUrl");	
			// A form field name rather than an endpoint, read from app info in the same way as the
			// URLs.
			if(param.containsKey("styletalkImageUploadFieldName"))
				STYLETALK_IMAGE_UPLOAD_FIELD_NAME =cm.getAppInfoString("styletalkImageUploadFieldName");
			
			if(param.containsKey("log_hot_timesale"))
				LOG_TIME_SALE= cm.getAppInfoString("log_hot_timesale");
			
			
			if(param.containsKey("log_timesale_impression"))
				TIMESALE_ITEM_IMPRESSION = cm.getAppInfoString("log_timesale_impression");
				
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	

}

/*
 * Turns one hot-list entry, given as a HashMap, into display fields, and computes the shared pixel
 * sizes that its views and image URLs use. initImageRatio fills the static layout and image sizes
 * from the device width and optional server ratios. The constructor then reads those static sizes
 * to replace the "${width}" and "${height}" placeholders in the decoded image and brand logo URLs.
 * Items built before initImageRatio runs get the initial static values, and every instance sees
 * the same sizes because they belong to the class.
 */
package net.mivonor.styledo.glb.Hot;

import android.content.Context;

import java.net.URLDecoder;
import java.util.HashMap;

import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.UIUtil;

public class HotData {
	public static final String SHOP_NO = "shop_no";
	public static final String BRANDNM = "brandNm";
	public static final String LIKECNT = "likeCnt";
	public static final String PLAN_LIST = "plan_list";
	public static final String SALE_LIST = "sale_list";
	
	// 상품, 추천, 광고아이템
	public static final String NORMALS = "normals";
	public static final String PREMIUMS = "premiums";
	public static final String BANNERS = "banners";
	public static final String  DEFAULTS = "defaults";
	// 광고아이템 배너 종류
	public static final String BANNER_NORMAL = "normal";
	public static final String BANNER_BIG = "big";
	public static final String BANNER_SMALL = "small";
	
	/**
	 * View types passed to the constructor; they pick which height goes into the image URL.
	 */
	public static final int VIEWTYPE_PREMIUM = 0;
	public static final int VIEWTYPE_NORMAL = 1;
	public static final int VIEWTYPE_BANNER_BIG= 2;
	public static final int VIEWTYPE_BANNER_NORMAL= 3;
	public static final int VIEWTYPE_BANNER_SMALL = 4;

	public static final String RATIO = "ratio";
	public static final int COLUMN_COUNT = 2; // 컬럼수
	
	/**
	 * Total horizontal gap in dp, subtracted from the device width before it is split into
	 * COLUMN_COUNT columns.
	 */
	public static final float GAP_WIDTH_DP = 20.0f; 
	public static final float WEIGHTED_RATIO = 0.8f; // 레이아웃 폭 대비 이미지사이즈의 계산비율
	public static final float BRAND_LOGO_LAYOUT_WIDTH_DP = 102.0f;
	public static final float BOTTOM_LAYOUT_HEIGHT_DP = 43.0f;
	public static final float BRAND_LOGO_LAYOUT_HEIGHT_DP = 43.0f;
							 
	/**
	 * Bounds applied to the requested bitmap width in initImageRatio, whatever the column width
	 * is.
	 */
	public static final int MIN_IMAGE_WIDTH = 240;                                                                    
	public static final int MAX_IMAGE_WIDTH = 400;
	/**
	 * Layout sizes are the on-screen pixel sizes of item views; these values hold until
	 * initImageRatio overwrites them.
	 */
	static int imageLayoutWidth = 340;
	static int imageLayoutHeight = 410;
	static int imageLayoutHeight_premium = 510;
	static int bannerLayoutHeight_normal = 510;
	static int bannerLayoutHeight_big = 680;
	static int bannerLayoutHeight_small= 340;
	/**
	 * Image sizes are the dimensions requested in image URLs; they derive from the clamped
	 * imageWidth rather than the column width, so they can differ from the layout sizes.
	 */
	static int imageWidth = 340;
	static int imageHeight = 410;
	static int imageHeight_premium = 510;
	static int bannerHeight_normal = 510;
	static int bannerHeight_big = 680;
	static int bannerHeight_small= 340;
	static int bottomLayoutHeight = 86;
	static int brandLogoLayoutWidth = 204;
	static int brandLogoLayoutHeight = 86;
	/**
	 * Requested brand logo size; initImageRatio changes it only on XXHDPI screens, otherwise it
	 * stays 204 by 86.
	 */
	static int brandLogoWidth = 204;
	static int brandLogoHeight = 86;
	
	int type;
	int shopNo;
	String brandNm;
	String likeCount;
	String linkUrl;
	String imageUrl;
	String brandLogoUrl;
	String logData;

	public HotData(){
		
	}
	/**
	 * Fields are read in order, so if decoding or replacement throws, the fields set so far stay
	 * and the rest keep their defaults; the error is only logged.
	 */
	public HotData(Context context, HashMap obj, int type){
		try{
			this.type = type;
			this.shopNo = DataUtil.getInt(obj, SHOP_NO);
			this.brandNm = DataUtil.getString(obj, BRANDNM);
			this.likeCount = DataUtil.getString(obj, LIKECNT);
			// The four URL-like values arrive URL-encoded and are decoded as UTF-8 before any
			// placeholder is replaced.
			this.logData = URLDecoder.decode(DataUtil.getString(obj, "logData"), "utf-8");
			this.linkUrl= URLDecoder.decode(DataUtil.getString(obj, "linkUrl"), "utf-8");
			this.imageUrl= URLDecoder.decode(DataUtil.getString(obj, "imgUrl"), "utf-8");
			this.brandLogoUrl= URLDecoder.decode(DataUtil.getString(obj, "brandLogo"), "utf-8");
			// Only the two item types also size the brand logo; banner types and any other type
			// leave brandLogoUrl as decoded.
			switch(type){
			case VIEWTYPE_PREMIUM:
				this.imageUrl = this.imageUrl.replace("${width}", String.valueOf(imageWidth)).replace("${height}", String.valueOf(imageHeight_premium));
				this.brandLogoUrl = this.brandLogoUrl.replace("${width}", String.valueOf(brandLogoWidth)).replace("${height}", String.valueOf(brandLogoHeight));
				break;
			case VIEWTYPE_NORMAL:
				this.imageUrl = this.imageUrl.replace("${width}", String.valueOf(imageWidth)).replace("${height}", String.valueOf(imageHeight));
				this.brandLogoUrl = this.brandLogoUrl.replace("${width}", String.valueOf(brandLogoWidth)).replace("${height}", String.valueOf(brandLogoHeight));
				break;
			case VIEWTYPE_BANNER_BIG:
				this.imageUrl = this.imageUrl.replace("${width}", String.valueOf(imageWidth)).replace("${height}", String.valueOf(bannerHeight_big));
				break;
			case VIEWTYPE_BANNER_NORMAL:
				this.imageUrl = this.imageUrl.replace("${width}", String.valueOf(imageWidth)).replace("${height}", String.valueOf(bannerHeight_normal));
				break;
			case VIEWTYPE_BANNER_SMALL:
				this.imageUrl = this.imageUrl.replace("${width}", String.valueOf(imageWidth)).replace("${height}", String.valueOf(bannerHeight_small));
				break;
			// Types outside 0 to 4 are sized like a normal item.
			default:
				this.imageUrl = this.imageUrl.replace("${width}", String.valueOf(imageWidth)).replace("${height}", String.valueOf(imageHeight));
				break;
			}
			
			
		}catch(Throwable t){
			LogUtil.e("HotData", "Error on create HotData. " + t.getMessage(), t);
		}
	}
	
	@Override
	public String toString() {
		return "{" + "type:" + this.type + " shopNo:"+this.shopNo + " brandNm:" + this.brandNm + "}";
	}
	
	/**
	 * Must run before items are built, since it overwrites the static sizes the constructor reads.
	 * Ratios are height over width, and the defaults below apply to any key joRatio lacks.
	 */
	public static void initImageRatio(Context context, HashMap joRatio){
		float premiumRatio = 1.5f;
		float normalRatio = 1.2059f;
		float bannerNormalRatio = 1.5f;
		float bannerBigRatio = 2f;
		float bannerSmallRatio = 1f;
		if(joRatio != null){
			try{
				// If the "hotitem" or "banner" group is missing, the resulting exception is caught
				// and logged, and every ratio not yet read keeps its default.
				HashMap joHotItem = (HashMap) joRatio.get("hotitem");
				if(joHotItem.containsKey("premium"))
					premiumRatio = Float.valueOf(DataUtil.getString(joHotItem, "premium"));
				if(joHotItem.containsKey("normal"))
					normalRatio = Float.valueOf(DataUtil.getString(joHotItem, "normal"));
				
				HashMap joBanner = (HashMap) joRatio.get("banner");
				if(joBanner.containsKey("normal"))
					bannerNormalRatio = Float.valueOf(DataUtil.getString(joBanner, "normal"));
				if(joBanner.containsKey("big"))
					bannerBigRatio = Float.valueOf(DataUtil.getString(joBanner, "big"));
				if(joBanner.containsKey("small"))
					bannerSmallRatio = Float.valueOf(DataUtil.getString(joBanner, "small"));
			}catch(Throwable t){
				LogUtil.e("HotData", "Error on caculate HotItem ratio. " + t.getMessage(), t);
			}
		}
		
		int deviceWidth =  UIUtil.getDeviceWidth(context);
		bottomLayoutHeight = UIUtil.dpToPx(context, BOTTOM_LAYOUT_HEIGHT_DP); 
		brandLogoLayoutWidth = UIUtil.dpToPx(context, BRAND_LOGO_LAYOUT_WIDTH_DP);
		brandLogoLayoutHeight = UIUtil.dpToPx(context, BRAND_LOGO_LAYOUT_HEIGHT_DP);
		
		//XXHDPI일 경우에만 브랜드 로고 이미지 사이즈를 키운다.
		if(UIUtil.hasXXHDPI(context)){
			brandLogoWidth = 306;
			brandLogoHeight = 128;
		}
		
		// Example: a deviceWidth of 1080 with a 20dp gap of 60px gives (1080 - 60) / 2 = 510px per
		// column, so imageLayoutHeight becomes (int)(510 * 1.2059) = 615.
		int tempLayoutWidth = (deviceWidth - UIUtil.dpToPx(context, GAP_WIDTH_DP)) / COLUMN_COUNT;
		
		imageLayoutWidth = tempLayoutWidth;
		imageLayoutHeight = (int)(imageLayoutWidth * normalRatio);
		imageLayoutHeight_premium = (int)(imageLayoutWidth* premiumRatio);
		bannerLayoutHeight_normal = (int)(imageLayoutWidth* bannerNormalRatio);
		bannerLayoutHeight_big = (int)(imageLayoutWidth* bannerBigRatio);
		bannerLayoutHeight_small = (int)(imageLayoutWidth* bannerSmallRatio);

		// With 510 the bitmap width is (int)(510 * 0.8) = 408, clamped to 400, so imageHeight
		// becomes (int)(400 * 1.2059) = 482 and imageHeight_premium becomes 600.
		int tempBitmapWidth = (int)(tempLayoutWidth*WEIGHTED_RATIO);
		// 디바이스 상관없이 이미지 폭을 최소/최대 범위로 제한
		if(tempBitmapWidth> MAX_IMAGE_WIDTH)
			tempBitmapWidth = MAX_IMAGE_WIDTH;
		else if(tempBitmapWidth < MIN_IMAGE_WIDTH)
			tempBitmapWidth = MIN_IMAGE_WIDTH;
		
		imageWidth = tempBitmapWidth;
		imageHeight = (int)(imageWidth* normalRatio);
		imageHeight_premium = (int)(imageWidth* premiumRatio);
		bannerHeight_normal = (int)(imageWidth* bannerNormalRatio);
		bannerHeight_big = (int)(imageWidth* bannerBigRatio);
		bannerHeight_small = (int)(imageWidth* bannerSmallRatio);
	}
	
}

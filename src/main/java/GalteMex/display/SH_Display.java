/*
 * Caches display size and density in static fields and converts design pixel sizes to screen
 * pixels scaled by width. The two conversion methods call init lazily when their check field is
 * still 0.
 */
package GalteMex.display;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class SH_Display {
	public static int window_width = 0; // 디바이스 사이즈의 폭
	public static int window_height = 0; // 디바이스 사이즈의 높이
	public static int window_width_ratio = 0; // 480 Size로 Normalize시킨 폭
	public static int window_height_ratio = 0; // 480 Size로 Normalize시킨 높이
	public static int default_ratio_pixel; // 기준 값
	public static float ratio; // 디바이스 width와 480과의 비율값
	public static float density; //0.75:ldpi 1.0:mdpi 1.5:hdpi 2.0:xhdpi
	public static float densityDpi; //120:ldpi 160:mdpi 240:hdpi 320:xhdpi
	
	public static void init(Context context)
	{
		SH_Display.density = context.getResources().getDisplayMetrics().density;
		SH_Display.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		DisplayMetrics dm = new DisplayMetrics(); 
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		SH_Display.window_width = dm.widthPixels;
		SH_Display.window_height = dm.heightPixels;
        SH_Display.default_ratio_pixel = 480;
        // Only screens wider than 480 are scaled, keeping the aspect: 1080x1920 gives 480x853 and
        // ratio 480/1080 ≈ 0.444, while narrower screens keep their size and get ratio 1.
        if(SH_Display.window_width>SH_Display.default_ratio_pixel) {
            SH_Display.window_width_ratio = SH_Display.default_ratio_pixel;
            SH_Display.window_height_ratio = (int)((float)SH_Display.default_ratio_pixel/(float)SH_Display.window_width*(float)SH_Display.window_height);
        } else {
            SH_Display.window_width_ratio = SH_Display.window_width;
            SH_Display.window_height_ratio = SH_Display.window_height;
        }
        SH_Display.ratio = (float)window_width_ratio/(float)window_width;
	}
	
	public static int getPixelRatioCalculation(Context context,int _pixel)
	{
		if(SH_Display.window_width == 0) {
			init(context);
		}
		// _pixel/2 is integer division, so an odd input loses half a unit before the dip
		// conversion.
		int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _pixel/2, context.getResources().getDisplayMetrics());
		// Integer division rounds the width down to a multiple of 120, so the factor is 1 when the
		// width divides evenly and slightly above 1 otherwise: a width of 1000 gives 1000*dp/960.
		int pixel = SH_Display.window_width*dp/(120*(SH_Display.window_width/120)); // 120:LDPI
		// Slightly shrink the result on lower density screens
		if(SH_Display.density < 2) {
			pixel = (int)Math.ceil(pixel*0.89);
		}
		return pixel;
	}
	
	public static int getDPtoPixel(Context context,int dp)
	{
	 	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	public static int getImageRatioCalculation(Context context,int _pixel)
	{
		
		if(SH_Display.window_width_ratio == 0) {
			init(context);
		}
		int get_pixel = getPixelRatioCalculation(context,_pixel);
		// The value from getPixelRatioCalculation, already shrunk by 0.89 below density 2, is
		// scaled by ratio and then shrunk by 0.89 once more.
		int ratio_pixel = (int)(get_pixel*ratio);
		if(SH_Display.density < 2) {
			return (int)Math.ceil(ratio_pixel*0.89);
		}
		return ratio_pixel;
	}
    
}

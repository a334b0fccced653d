/*
 * Copies a header banner's fields from a HashMap, setting only the keys that are present, so the
 * rest stay null. The banner image URL has its "${width}x${height}" placeholder replaced as one
 * token by imageSize, such as "640x300". Any exception is printed and leaves the fields read so
 * far in place.
 */
package net.mivonor.styledo.glb.Hot;

import android.content.Context;

import java.util.HashMap;

import net.mivonor.util.DataUtil;

public class HotHeaderData {
	public String imageurl;
	public String plan_no;
	public String plan_nm;
	public String plan_desc;
	public String plan_type;
	public String interval_str;
	public String linkUrl;
		public HotHeaderData(Context context, HashMap obj, String imageSize){
		try{
			if(obj.containsKey("banner_img")){
				this.imageurl = DataUtil.getString(obj, "banner_img").replace("${width}x${height}", imageSize);
			}
			if(obj.containsKey("plan_no")){
				this.plan_no = DataUtil.getString(obj, "plan_no");
			}
			if(obj.containsKey("plan_nm")){
				this.plan_nm = DataUtil.getString(obj, "plan_nm");
			}
			if(obj.containsKey("plan_desc")){
				this.plan_desc = DataUtil.getString(obj, "plan_desc");
			}
			if(obj.containsKey("plan_type")){
				this.plan_type = DataUtil.getString(obj, "plan_type");
			}
			if(obj.containsKey("interval_str")){
				this.interval_str = DataUtil.getString(obj, "interval_str");
			}
			if(obj.containsKey("link_url")){
				this.linkUrl = DataUtil.getString(obj, "link_url");
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
}

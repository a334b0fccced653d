/*
 * Holds string key names for login type, access token and user id, plus two static token methods.
 */
package net.mivonor.styledo.glb.userdata;

import android.content.Context;

public class UserData {
	public static String LOGIN_TYPES = "login_type";
	public static String ACCESS_TOKEN = "access_token";
	public static String USER_ID = "user_id";
	
	public static void getAccessToken(Context context,String token){
		
	}
	public static void setAccessToken(Context context,String token){
		
	}
}

package GalteMex;

import android.content.Context;

import net.mivonor.components.Component;

/**
 * 
 * Analysis Log Controller
 *
 */
public class SH_Log
{
    
    /**
     * 
     * 로그전송을 위한 함수
     * 
     * @param context
     * @param url
     */
    public static void sendLog(Context context, String url)
    {
        
        Component.loggingWithUrl(context, url, null);
        
    }
    
}

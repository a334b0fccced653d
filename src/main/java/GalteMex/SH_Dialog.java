/*
 * Shows dialogs through the ComponentManager singleton. Each method loads a named template
 * property map, fills a second map with message, title and cancelTitle values, and asks the
 * manager to build the component on the calling activity's root view. The context is cast to
 * BaseActivity, so it must be one. In the direct methods, a failed cast or lookup is caught and
 * only its stack trace is printed. The two template-only methods go through templateDialog, which
 * runs the same work on the UI thread so they can be called from any thread.
 */
package GalteMex;

import android.app.Activity;
import android.content.Context;

import cn.udesk.R;

import java.util.HashMap;

import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.common.BaseActivity;

/**
 * 
 * 공통으로 사용될 Dialog 종류 셋팅
 * 
 */
public class SH_Dialog
{
    
    /**
     * 
     * SimpleDialog Alert (Title + Message)
     * 
     * 
     * @param context
     * @param title
     * @param message
     */
    public static void SimpleDialog(Context context, String title, String message)
    {
        // Catching Throwable means any failure, including a context that is not a BaseActivity,
        // ends here with only a printed stack trace, and the caller gets no signal that no dialog
        // was shown.
        try
        {
            ComponentManager componentManager = ComponentManager.getInstance();
            HashMap simpHashMap = componentManager.getTemplateProperty("simpleDialog");
            
            // Values are keyed by the names the template reads: message and title carry the text,
            // and cancelTitle gets the localized confirm string.
            HashMap jsInputHashMap = new HashMap();
            jsInputHashMap.put("message", message);
            jsInputHashMap.put("title", title);
            jsInputHashMap.put("cancelTitle", componentManager.getServiceLocalizedText(context, R.string.confirm));
            
            // The same context is passed both as the Context and as the owning BaseActivity, and
            // its root view is passed as the parent view.
            componentManager.createComponent(context, ((BaseActivity) context).getRootView(), simpHashMap, jsInputHashMap, (BaseActivity) context);
            
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * 
     * SimpleDialog Alert (Message)
     * 
     * 
     * @param context
     * @param message
     */
    public static void SimpleDialog(Context context, String message)
    {
        try
        {
            ComponentManager componentManager = ComponentManager.getInstance();
            HashMap simpHashMap = componentManager.getTemplateProperty("simpleDialog");
            
            HashMap jsInputHashMap = new HashMap();
            jsInputHashMap.put("message", message);
            // With no title argument, the localized alert string is used as the title.
            jsInputHashMap.put("title", componentManager.getServiceLocalizedText(context, R.string.alert));
            jsInputHashMap.put("cancelTitle", componentManager.getServiceLocalizedText(context, R.string.confirm));
            
            componentManager.createComponent(context, ((BaseActivity) context).getRootView(), simpHashMap, jsInputHashMap, (BaseActivity) context);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * 
     * SystemDialog Alert
     * 
     * 
     * @param context
     * @param message
     */
    public static void SystemDialog(Context context, String message)
    {
        try
        {
            ComponentManager componentManager = ComponentManager.getInstance();
            HashMap simpHashMap = componentManager.getTemplateProperty("simpleDialog");
            
            // Same as the message-only SimpleDialog except that no cancelTitle entry is put into
            // the input map.
            HashMap jsInputHashMap = new HashMap();
            jsInputHashMap.put("message", message);
            jsInputHashMap.put("title", componentManager.getServiceLocalizedText(context, R.string.alert));
            
            componentManager.createComponent(context, ((BaseActivity) context).getRootView(), simpHashMap, jsInputHashMap, (BaseActivity) context);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 
     * 이미지 롱터치 Dialog
     * 
     * 
     * @param context
     */
    public static void onlyImageLongTouchDialog(Context context)
    {
        try
        {
            ComponentManager componentManager = ComponentManager.getInstance();
            HashMap simpHashMap = componentManager.getTemplateProperty("simpleDialog");
            
            // Only cancelTitle is supplied, so message and title are absent from the input map.
            HashMap jsInputHashMap = new HashMap();
            jsInputHashMap.put("cancelTitle", componentManager.getServiceLocalizedText(context, R.string.confirm));
            
            componentManager.createComponent(context, ((BaseActivity) context).getRootView(), simpHashMap, jsInputHashMap, (BaseActivity) context);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 
     * 웨이보 다운로드 안내 Dialog
     * 
     * @param context
     */
    public static void weiboDownloadAlert(Context context)
    {
        try
        {
            ComponentManager componentManager = ComponentManager.getInstance();
            // Reads its own template by this exact key rather than simpleDialog, with the same
            // single cancelTitle input.
            HashMap simpHashMap = componentManager.getTemplateProperty("weiboDownloadAelrt");
            
            HashMap jsInputHashMap = new HashMap();
            jsInputHashMap.put("cancelTitle", componentManager.getServiceLocalizedText(context, R.string.confirm));
            
            componentManager.createComponent(context, ((BaseActivity) context).getRootView(), simpHashMap, jsInputHashMap, (BaseActivity) context);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 
     * Mechat no-network Dialog (template "mechatAlertDialog")
     * May be called off the main thread; the dialog is built on it.
     * 
     * @param context
     */
    public static void mechatAlertDialog(Context context)
    {
        // Shares templateDialog with mechatInitErrorAlertDialog, and only the template name
        // differs.
        templateDialog(context, "mechatAlertDialog");
    }
    
    /**
     * 
     * Mechat init error Dialog (template "mechatInitErrorAlertDialog")
     * May be called off the main thread; the dialog is built on it.
     * 
     * @param context
     */
    public static void mechatInitErrorAlertDialog(Context context)
    {
        templateDialog(context, "mechatInitErrorAlertDialog");
    }
    
    /**
     * The cast to Activity happens outside any try, so a non-Activity context throws straight to
     * the caller. The parameters are final because the anonymous Runnable captures them.
     * runOnUiThread runs the body at once when already on the UI thread and otherwise queues it.
     */
    private static void templateDialog(final Context context, final String templateName)
    {
        ((Activity) context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // This try only guards the work inside the Runnable, which may run after the
                // caller has already returned.
                try
                {
                    ComponentManager componentManager = ComponentManager.getInstance();
                    HashMap simpHashMap = componentManager.getTemplateProperty(templateName);
                    
                    HashMap jsInputHashMap = new HashMap();
                    jsInputHashMap.put("cancelTitle", componentManager.getServiceLocalizedText(context, R.string.confirm));
                    
                    componentManager.createComponent(context, ((BaseActivity) context).getRootView(), simpHashMap, jsInputHashMap, (BaseActivity) context);
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    
}

/*
 * Holds app-wide string keys and push credentials, and resolves the push app id for the current
 * service region by mapping the service id reported by ComponentManager to a push configuration
 * name.
 */
package net.mivonor.styledo.glb.define;

import android.content.Context;

import net.mivonor.manager.ComponentManager;

public class Define {
    public static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";

    public static final String RESULT_MESSAGE = "result_msg";

    public static final String PRD_NO = "prd_no";
    public static final String SHOP_NO = "shop_no";
    // Key of the related product list that the related popup opens the detail with, next to "idx".
    public static final String RELATED = "rel_prd_list";

    /**
     * "tw" maps to styledo-tw and "lnf" to styledo-lnf. "asia", "cn" and any other id fall back to
     * styledo-glb. A null service id makes the String switch throw NullPointerException.
     */
    public static String getPushAppId(Context context) {
        String pushAppId = null;
        ComponentManager manager = ComponentManager.getInstance();

        switch (manager.getServiceID(context)) {
            case "tw":
                pushAppId = manager.getPushAppId("styledo-tw");
                break;
            case "asia":
                pushAppId = manager.getPushAppId("styledo-glb");
                break;
            case "lnf":
                pushAppId = manager.getPushAppId("styledo-lnf");
                break;
            case "cn":
                pushAppId = manager.getPushAppId("styledo-glb");
                break;
            default:
                pushAppId = manager.getPushAppId("styledo-glb");
                break;
        }

        return pushAppId;
    }
}

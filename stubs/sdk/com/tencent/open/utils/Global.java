// Stand-in for the QQ open SDK (com.tencent.open.utils.Global): the application context, the one
// the SDK was created with (Tencent.createInstance) or else the running application's.
package com.tencent.open.utils;

import android.content.Context;

public class Global {
    private static Context context;

    public static Context getContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return context;
    }

    public static void setContext(Context applicationContext) {
        context = applicationContext;
    }
}

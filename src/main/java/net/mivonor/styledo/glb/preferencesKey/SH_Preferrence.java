/*
 * Opens the app's two SharedPreferences files, named by PreferencesKey.system and
 * PreferencesKey.user, in private mode.
 */
package net.mivonor.styledo.glb.preferencesKey;

import android.content.Context;
import android.content.SharedPreferences;

public class SH_Preferrence {

    public static void initPreferrence(final Context context) {

    }


    /**
     * MODE_PRIVATE limits the file to this app's user ID.
     */
    public static SharedPreferences getSystemPreferences(Context context) {
        return context.getSharedPreferences(PreferencesKey.system, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getUserPreferences(Context context) {
        return context.getSharedPreferences(PreferencesKey.user, Context.MODE_PRIVATE);
    }
}

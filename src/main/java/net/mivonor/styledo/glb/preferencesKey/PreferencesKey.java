/*
 * File names for the system and user SharedPreferences opened by SH_Preferrence.
 */
package net.mivonor.styledo.glb.preferencesKey;

public class PreferencesKey {
    public static String system = "system";
    public static String user = "user";
}

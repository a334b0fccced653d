/*
 * Turns a pipe-separated string of Intent flag names, such as
 * "FLAG_ACTIVITY_NEW_TASK|FLAG_ACTIVITY_CLEAR_TOP", into the matching flag bits and adds them to a
 * given Intent. The name-to-value table is built lazily on the first addFlags call that has a
 * non-empty string, then kept in a static field for every later call. Unknown names are logged and
 * skipped, so a partly wrong string still applies the names it recognises.
 */
package net.mivonor.util;

import android.annotation.SuppressLint;
import android.content.Intent;

import java.util.HashMap;

public class IntentUtil {

    public static String TAG = "IntentUtil";

    /**
     * Filled by addFlags and never cleared. Keys are the exact constant names, so lookups are
     * case-sensitive and whitespace-sensitive.
     */
    private static HashMap<String, Integer> sIntentFlags = null;

    /**
     * Maps each supported constant's name, spelled exactly like the Intent field, to its int
     * value. InlinedApi is suppressed because some of these constants are newer than older API
     * levels and are compiled in as literals.
     */
    @SuppressLint("InlinedApi")
    private static HashMap<String, Integer> createFlagsMap() {
        HashMap<String, Integer> intentFlags = new HashMap<String, Integer>();
        intentFlags.put("FLAG_GRANT_READ_URI_PERMISSION", Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentFlags.put("FLAG_GRANT_WRITE_URI_PERMISSION", Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intentFlags.put("FLAG_DEBUG_LOG_RESOLUTION", Intent.FLAG_DEBUG_LOG_RESOLUTION);
        intentFlags.put("FLAG_FROM_BACKGROUND", Intent.FLAG_FROM_BACKGROUND);
        intentFlags.put("FLAG_ACTIVITY_BROUGHT_TO_FRONT", Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intentFlags.put("FLAG_ACTIVITY_CLEAR_TASK", Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentFlags.put("FLAG_ACTIVITY_CLEAR_TOP", Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentFlags.put("FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET", Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intentFlags.put("FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS", Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intentFlags.put("FLAG_ACTIVITY_FORWARD_RESULT", Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intentFlags.put("FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY", Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intentFlags.put("FLAG_ACTIVITY_MULTIPLE_TASK", Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intentFlags.put("FLAG_ACTIVITY_NEW_TASK", Intent.FLAG_ACTIVITY_NEW_TASK);
        intentFlags.put("FLAG_ACTIVITY_NO_ANIMATION", Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intentFlags.put("FLAG_ACTIVITY_NO_HISTORY", Intent.FLAG_ACTIVITY_NO_HISTORY);
        intentFlags.put("FLAG_ACTIVITY_NO_USER_ACTION", Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intentFlags.put("FLAG_ACTIVITY_PREVIOUS_IS_TOP", Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        intentFlags.put("FLAG_ACTIVITY_RESET_TASK_IF_NEEDED", Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intentFlags.put("FLAG_ACTIVITY_REORDER_TO_FRONT", Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intentFlags.put("FLAG_ACTIVITY_SINGLE_TOP", Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentFlags.put("FLAG_ACTIVITY_TASK_ON_HOME", Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        intentFlags.put("FLAG_RECEIVER_REGISTERED_ONLY", Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        return intentFlags;
    }

    public static Intent addFlags(Intent intent, String flags) {
        if (flags != null && flags.length() != 0) {
            if (sIntentFlags == null) {
                sIntentFlags = IntentUtil.createFlagsMap();
            }

            // The regex escapes the pipe because a bare "|" would split between every character.
            // Tokens are not trimmed, so "FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP" gives
            // two tokens that carry a space, and neither is found.
            String[] arrFlags = flags.split("\\|");
            int count = arrFlags.length;
            int iFlags = 0;
            for (int i=0; i<count; i++) {
                LogUtil.v(TAG, "intent flag: " + arrFlags[i]);
                Integer flagInteger = sIntentFlags.get(arrFlags[i]);
                if (flagInteger != null) {
                    // Bits are OR-ed, so a repeated name is harmless:
                    // "FLAG_ACTIVITY_NEW_TASK|FLAG_ACTIVITY_NEW_TASK" sets that bit once.
                    iFlags |= flagInteger.intValue();
                }
                else {
                    LogUtil.e(TAG, "Can't add intent flag " + arrFlags[i]);
                }
            }
            // Intent.addFlags ORs onto flags already on the intent rather than replacing them.
            // When no name matched, iFlags is 0 and the intent keeps its flags.
            intent.addFlags(iFlags);
        }
        // The same instance comes back, so calls can be chained. Null or empty flags leave it
        // untouched.
        return intent;
    }

}

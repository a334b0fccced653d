/*
 * Logs error-level text under tag slog, only when LogUtil.DEBUG is set and the text is non-null.
 */
package GalteMex;

import android.util.Log;

import net.mivonor.util.LogUtil;

public class Slog
{
    
    public static void e(String s)
    {
        if (LogUtil.DEBUG && s != null)
        {
            Log.e("slog", s);
        }
    }
    
}

package net.mivonor.styledo.glb.Hot;

import GalteMex.SH_Log;

import android.content.Context;

import net.mivonor.styledo.glb.url.URL;

/**
 * Hot item list's log sender. HotAdapter hands it the image-load log data of its rows in batches.
 */
public class HotFragment {

    /**
     * Sends one impression log for a batch, logParams being the rows' log data joined with "|".
     * Same form as the time sale impression: URL.LOG_HOT_DATA + "&__params=" + logParams.
     */
    public static void paramsLogData(Context context, String logParams) {
        SH_Log.sendLog(context, URL.LOG_HOT_DATA + "&__params=" + logParams);
    }
}

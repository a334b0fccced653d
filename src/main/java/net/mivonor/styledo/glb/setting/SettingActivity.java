/*
 * Settings screen that opens and closes with popup animations and exposes itself through a static
 * field while it is alive.
 */
package net.mivonor.styledo.glb.setting;

import android.os.Bundle;

import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;

public class SettingActivity extends BaseActivity {

    /**
     * Cleared in onDestroy only if it still refers to this instance, so a newer settings screen
     * keeps its handle.
     */
    public static SettingActivity settingActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.popup_open_enter, R.anim.popup_open_exit);
        settingActivity = this;
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.popup_close_enter, R.anim.popup_close_exit);
    }

    @Override
    protected void onDestroy() {
        if (settingActivity == this) {
            settingActivity = null;
        }
        super.onDestroy();
    }
}

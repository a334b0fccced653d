/*
 * Applies the popup open animations right after onCreate and the popup close animations right
 * after finish(); all other behaviour is left to BaseActivity.
 */
package net.mivonor.styledo.glb.setting;

import android.os.Bundle;

import net.mivonor.styledo.glb.common.BaseActivity;

public class ServiceAreaSettingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(net.mivonor.styledo.glb.R.anim.popup_open_enter,net.mivonor.styledo.glb.R.anim.popup_open_exit);
	}

	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(net.mivonor.styledo.glb.R.anim.popup_close_enter, net.mivonor.styledo.glb.R.anim.popup_close_exit);
	}
}

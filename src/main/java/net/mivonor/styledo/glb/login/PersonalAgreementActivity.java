package net.mivonor.styledo.glb.login;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;

/**
 * Agreement screen before sign-up, opened from LoginFrontActivity. The SNS account it was opened
 * for comes as the extras "open_id", "access_token" and "auth_type" ("" for self registration) and
 * is put into the screen's contents, so the template's executes send it on.
 */
public class PersonalAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public HashMap parseInitialContentsFromIntent() {
        HashMap contents = super.parseInitialContentsFromIntent();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("auth_type")) {
            if (contents == null) {
                contents = new HashMap();
            }
            contents.put("open_id", intent.getStringExtra("open_id"));
            contents.put("access_token", intent.getStringExtra("access_token"));
            contents.put("auth_type", intent.getStringExtra("auth_type"));
        }
        return contents;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}

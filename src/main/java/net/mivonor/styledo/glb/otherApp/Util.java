package net.mivonor.styledo.glb.otherApp;

import net.mivonor.styledo.glb.login.LoginFrontActivity;

/**
 * SNS sign-in helpers.
 */
public class Util {

    /**
     * Takes down the progress shown while an SNS sign-in runs on the login front screen.
     */
    public static void dismissDialog() {
        if (LoginFrontActivity.loginFrontActivity != null) {
            LoginFrontActivity.loginFrontActivity.hideProgressLayout();
        }
    }
}

/*
 * Robolectric tests that drive the app's account screens through AppHost against the local shop
 * server from OnLocalShop, then check both what the screens show and the user records the server
 * keeps (server.user). The small helpers chain screens the way a user moves through them:
 * openLogin, openSettings, openProfile and signOut each click named components and follow the next
 * activity. choosePhoto and pickFromLibrary answer the library dialog, the permission request, the
 * gallery pick and the crop request by hand, writing real JPEG files so the app has images to
 * read. Tests that change an SDK test account or the service area set it back at the end.
 */
package net.mivonor.styledo.glb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.mivonor.activity.ComponentActivity;
import net.mivonor.manager.AuthManager;
import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.StartActivity;
import net.mivonor.styledo.glb.main.MainActivity;
import net.mivonor.styledo.glb.message.Message;
import net.mivonor.styledo.glb.otherApp.AppConstants;
import net.mivonor.styledo.glb.profile.ProfileRegistActivity;
import net.mivonor.styledo.glb.setting.PushSettingActivity;
import net.mivonor.styledo.glb.setting.ServiceAreaSettingActivity;
import net.mivonor.styledo.glb.setting.SettingActivity;
import net.mivonor.styledo.glb.setting.TermsActivity;
import net.mivonor.util.CameraUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import shop.AccountRoutes;
import shop.AppHost;
import shop.OnLocalShop;

/** Accounts from the start: sign-in (own and social), sign-up, sign-out and the settings screens, on the local shop server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends OnLocalShop {

    /**
     * Finds the component by its layout name and sets its text; a name that is not an EditText
     * fails here with a ClassCastException.
     */
    private static void type(ComponentActivity screen, String name, String text) {
        ((EditText) screen.getNamedComponent(name)).setText(text);
    }

    private static void waitForToast(AppHost host, String text) {
        // Polls until the most recent toast shows exactly this text, with a limit of 10000; a
        // toast shown earlier with the same text also satisfies it.
        host.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** From the main screen's My Info tab to the sign-in screen. */
    private static LoginActivity openLogin(AppHost host, MainActivity main) throws InterruptedException {
        // Opens the My Info tab first, since the sign-in button is clicked on that tab.
        host.click(main, "buttonMyinfo");
        host.click(main, "myinfo_login_button");
        return host.follow(LoginActivity.class);
    }

    @Test
    public void signInWithIdAndPassword() throws Exception {
        // Seeds one cart line for mina on the server before the app starts, so that after sign-in
        // the basket badge has a known count of 1.
        server.user("mina").getJSONArray("cart").put(new JSONObject().put("prd_no", "101").put("stck_no", "1011").put("opt_dtl_nm", "S").put("cnt", 1));
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        LoginActivity login = openLogin(host, main);

        // Both fields are still empty, so the first check the screen makes is the ID one.
        host.click(login, "login_button");
        waitForToast(host, "Please enter your ID.");
        type(login, "login_input_id", "mina");
        type(login, "login_input_password", "wrong1234");
        host.click(login, "login_button");
        waitForToast(host, "The ID or password is incorrect.");
        // A wrong password must leave the session signed out, not just show the toast.
        assertFalse(AuthManager.getInstance().isAuthenticated(login));

        type(login, "login_input_password", "mina1234");
        host.click(login, "login_button");
        // A successful sign-in closes the sign-in screen; its finishing is the signal to go on.
        host.waitUntil(login::isFinishing, 10000);
        assertTrue(AuthManager.getInstance().isAuthenticated(login));

        // Back on the main screen, the My Info tab should reload with the member's name and ID.
        host.back(main);
        host.waitUntil(() -> AppHost.texts(main).contains("Mina Park"), 10000);
        assertTrue(AppHost.texts(main).contains("mina"));
        TextView badge = (TextView) main.getNamedComponent("mainHeaderShoppingBasketTextCount");
        // The badge appears once the cart count arrives, and its text must be the single seeded
        // line.
        host.waitUntil(() -> badge.getVisibility() == View.VISIBLE, 10000);
        assertEquals("1", badge.getText().toString());
    }

    /** Chooses a profile photo as a user does: "choose from library", then the gallery and crop apps answer. */
    private static void choosePhoto(AppHost host, ComponentActivity screen, String button) throws Exception {
        // Grants the camera permissions up front; pickFromLibrary still answers a request if one
        // is shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraUtil.permissions);
        ShadowActivity.IntentForResult crop = pickFromLibrary(host, screen, button);
        // The crop request names the file it expects back in EXTRA_OUTPUT, so the test writes a 64
        // by 64 JPEG at that path as a crop app would.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(cropped.getPath())) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data Intent; the app is expected to read the image from the output
        // file written above.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
        host.idle(600);
    }

    /** "Choose from library", allowing access if asked, and the gallery answers; returns the crop request that follows. */
    private static ShadowActivity.IntentForResult pickFromLibrary(AppHost host, ComponentActivity screen, String button) throws Exception {
        host.click(screen, button);
        // Clicks the second item of the chooser dialog, the "choose from library" entry.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        host.idle(300);
        // Answers a pending permission request, if the app asked for one.
        host.answerPermissionRequest();
        File photo = new File(screen.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery request must be a plain ACTION_PICK; the test answers it with a file Uri to
        // the JPEG just written in the cache directory.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Answering the pick makes the app start the crop step, which is returned for the caller
        // to answer or inspect.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** Sends the SMS code to the phone and types the code the phone received; on to the profile screen. */
    private static SignCompletionActivity verifyPhone(AppHost host, SMSCertificationActivity sms, String phone) throws Exception {
        type(sms, "sms_certification_input_phone_number", phone);
        host.click(sms, "sms_send_button");
        // Waits until the server has issued a code for this phone number, then types that same
        // code.
        host.waitUntil(() -> AccountRoutes.smsCode(server, phone) != null, 10000);
        type(sms, "sms_certification_input_code", AccountRoutes.smsCode(server, phone));
        host.click(sms, "sms_confirm_button");
        // A correct code leads to the completion screen where ID, password, name and photo are
        // entered.
        return host.follow(SignCompletionActivity.class);
    }

    @Test
    public void signUpWithPhoneCodeAndPhoto() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        host.click(openLogin(host, main), "login_signup_button");
        LoginFrontActivity front = host.follow(LoginFrontActivity.class);
        host.click(front, "loginfront_self_regist");
        PersonalAgreementActivity agreement = host.follow(PersonalAgreementActivity.class);
        host.click(agreement, "agreement_agree_button");

        SMSCertificationActivity sms = host.follow(SMSCertificationActivity.class);
        type(sms, "sms_certification_input_phone_number", "01055556666");
        host.click(sms, "sms_send_button");
        host.waitUntil(() -> AccountRoutes.smsCode(server, "01055556666") != null, 10000);
        String code = AccountRoutes.smsCode(server, "01055556666");
        // Types a code that is surely wrong: if the issued code is "123456" it types "654321",
        // otherwise "123456".
        type(sms, "sms_certification_input_code", code.equals("123456") ? "654321" : "123456");
        host.click(sms, "sms_confirm_button");
        waitForToast(host, "The verification code is incorrect.");
        // verifyPhone sends a fresh code to the same number and types it, so the earlier wrong
        // attempt must not block a retry.
        SignCompletionActivity completion = verifyPhone(host, sms, "01055556666");
        choosePhoto(host, completion, "sign_photo_button");
        type(completion, "sign_input_id", "hana");
        type(completion, "sign_input_password", "hana1234");
        type(completion, "sign_input_name", "Hana Kim");
        host.click(completion, "sign_layout_completion");
        MainActivity home = host.follow(MainActivity.class);

        // The new member's record must hold the verified phone, the typed name and a profile image
        // path under /upload/profile/.
        JSONObject user = server.user("hana");
        assertEquals("01055556666", user.getString("phone"));
        assertEquals("Hana Kim", user.getString("name"));
        assertTrue(user.getString("prof_img").contains("/upload/profile/"));
        assertTrue(AuthManager.getInstance().isAuthenticated(home));
    }

    @Test
    public void socialButtonsRunTheirSdks() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        LoginActivity login = openLogin(host, main);
        String[] buttons = {"facebook_login", "wechat_login", "qq_login", "weibo_login", "line_login", "naver_login", "kakao_login"};
        // The localized "install the app and retry" text, read the same way the app reads it.
        String install = ComponentManager.getInstance().getServiceLocalizedText(login, R.string.sns_retry_after_install);
        for (String button : buttons) {
            // Counts toasts before each click so the check proves the click showed exactly one new
            // toast.
            int shown = ShadowToast.shownToastCount();
            host.click(login, button);
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals(install, ShadowToast.getTextOfLatestToast());
        }

        // The social apps installed (none of them signed in): each button goes to its SDK.
        for (String app : new String[] {AppConstants.PACKAGE_FACEBOOK, AppConstants.PACKAGE_WECHAT, AppConstants.PACKAGE_QQ,
                AppConstants.PACKAGE_WEIBO, AppConstants.PACKAGE_LINE, AppConstants.PACKAGE_NAVER, AppConstants.PACKAGE_KAKAO}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(login.getPackageManager()).installPackage(info);
        }
        host.click(login, "wechat_login");
        // With the package present, WeChat shows Message.WECHAT_UNINSTALLED in the screen's views
        // rather than as a toast.
        host.waitUntil(() -> AppHost.texts(login).contains(Message.WECHAT_UNINSTALLED), 5000);
        host.click(login, "facebook_login");
        Intent facebook = shadowOf(login).getNextStartedActivity();
        // Facebook's button starts the SDK's own activity.
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // With no account signed in to these SDKs, none of the remaining buttons may sign in or
        // close the screen.
        for (String button : new String[] {"qq_login", "weibo_login", "line_login", "naver_login", "kakao_login"}) {
            host.click(login, button);
        }
        assertFalse(AuthManager.getInstance().isAuthenticated(login));
        assertFalse(login.isFinishing());
        // No member exists yet for Kakao user 424242, so the later sign-in must create one.
        assertNull(server.user("kakao_424242"));

        // A Kakao account signed in on the phone: the app registers and signs in that member.
        com.kakao.auth.Session.setTestAccount(424242L, "kakao-token-1");
        host.click(login, "kakao_login");
        host.waitUntil(login::isFinishing, 10000);
        assertTrue(AuthManager.getInstance().isAuthenticated(login));
        assertEquals("kakao", server.user("kakao_424242").getString("auth_type"));
        // Clears the Kakao test account so later tests start with none signed in.
        com.kakao.auth.Session.setTestAccount(0L, null);
    }

    private static SettingActivity openSettings(AppHost host, MainActivity main) throws InterruptedException {
        host.click(main, "myinfo_setting_button");
        return host.follow(SettingActivity.class);
    }

    /** From the My Info tab: Settings, Sign out, and back to the main screen. */
    private static SettingActivity signOut(AppHost host, MainActivity main) throws InterruptedException {
        SettingActivity setting = openSettings(host, main);
        host.click(setting, "setting_logout_button");
        // Sign-out closes the settings screen; the test then returns to the main screen.
        host.waitUntil(setting::isFinishing, 5000);
        host.back(main);
        return setting;
    }

    @Test
    public void settingsSwitchesAndPasswordReachTheServer() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        host.signIn(main, "sora", "sora1234");
        SettingActivity setting = openSettings(host, main);
        // Waits for the settings screen to show the signed-in ID, which means the account data has
        // loaded.
        host.waitUntil(() -> AppHost.texts(setting).contains("sora"), 10000);

        host.click(setting, "setting_push_button");
        PushSettingActivity push = host.follow(PushSettingActivity.class);
        View event = (View) push.getNamedComponent("push_setting_event");
        // The event switch starts on, as loaded from the server; one click turns it off.
        host.waitUntil(event::isSelected, 10000);
        host.click(push, "push_setting_event");
        host.waitUntil(() -> !event.isSelected(), 10000);
        // The server stores push switches as the strings "true" and "false"; only event changes,
        // notice stays on.
        assertEquals("false", server.user("sora").getJSONObject("push").getString("event"));
        assertEquals("true", server.user("sora").getJSONObject("push").getString("notice"));
        host.click(push, "push_setting_close");
        host.back(setting);

        type(setting, "setting_input_passwd", "sora0000");
        type(setting, "setting_input_new_passwd", "sora5678");
        type(setting, "setting_input_new_passwd_confirm", "sora5678");
        host.click(setting, "setting_password_button");
        // A wrong current password is refused even when the new password and its confirmation
        // match.
        waitForToast(host, "The current password is incorrect.");
        type(setting, "setting_input_passwd", "sora1234");
        host.click(setting, "setting_password_button");
        waitForToast(host, "Your password has been changed.");
        // The server's record holds the new password as typed.
        assertEquals("sora5678", server.user("sora").getString("passwd"));

        host.click(setting, "setting_terms_button");
        TermsActivity terms = host.follow(TermsActivity.class);
        assertTrue(AppHost.texts(terms).contains("Terms of service"));
        host.click(terms, "terms_close");
        host.back(setting);

        host.click(setting, "setting_area_button");
        ServiceAreaSettingActivity area = host.follow(ServiceAreaSettingActivity.class);
        // The Asia area is selected by default.
        assertTrue(((View) area.getNamedComponent("service_area_asia")).isSelected());
        try {
            host.click(area, "service_area_tw");
            // Picking Taiwan switches the service ID to "tw", signs the user out and restarts the
            // app at StartActivity.
            assertEquals("tw", ComponentManager.getInstance().getServiceID(area));
            assertFalse(AuthManager.getInstance().isAuthenticated(area));
            Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        } finally {
            // Runs even when an assertion fails, so the "tw" area does not carry into other tests
            // that read the ComponentManager instance.
            ComponentManager.getInstance().setServiceID(area, "asia");
        }
    }

    @Test
    public void signOutThenDeleteAccount() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        host.click(main, "buttonMyinfo");
        // As a guest the My Info tab offers a sign-in.
        assertTrue(AppHost.texts(main).contains("Sign in"));
        host.signIn(main, "tae", "tae12345");
        host.waitUntil(() -> AppHost.texts(main).contains("Tae Han"), 10000);
        assertFalse(AppHost.texts(main).contains("Sign in"));
        SettingActivity setting = signOut(host, main);
        assertFalse(AuthManager.getInstance().isAuthenticated(setting));
        // After sign-out the member's name is gone and the sign-in offer is back.
        assertFalse(AppHost.texts(main).contains("Tae Han"));
        assertTrue(AppHost.texts(main).contains("Sign in"));

        host.signIn(main, "tae", "tae12345");
        SettingActivity again = openSettings(host, main);
        host.click(again, "setting_deregister_button");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitUntil(again::isFinishing, 10000);
        // The server no longer has a record for tae, and the app is signed out.
        assertNull(server.user("tae"));
        assertFalse(AuthManager.getInstance().isAuthenticated(again));
    }

    /** From the settings screen to Edit profile, once it shows the name the server keeps. */
    private static ProfileRegistActivity openProfile(AppHost host, SettingActivity setting, String name) throws InterruptedException {
        host.click(setting, "setting_profile_button");
        ProfileRegistActivity profile = host.follow(ProfileRegistActivity.class);
        // Waits until the screen shows the name the server keeps, so fields are filled before the
        // test edits them.
        host.waitUntil(() -> AppHost.texts(profile).contains(name), 10000);
        return profile;
    }

    @Test
    public void editProfileFromSettings() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        host.signIn(main, "joon", "joon1234");
        SettingActivity setting = openSettings(host, main);
        ProfileRegistActivity profile = openProfile(host, setting, "Joon Lee");
        // The birthday shows as year and month from the server record.
        assertTrue(AppHost.texts(profile).contains("Birthday 1993-11"));

        host.click(profile, "btnBirthday");
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May; the server stores it as "05" with year
        // "1995".
        birthday.updateDate(1995, 4, 1);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A single press of the gender button; the saved value must be "M".
        host.click(profile, "btnGender");
        type(profile, "inputName", "Joon Lee Jr");
        choosePhoto(host, profile, "profile_photo_button");
        host.click(profile, "profile_update_button");
        host.waitUntil(profile::isFinishing, 10000);

        // Fetches the record once; the second edit's checks below read this same object.
        JSONObject user = server.user("joon");
        assertEquals("Joon Lee Jr", user.getString("name"));
        assertEquals("M", user.getString("gender"));
        assertEquals("1995", user.getString("birth_year"));
        assertEquals("05", user.getString("birth_month"));
        String photo = user.getString("prof_img");
        assertTrue(photo.contains("/upload/profile/"));

        // A second edit of the name alone keeps the saved gender, birthday and photo.
        host.back(setting);
        ProfileRegistActivity again = openProfile(host, setting, "Joon Lee Jr");
        // The screen reopens showing the saved birthday and gender, checked before only the name
        // is changed.
        assertTrue(AppHost.texts(again).containsAll(Arrays.asList("Birthday 1995-05", "Male")));
        type(again, "inputName", "Joon Lee");
        host.click(again, "profile_update_button");
        host.waitUntil(again::isFinishing, 10000);
        assertEquals("Joon Lee", user.getString("name"));
        assertEquals("M", user.getString("gender"));
        assertEquals("1995", user.getString("birth_year"));
        assertEquals("05", user.getString("birth_month"));
        // The photo path must be the one saved by the first edit, not cleared by an update without
        // a new photo.
        assertEquals(photo, user.getString("prof_img"));
    }

    @Test
    public void profilePhotoFromTheLibraryAllowedWhenAskedIsCroppedSquare() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        host.signIn(main, "joon", "joon1234");
        // Stops at the crop request instead of answering it, to inspect the request itself.
        ProfileRegistActivity profile = openProfile(host, openSettings(host, main), "Joon Lee");
        Intent crop = pickFromLibrary(host, profile, "profile_photo_button").intent;
        // getIntExtra returns 0 for a missing extra, so each check fails if the crop request lacks
        // that setting.
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        assertEquals(1, crop.getIntExtra("aspectY", 0));
        assertEquals(CameraUtil.PROFILE_PICTURE_WIDTH, crop.getIntExtra("outputX", 0));
    }

    @Test
    public void frontScreenQqSignUpThenMemberSignIn() throws Exception {
        // Sets a QQ account as signed in for the whole test; the finally block clears it.
        com.tencent.tauth.Tencent.setTestAccount("qq-openid-7", "qq-token-7");
        try {
            AppHost host = new AppHost();
            MainActivity main = host.start(MainActivity.class);
            host.click(openLogin(host, main), "login_signup_button");
            host.click(host.follow(LoginFrontActivity.class), "loginfront_qq_regist");
            host.click(host.follow(PersonalAgreementActivity.class), "agreement_agree_button");
            SignCompletionActivity completion = verifyPhone(host, host.follow(SMSCertificationActivity.class), "01077778888");
            type(completion, "sign_input_id", "qqhana");
            type(completion, "sign_input_password", "qqhana12");
            host.click(completion, "sign_layout_completion");
            MainActivity home = host.follow(MainActivity.class);
            assertEquals("qq", server.user("qqhana").getString("auth_type"));
            // The new member is tied to QQ through the open ID of the test account.
            assertEquals("qq-openid-7", server.user("qqhana").getString("open_id"));

            // Signed out, the same QQ account on the front screen again: a member now, so it signs in.
            String token = AuthManager.getInstance().getAPIToken(home);
            host.click(home, "buttonMyinfo");
            signOut(host, home);
            host.click(openLogin(host, home), "login_signup_button");
            LoginFrontActivity front = host.follow(LoginFrontActivity.class);
            host.click(front, "loginfront_qq_regist");
            assertFalse(front.isFinishing());
            // The QQ session of the sign-up was still valid: that press only signed it out; this one signs in.
            host.click(front, "loginfront_qq_regist");
            host.follow(MainActivity.class);
            // A different token shows the second press made a new sign-in rather than keeping the
            // old session.
            assertFalse(token.equals(AuthManager.getInstance().getAPIToken(home)));
        } finally {
            // Clears the QQ test account even when an assertion fails, so other tests see none.
            com.tencent.tauth.Tencent.setTestAccount(null, null);
        }
    }
}

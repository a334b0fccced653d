/*
 * Drives the login front screen: an action string from a component starts QQ or Weibo
 * authorization, or opens the agreement screen for self registration. When a provider returns an
 * open id and access token, these are stored in fields and sent to the member-check URL. If that
 * request succeeds, the same values go to the SNS login URL; if it fails, they go to the agreement
 * screen. A successful login records the auth type, may save the login id as "email", and restarts
 * the task on the main screen. The URLs come from root component properties read in onCreate, and
 * one progress layout covers each request.
 */
package net.mivonor.styledo.glb.login;

import GalteMex.Slog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import net.mivonor.components.CEditText;
import net.mivonor.components.ComponentView;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.components.util.RequestLoadTask;
import net.mivonor.manager.AuthManager;
import net.mivonor.net.ErrorCode;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.styledo.glb.main.MainActivity;
import net.mivonor.styledo.glb.otherApp.AppConstants;
import net.mivonor.styledo.glb.otherApp.Util;
import net.mivonor.util.DataUtil;
import net.mivonor.util.DialogUtil;
import net.mivonor.util.ProgressUtil;
import net.mivonor.util.StorageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFrontActivity extends BaseActivity {
    /**
     * Static handle to the live instance. It is set in onCreate and cleared in onDestroy only
     * while it still points at this instance, so a newer instance keeps its handle.
     */
    public static LoginFrontActivity loginFrontActivity;

    /**
     * Component names looked up in onCreate. Back presses hide the popup and the dummy image
     * together.
     */
    public static final String LOGINFRONT_VIEW_BOTTOM_POPUP = "loginfront_view_bottom_popup";

    public static final String LOGINFRONT_IMAGE_DUMMY = "loginfront_image_dummy";


    /**
     * Action strings that onExecute compares against to choose the registration path.
     */
    public static String QQ_REGIST = "qq_regist";
    public static String WEIBO_REGIST = "weibo_regist";
    public static String SELF_REGIST = "self_regist";
    private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,upload_photo";


    /**
     * Endpoints parsed from root component properties; each stays null when its key is absent. A
     * successful member check replaces mLoginUrl with mSnsLoginUrl.
     */
    private String mLoginUrl, mUserCheckUrl, mSnsLoginUrl;


    private CEditText.EditTextComponent mEmailComponent;
    private CEditText.EditTextComponent mPasswordComponent;

    private ViewGroup mProgressLayout;
    private View mBottomPopupView;
    private View mImageDummyView;

    private RequestLoadTask mLoginTask = null;


    /**
     * Credentials from the last completed QQ or Weibo authorization. The member-check callbacks
     * read these fields, not the request map, so a later authorization that completes in between
     * changes what they send.
     */
    private String access_token;
    private String open_id;
    private String auth_type;

    /**
     * Auth type handed to AuthManager after login. It starts as self and is switched to "qq" or
     * "weibo" before an SNS login.
     */
    private String mAuthType = AuthManager.AUTH_TYPE_SELF;

    private final String login_URL = "loginUrl";
    private final String memberCheckUrl_URL = "memberCheckUrl";
    private final String snsLogin_URL = "snsLoginUrl";

    /**
     * Built on the first Weibo attempt and reused afterwards; onActivityResult forwards results to
     * it.
     */
    private SsoHandler mSsoHandler;
    private AuthListener mLoginListener = new AuthListener();
    private Tencent mTencent;
    UserInfo qq_userinfo = null;

    /**
     * Static QQ handles that are replaced on every QQRegist call.
     */
    public static QQAuth mQQAuth;
    public static String mAppid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.popup_open_enter, R.anim.none_fade_in_zoom_out);
        loginFrontActivity = this;

        // Each URL is parsed only when its key is present; ContentsMatcher resolves the raw
        // property against the main component before it is stored as a string.
        HashMap rootProperties = getMainComponentProperties();
        if (rootProperties.containsKey(login_URL)) {
                mLoginUrl = ContentsMatcher.getParsedProperty(this, getMainComponent(),
                                                              DataUtil.getString(rootProperties, login_URL),
                                                              null
                ).toString();
        }

        if (rootProperties.containsKey(memberCheckUrl_URL)) {
            mUserCheckUrl = ContentsMatcher.getParsedProperty(this, getMainComponent(),
                    DataUtil.getString(rootProperties, memberCheckUrl_URL),
                    null
            ).toString();
        }
        if (rootProperties.containsKey(snsLogin_URL)) {
            mSnsLoginUrl = ContentsMatcher.getParsedProperty(this, getMainComponent(),
                    DataUtil.getString(rootProperties, snsLogin_URL),
                    null
            ).toString();
        }


        mProgressLayout = ProgressUtil.createProgressLayout(this);

        // Both views are optional. A missing component leaves its field null, and onBackPressed
        // checks for that.
        ComponentView comp = getNamedComponent(LOGINFRONT_VIEW_BOTTOM_POPUP);
        if (comp != null) {
            mBottomPopupView = (View) comp;
        }

        comp = getNamedComponent(LOGINFRONT_IMAGE_DUMMY);
        if (comp != null) {
            mImageDummyView = (View) comp;
        }
    }

    @Override
    public void onBackPressed() {
        // A visible popup consumes the back press: it and the dummy image become invisible and the
        // activity stays open. Otherwise the default back handling runs.
        if (mBottomPopupView != null &&
                mBottomPopupView.isShown()) {
            mBottomPopupView.setVisibility(View.INVISIBLE);

            if (mImageDummyView != null) {
                mImageDummyView.setVisibility(View.INVISIBLE);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (loginFrontActivity == this) {
            loginFrontActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The close animation is set after super.finish so it replaces the default exit
        // transition.
        super.finish();

        overridePendingTransition(R.anim.popup_close_enter, R.anim.popup_close_exit);
    }

    @Override
    public boolean onExecute(ComponentView vInView, Object execute, Object vInContentsData) {
        // Non-string actions and unknown strings fall through to the base handler, which also runs
        // after each matched action.
        if (execute instanceof String) {
            if (QQ_REGIST.equals(execute)) {
                QQRegist();
            }
            else if(WEIBO_REGIST.equals(execute)){
                WeiboRegist();
            }
            else if(SELF_REGIST.equals(execute)){
                // Self registration passes empty strings for the three extras, so the agreement
                // screen gets the same keys as on the SNS path.
                startActivity(new Intent(this,PersonalAgreementActivity.class)
                        .putExtra("open_id", "")
                        .putExtra("access_token", "")
                        .putExtra("auth_type", "")
                );
            }
        }

        return super.onExecute(vInView, execute, vInContentsData);
    }


    void WeiboRegist(){
        WeiboAuth.AuthInfo authInfo = new WeiboAuth.AuthInfo(LoginFrontActivity.this,
                AppConstants.WEIBO_ID, AppConstants.WEIBO_REDIRECT_URL, null);

        // Only the first call builds the SSO handler; later calls reuse it with the same listener.
        if (mSsoHandler == null && authInfo != null) {
            WeiboAuth mWeibo = new WeiboAuth(this, authInfo);
            mSsoHandler = new SsoHandler(LoginFrontActivity.this,mWeibo);
        }
        if (mSsoHandler != null) {
            // Request code 0 and the package name go to the SDK. Results from the Weibo app come
            // back through onActivityResult, which passes them to this handler before AuthListener
            // is called.
            mSsoHandler.authorize(0, mLoginListener, "net.mivonor.styledo.glb");
        } else {
            LogUtil.e(TAG, "Please setWeiboAuthInfo(...) for first");
        }

    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }



    void QQRegist(){

        mAppid = AppConstants.QQ_ID;

        // New QQ and Tencent instances are created on every call and stored in fields.
        mQQAuth = QQAuth.createInstance(mAppid, getApplicationContext());
        mTencent = Tencent.createInstance(mAppid, this);
        // The QQ login opens only when there is no valid session. With a valid session the call
        // just logs out, so the user has to trigger QQ again to log in.
        if (!mQQAuth.isSessionValid()) {
            IUiListener listener = new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    Slog.e("value = " + values);
                    try {
                        // getString throws JSONException when a key is missing; the exception is
                        // then only printed and no check request is sent.
                        open_id = values.getString("openid");
                        access_token = values.getString("access_token");
                        auth_type = "qq";

                        HashMap registContents = new HashMap();

                        registContents.put("open_id", open_id);
                        registContents.put("access_token", access_token);
                        registContents.put("auth_type", "qq");

                        isCheckUser(registContents);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            mQQAuth.login(this, null, listener);

        } else {
            mQQAuth.logout(this);
        }

    }


    void styleDoRegist(){

    }


    /**
     * Both request flows show this before executing and hide it in every callback, including
     * cancellation.
     */
    public void showProgressLayout() {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    public void hideProgressLayout() {
        mProgressLayout.setVisibility(View.GONE);
    }


    private void requestLogin(HashMap registContents) {
        // registContents is encoded into a request URL built on mLoginUrl, which after a member
        // check is the SNS login URL.
        String url = RequestLoadTask.getRequestURL(this, mLoginUrl, registContents);

        mLoginTask = new RequestLoadTask(this, url, null, new DataLoadTask.RequestListener() {
            @Override
            public void onSuccessLoadRequest(Object caller, DataLoadTask.RequestType type, String uri, HashMap parameter, Object data) {
                mLoginTask = null;
                hideProgressLayout();

                // The auth type is recorded before the response is inspected, so it is set even if
                // reading the result fails.
                AuthManager.getInstance().setAuthType(mAuthType);

                try {
                    HashMap result = (HashMap)data;
                    // The login id is saved under "email" only when the response map has both
                    // "user" and "login_id". A response that is not a HashMap throws inside the
                    // try, is printed, and navigation still happens.
                    if (result.containsKey("user") && result.containsKey("login_id")) {
                        StorageUtil.putDataToPreference(LoginFrontActivity.this, "email", DataUtil.getString(result, "login_id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // NEW_TASK with CLEAR_TASK removes every activity in the task, so the main screen
                // becomes the new root and back cannot return here.
                startActivity(
                        new Intent(LoginFrontActivity.this, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }

            @Override
            public void onErrorLoadRequest(Object caller, ErrorCode errCode, String errMessage, DataLoadTask.RequestType type, String uri, HashMap parameter, Object data) {
                mLoginTask = null;
                hideProgressLayout();

                // The server message is shown in a dialog tagged "registration", and the user
                // stays on this screen.
                DialogUtil.buildAlertDialog(null, errMessage).show(
                        getSupportFragmentManager(),
                        "registration"
                );
            }

            @Override
            public void onCancelledLoadData(Object caller, DataLoadTask.RequestType type, String uri, HashMap parameter) {
                mLoginTask = null;
                hideProgressLayout();
            }
        });

        showProgressLayout();

        mLoginTask.execute();
    }

    /*회원 가입이 되어 있는지 독멍요청*/
    private RequestLoadTask mIsCheckUserTask = null;

    /**
     * Asks the member-check URL about the SNS account: success is treated as an existing member
     * and leads to login; an error is treated as not registered.
     */
    private void isCheckUser(HashMap registContents) {

        String url = RequestLoadTask.getRequestURL(this, mUserCheckUrl, registContents);

        mIsCheckUserTask = new RequestLoadTask(this, url, null, new DataLoadTask.RequestListener() {
            @Override
            public void onSuccessLoadRequest(Object caller, DataLoadTask.RequestType type, String uri, HashMap parameter, Object data) {

                mIsCheckUserTask = null;
                hideProgressLayout();
                // The map is rebuilt from the fields rather than from the outer parameter, so it
                // carries whatever the latest authorization stored.
                HashMap registContents = new HashMap();
                try {
                    registContents.put("open_id", open_id);
                    registContents.put("access_token", access_token);
                    registContents.put("auth_type", auth_type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // requestLogin reads mLoginUrl and mAuthType, so this points them at the SNS
                // endpoint and account type. They stay that way for the rest of this activity's
                // life.
                mLoginUrl = mSnsLoginUrl;
                mAuthType = auth_type;
                requestLogin(registContents);
            }

            @Override
            public void onErrorLoadRequest(Object caller, ErrorCode errCode, String errMessage, DataLoadTask.RequestType type, String uri, HashMap parameter, Object data) {
                mIsCheckUserTask = null;
                hideProgressLayout();
                // Every error, whatever errCode holds, opens the agreement screen with the
                // provider credentials so the user can register.
                startActivity(new Intent(LoginFrontActivity.this,PersonalAgreementActivity.class)
                                .putExtra("open_id", open_id)
                                .putExtra("access_token", access_token)
                                .putExtra("auth_type", auth_type)
                );
            }

            @Override
            public void onCancelledLoadData(Object caller, DataLoadTask.RequestType type, String uri, HashMap parameter) {
                mIsCheckUserTask = null;
                hideProgressLayout();
            }
        });

        showProgressLayout();

        mIsCheckUserTask.execute();
    }




    /**
     * Weibo SSO callback. A valid token leads into the shared member-check flow, with the uid as
     * open_id; an exception or a cancel only writes a log line.
     */
    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A null token or one without a valid session is ignored, and nothing is shown to the
            // user.
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                //從這裡獲取用戶的unistr 也就是uid
                try {
                    // Bundle.getString returns null for a missing key instead of throwing, so a
                    // missing uid reaches the member check as null.
                    open_id = values.getString("uid");
                    access_token = values.getString("access_token");
                    auth_type = "weibo";

                    HashMap registContents = new HashMap();

                    registContents.put("open_id", open_id);
                    registContents.put("access_token", access_token);
                    registContents.put("auth_type", "weibo");

                    isCheckUser(registContents);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Slog.e("111111111111111 1");
        }

        @Override
        public void onCancel() {
            Slog.e("111111111111111 2");
        }
    }




    /**
     * Base QQ listener. onComplete casts the response to JSONObject and passes it to doComplete,
     * which QQRegist overrides; errors and cancel only dismiss the shared dialog.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject)response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {

            Util.dismissDialog();
        }

        @Override
        public void onCancel() {

            Util.dismissDialog();
        }
    }
}

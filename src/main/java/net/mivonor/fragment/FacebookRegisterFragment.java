/*
 * Runs a Facebook sign-in and then either logs an existing member in or hands a new member's
 * profile on for sign-up. The static entry point opens or extends a Facebook session with
 * public_profile and email permissions; once the session opens with email granted, its callback
 * adds a headless progress dialog fragment. On attach, that fragment fetches the Facebook user,
 * asks the server whether the member exists, and then either logs in or uploads the profile image
 * and passes the collected data on for sign-up. Every outcome reaches the caller through the
 * listener and ends with a deferred dismissal of the fragment.
 */
package net.mivonor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.mivonor.R;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.components.util.ProfileUploadTask;
import net.mivonor.components.util.RequestLoadTask;
import net.mivonor.manager.AuthManager;
import net.mivonor.manager.ComponentManager;
import net.mivonor.util.DialogUtil;
import net.mivonor.util.LogUtil;

import org.json.JSONObject;

/**
 * Non-cancelable dialog fragment that shows a progress spinner while the member-check, login and
 * upload requests run; it is created and added only by the session callback below.
 */
public class FacebookRegisterFragment extends DialogFragment {
    public static final String TAG = "FacebookRegisterFragment";
    public static final String AUTH_TYPE_SELF = AuthManager.AUTH_TYPE_SELF;
    public static final String AUTH_TYPE_FACEBOOK = "fb";
    /**
     * Key used both in the request parameter maps and in the sign-up JSON, with the value "fb" for
     * every request made here.
     */
    public static final String AUTH_TYPE = "auth_type";

    /**
     * Running member-check and login tasks; each callback sets its field back to null when it
     * finishes.
     */
    private RequestLoadTask mMemberCheckTask;
    private RequestLoadTask mLoginTask;
    private ProgressDialog mProgressDialog;

    /**
     * Static so the session callback can remove itself from the session by identity; each call to
     * registerByFacebookLogin replaces it.
     */
    private static Session.StatusCallback sRegisterSessionCallback;
    /**
     * Entry point; either path ends in FaceBookRegisterSessionCallback.call, which decides whether
     * to start the fragment.
     */
    public static void registerByFacebookLogin(FragmentActivity activity, FaceBookLoginListener listener) {
        Session session = Session.getActiveSession();
        // Only an already-open session that lacks email gets extended in place; an open session
        // that already has email falls to the else branch and is closed and reopened.
        if (session != null && session.isOpened() && !session.getPermissions().contains("email")) {
            // Ask the open session for the missing email permission.
            sRegisterSessionCallback = new FaceBookRegisterSessionCallback(activity, listener);
            session.addCallback(sRegisterSessionCallback);
            session.requestNewReadPermissions(new Session.NewPermissionsRequest(activity, Arrays.asList("public_profile", "email")));
        }
        else {
            // Clearing the old token forces a fresh open request, so the login flow asks for both
            // permissions again.
            if (session != null)
                session.closeAndClearTokenInformation();
            session = new Session.Builder(activity).build();
            Session.setActiveSession(session);
            Session.OpenRequest openRequest = new Session.OpenRequest(activity);
            openRequest.setPermissions(Arrays.asList("public_profile", "email"));
            sRegisterSessionCallback = new FaceBookRegisterSessionCallback(activity, listener);
            openRequest.setCallback(sRegisterSessionCallback);
            session.openForRead(openRequest);
        }
    }

    /**
     * Reacts to session state changes and starts the fragment only when the session is open and
     * email is granted.
     */
    static class FaceBookRegisterSessionCallback implements Session.StatusCallback {
        public FaceBookRegisterSessionCallback(FragmentActivity activity, FaceBookLoginListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        FragmentActivity activity;
        FaceBookLoginListener listener;

        @Override
        public void call(final Session session, SessionState state, Exception exception) {
            LogUtil.v(TAG, "facebook register session call. session: " + session + " state: " + state + " exception: " + exception);
            // States other than opened are not handled, so the listener hears nothing on a closed
            // or failed session.
            if (session.isOpened()) {
                // Removed on first open so later state changes of the same session do not add a
                // second fragment.
                session.removeCallback(sRegisterSessionCallback);
                // The user can decline email even after it is requested; registration needs it as
                // the login id, so this is reported as an error.
                if (!session.getPermissions().contains("email")) {
                    if (listener != null)
                        listener.onError(activity.getString(R.string.sns_need_permissions));
                }
                else if (activity != null) {
                    //기존에 사용하던 팝업창에서 기다리게 함.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                    if (activity != null && !activity.isFinishing()) {
                        // The listener is set before the transaction commits, so it is already in
                        // place when onAttach starts the requests.
                        FacebookRegisterFragment fragment = new FacebookRegisterFragment();
                        fragment.setListener(listener);
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ft.add(fragment, "facebook");
                        // Added without a container, so only the dialog shows; state loss is
                        // allowed because this can run after the activity has saved its state.
                        ft.commitAllowingStateLoss();
                    }
                }
                    });

                }
            }
        }
    }

    FaceBookLoginListener mListener;

    public FaceBookLoginListener getListener() {
        return mListener;
    }

    public void setListener(FaceBookLoginListener listener) {
        this.mListener = listener;
    }

    /**
     * Back press cannot dismiss the fragment; only closeDialogFragment ends it.
     */
    public FacebookRegisterFragment() {
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built after onAttach has already started the requests, so it only shows progress and
        // holds no request state.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getText(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        return mProgressDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Requests start on attach and reuse the active session; if it is no longer open, the
        // fragment removes itself at once.
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            requestMe(session);
        }
        else {
            closeDialogFragment();
        }
    }

    /**
     * Dismissal is posted rather than run directly, so it happens after the current lifecycle or
     * request callback returns, for example after onAttach has finished.
     */
    private void closeDialogFragment() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        });
    }

    protected void requestMe(Session session) {
        // The token is read now, before the async request, and is sent along with every later
        // request.
        final String accessToken = session.getAccessToken();
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                try {
                    LogUtil.d(TAG, "Completed facebook request. "+user);
                    // A null user throws here and is caught below like any other parse failure.
                    final String facebookId = user.getId();
                    final String email = (String)user.getProperty("email");
                    final String name = (String)user.getProperty("name");
                    final String gender = (String)user.getProperty("gender");

                    // Missing token, id or email all take the sns_failed_to_login path below, not
                    // a separate message.
                    if (accessToken == null || facebookId == null)
                        throw new Exception("Not found required data. accessToken: "+accessToken +" facebookId: "+facebookId);
                    if (email == null)
                        throw new Exception("Not found email data.");

                    // Member Check
                    final JSONObject contents = new JSONObject();
                    contents.put(AUTH_TYPE, AUTH_TYPE_FACEBOOK);
                    contents.put("fb_access_token", accessToken);
                    contents.put("fb_id", facebookId);
                    contents.put("login_id", email);
                    contents.put("name", name);
                    // Any value other than "male", including null, is stored as "F".
                    contents.put("gender", ("male".equals(gender)) ? "M" : "F");

                    // contents is kept for the sign-up path; the member check itself sends only
                    // the four string parameters.
                    requestMemberCheck(facebookId, accessToken, email, contents);
                }
                catch (Throwable e) {
                    // Catching Throwable routes JSON errors and null casts to the same error
                    // callback and dismissal.
                    LogUtil.e(TAG, "Error on parsing facebook data.", e);

                    if (mListener != null)
                        mListener.onError(getString(R.string.sns_failed_to_login));

                    closeDialogFragment();
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Outcome decides the branch: success means the member exists and goes to login; a failure
     * message from the server means a new member and goes to the image upload.
     */
    protected void requestMemberCheck(final String facebookId, final String accessToken, final String email, final JSONObject contents) {
        String url = ComponentManager.getInstance().getMemberCheckUrl();
        // Only this URL is passed through getRequestURL; the login URL is used as ComponentManager
        // returns it.
        url = RequestLoadTask.getRequestURL(getActivity(), url, null);
        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put(AUTH_TYPE, AUTH_TYPE_FACEBOOK);
        stringMap.put("login_id", email);
        stringMap.put("fb_id", facebookId);
        stringMap.put("fb_access_token", accessToken);

        mMemberCheckTask = new RequestLoadTask(getActivity(), url, DataLoadTask.RequestType.ACTION_LOAD, null, new DataLoadTask.RequestListener() {
            @Override
            public void onSuccessLoadRequest(DataLoadTask.RequestType requestType, String requestUrl, JSONObject option, Object object) {
                // No dismissal here; the login callbacks dismiss the fragment once login ends.
                requestLogin(facebookId, accessToken, email);
            }

            @Override
            public void onErrorLoadRequest(DataLoadTask.ErrorCode errorCode, String errorMessage, DataLoadTask.RequestType requestType, String requestUrl, JSONObject option, Object object) {
                // A server failure message means the email is not yet registered, so sign-up goes
                // on instead of reporting an error.
                if (errorCode == DataLoadTask.ErrorCode.RECEIVED_FAILURE_MESSAGE) {
                    // 이메일 중복 확인이라서, 메시지는 에러 해당함.
                    requestProfileImageUpload(facebookId, accessToken, contents);
                }
                else {
                    if (mListener != null)
                        mListener.onError(getString(R.string.failed_to_check_member)+errorMessage);
                }
                // Runs for both branches, so the progress dialog is dismissed while the image
                // upload is still running.
                closeDialogFragment();
            }

            @Override
            public void onCancelledLoadData(DataLoadTask.RequestType requestType, String requestUrl, JSONObject option) {
                mMemberCheckTask = null;
                closeDialogFragment();
            }
        });
        mMemberCheckTask.setParameters(stringMap);
        mMemberCheckTask.execute();
    }

    private ProfileUploadTask mProfileImageUploadTask;
    /**
     * Ends by handing contents to shouldStartSignCompletionActivity on both success and error, so
     * an image failure does not stop sign-up.
     */
    private void requestProfileImageUpload(final String facebookId, final String accessToken, final JSONObject contents) {
        String url = ComponentManager.getInstance().getFacebookImageUploadUrl();
        // The upload URL template is resolved against the values in contents before the task is
        // built.
        url = ContentsMatcher.getMatchedString(getActivity().getApplicationContext(), url, contents);
        mProfileImageUploadTask = new ProfileUploadTask(getActivity(), url, new DataLoadTask.RequestListener() {
            @Override
            public void onSuccessLoadRequest(DataLoadTask.RequestType requestType, String requestUrl, JSONObject option, Object object) {
                try {
                    String faceImageUrl = null;
                    if (mProfileImageUploadTask != null)
                        faceImageUrl = mProfileImageUploadTask.getImageUrl();
                    // org.json removes the key when the value is null, so no prof_img is sent if
                    // the task gave no URL.
                    contents.put("prof_img", faceImageUrl);
                    if (faceImageUrl != null && !faceImageUrl.startsWith("http")) {
                        String fileUploadedPrefix = ComponentManager.getInstance().getFileUploadedPrefix();
                        // Relative paths get the upload prefix, adding a slash only when missing:
                        // prefix P with "img/a.jpg" or "/img/a.jpg" both give "P/img/a.jpg".
                        String fullImgUrl = fileUploadedPrefix + (faceImageUrl.startsWith("/") ? "" : "/") + faceImageUrl;
                        contents.put("full_prof_img", fullImgUrl);
                    }
                }
                catch (Throwable e) {
                    LogUtil.e(TAG, "Error on put prof_img", e);
                }
                // Runs even if the try block failed, so contents may lack the image fields.
                if (mListener != null) // 회원가입 처리 타고 들어가는 액티비티 처리.
                    mListener.shouldStartSignCompletionActivity(contents);

                mProfileImageUploadTask = null;
                closeDialogFragment();
            }

            @Override
            public void onErrorLoadRequest(DataLoadTask.ErrorCode errorCode, String errorMessage, DataLoadTask.RequestType requestType, String requestUrl, JSONObject option, Object object) {
                // The alert is shown only while the activity is alive, but sign-up goes on either
                // way.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    DialogUtil.buildAlertDialog(null, getString(R.string.failed_to_upload_profile_image))
                            .show(getActivity().getSupportFragmentManager(), "facebook");
                }
                if (mListener != null) // 회원가입 처리 타고 들어가는 액티비티 처리.
                    mListener.shouldStartSignCompletionActivity(contents);

                mProfileImageUploadTask = null;
                closeDialogFragment();
            }

            @Override
            public void onCancelledLoadData(DataLoadTask.RequestType requestType, String requestUrl, JSONObject option) {
                // Cancelling only dismisses; the listener gets no callback and sign-up does not
                // continue.
                closeDialogFragment();
            }
        });
        mProfileImageUploadTask.setFacebookId(facebookId);
        mProfileImageUploadTask.setAccessToken(accessToken);
        mProfileImageUploadTask.execute();
    }

    /**
     * Sends the same four parameters as the member check to the login URL; each outcome clears the
     * task, notifies the listener and dismisses.
     */
    private void requestLogin(String facebookId, String accessToken, String email) {
        String url = ComponentManager.getInstance().getLoginUrl();
        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put(AUTH_TYPE, AUTH_TYPE_FACEBOOK);
        stringMap.put("login_id", email);
        stringMap.put("fb_id", facebookId);
        stringMap.put("fb_access_token", accessToken);

        mLoginTask = new RequestLoadTask(getActivity(), url, DataLoadTask.RequestType.ACTION_LOAD, null, new DataLoadTask.RequestListener() {
            @Override
            public void onSuccessLoadRequest(DataLoadTask.RequestType requestType, String requestUrl, JSONObject option, Object object) {
                mLoginTask = null;
                if (mListener != null)
                    mListener.onSuccessLogin();

                closeDialogFragment();
            }

            @Override
            public void onErrorLoadRequest(DataLoadTask.ErrorCode errorCode, String errorMessage, DataLoadTask.RequestType requestType, String requestUrl, JSONObject option, Object object) {
                mLoginTask = null;
                if (mListener != null)
                    mListener.onError(getString(R.string.failed_to_login)+errorMessage);

                closeDialogFragment();
            }

            @Override
            public void onCancelledLoadData(DataLoadTask.RequestType requestType, String requestUrl, JSONObject option) {
                mLoginTask = null;
                closeDialogFragment();
            }
        });
        mLoginTask.setParameters(stringMap);
        mLoginTask.execute();
    }

    /**
     * Three end states for the caller: logged in, failed with a message to show, or a new member
     * whose collected Facebook data must finish sign-up.
     */
    public interface FaceBookLoginListener {
        void onSuccessLogin();
        void onError(String errorMessage);
        void shouldStartSignCompletionActivity(JSONObject contents);
    }

}

/*
 * Lets the user set a name, birthday, gender and photo and submits them to a profile URL. onCreate
 * reads optional failure messages and the URL from the root properties and looks up the input
 * components by ID. A picked picture is previewed and written to a temporary JPEG; on the update
 * button, onInterceptExecute validates the form, builds the parameter map and either uploads the
 * photo first, chaining its URL into the request, or sends the request directly. The two task
 * fields block resubmission while a task runs, success finishes the screen, and finish deletes the
 * temporary file.
 */
package net.mivonor.styledo.glb.profile;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import net.mivonor.components.CEditText;
import net.mivonor.components.CImageView;
import net.mivonor.components.ComponentView;
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.components.util.ProfileUploadTask;
import net.mivonor.components.util.RequestLoadTask;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.ErrorCode;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.util.CameraUtil;
import net.mivonor.util.DataUtil;
import net.mivonor.util.DialogUtil;
import net.mivonor.util.FileUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.ProgressUtil;

public class ProfileRegistActivity extends BaseActivity {

    /**
     * Execute values handled in onInterceptExecute, and the root property key that supplies the
     * submit URL.
     */
    private final String PROFILE_PHOTO = "profilePhoto";
    private final String PROFILE_UPDATE = "profileUpdate";
    private final String PROFILE_UPDATE_URL = "profileUpdateUrl";

    /**
     * Component IDs looked up in onCreate and matched against the sender of the update action.
     */
    private final String EDIT_PROFILE_TOP_BG = "edit_profile_top_bg";
    private final String EDIT_PROFILE_TOP_THUMB = "edit_profile_top_thumb";

    private final String INPUT_EMAIL = "inputEmail";
    private final String INPUT_NAME = "inputName";
    private final String BTN_BIRTHDAY = "btnBirthday";
    private final String BTN_GENDER = "btnGender";

    private final String PROFILE_UPDATE_BUTTON = "profile_update_button";
    private final String VALIDATOR = "validator";

    /**
     * Request parameter names; NAME and BIRTH_YEAR also key the validator messages, and BIRTH_YEAR
     * and BIRTH_MONTH key the birthday component's contents.
     */
    private final String NAME = "name";
    private final String BIRTH_YEAR = "birth_year";
    private final String BIRTH_MONTH = "birth_month";
    private final String BIRTH_DAY = "birth_day";
    private final String PROF_IMG = "prof_img";
    private final String GENDER = "gender";
    private final String GENDER_M = "M";
    private final String GENDER_F = "F";
    private final String CERTIFICATION_ID = "cetification_id";


    private final String FILE_UPLOAD_FAIL_MESSAGE = "fileUploadFailMessage";
    private final String PROFILE_UPDATE_FAIL_MESSAGE = "profileUpdateFailMessage";

    /**
     * Defaults used unless the root properties supply FILE_UPLOAD_FAIL_MESSAGE or
     * PROFILE_UPDATE_FAIL_MESSAGE.
     */
    private String mFileUploadFailMessage = "데이터 전송에 실패하였습니다. 잠시 후 다시 시도해 주세요.";
    private String mRegistrationFailMessage = "회원 가입에 실패하였습니다. 잠시 후 다시 시도해 주세요.";

    /**
     * Stays null when the root properties lack PROFILE_UPDATE_URL, and then the update button only
     * logs an error.
     */
    private String mRegistrationUrl;

    private CImageView mProfileBlurComponent;
    private CImageView mProfileThumbComponent;

    private CEditText mNameComponent;
    private ComponentView mBirthdayComponent;
    private ComponentView mGenderComponent;

    private ViewGroup mProgressLayout;

    /**
     * Temporary JPEG of the last picked picture; replaced on each pick and deleted in finish. A
     * failed write deletes it, so exists() is false and submit skips the upload.
     */
    private File mProfileImage = null;
    /**
     * These references are checked for RUNNING status to drop repeated submits; a non-null field
     * alone does not mean a task is running.
     */
    private ProfileUploadTask mProfileUploadTask = null;
    private RequestLoadTask mRegistrationTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        HashMap rootProperties = getMainComponentProperties();

        if (rootProperties.containsKey(FILE_UPLOAD_FAIL_MESSAGE)) {
            mFileUploadFailMessage = DataUtil.getString(rootProperties, FILE_UPLOAD_FAIL_MESSAGE);
        }
        if (rootProperties.containsKey(PROFILE_UPDATE_FAIL_MESSAGE)) {
            mRegistrationFailMessage = DataUtil.getString(rootProperties, PROFILE_UPDATE_FAIL_MESSAGE);
        }
        if (rootProperties.containsKey(PROFILE_UPDATE_URL)){
            mRegistrationUrl = DataUtil.getString(rootProperties, PROFILE_UPDATE_URL);
        }

        // Built once and kept hidden in the root view, so the show and hide methods only toggle
        // its visibility.
        mProgressLayout = ProgressUtil.createProgressLayout(this);
        mProgressLayout.setVisibility(View.GONE);
        getRootView().addView(mProgressLayout);

        // A component with one of these IDs but of another class makes the cast throw.
        mProfileBlurComponent = (CImageView) getComponentWithID(EDIT_PROFILE_TOP_BG);
        mProfileThumbComponent = (CImageView) getComponentWithID(EDIT_PROFILE_TOP_THUMB);

        mNameComponent = (CEditText) getComponentWithID(INPUT_NAME);
        mBirthdayComponent = getComponentWithID(BTN_BIRTHDAY);
        mGenderComponent = getComponentWithID(BTN_GENDER);

    }

    @Override
    public void finish() {
        // Runs on every finish, including the one after a successful request, so the temporary
        // photo is removed whenever the screen closes through finish.
        if (mProfileImage != null && mProfileImage.exists()) {
            mProfileImage.delete();
        }
        super.finish();
        // Set after super.finish so the exit slide mirrors the one used on entry.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public void showProgressLayout() {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    public void hideProgressLayout() {
        mProgressLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptExecute(ComponentView component, Object execute, Object contents) {

         // Anything that is not a String, a String this screen does not handle, or PROFILE_UPDATE
         // sent by a component other than the update button goes to the base class.
         if (execute instanceof String) {
            if (PROFILE_PHOTO.equals(execute)) {
                CameraUtil.showPictureSelectDialog(this, CameraUtil.getProfileCameraOptions());
            }else if (PROFILE_UPDATE.equals(execute)) {

                if (PROFILE_UPDATE_BUTTON.equals(component.getID())) {

                    // Returning true marks the action handled, so the base class never sees it.
                    if (mRegistrationUrl == null) {
                        LogUtil.e(TAG, "Not found profile update url.");
                        return true;
                    }

                    HashMap validator = DataUtil.getHashMap(component.getProperties(), VALIDATOR);

                    // 이름 체크
                    if (mNameComponent != null) {
                        String name = mNameComponent.getTextString();
                        // A name of zero or one character fails: "A" shows the NAME message, "Al"
                        // passes.
                        if (name.length() <= 1) {
                            DialogUtil.AlertDialogFragment dialogFragment = DialogUtil.buildAlertDialog(null, getString(R.string.app_name), DataUtil.getString(validator, NAME));
                            dialogFragment.show(getSupportFragmentManager(), "registration");

                            return true;
                        }
                    }

                    // 생일 체크
                    if(mBirthdayComponent != null){
                        HashMap joBirthCotents = (HashMap) mBirthdayComponent.getContents();
                        // Year and month are required; the day is not checked because the request
                        // always sends "01".
                        if(!joBirthCotents.containsKey(BIRTH_YEAR) || !joBirthCotents.containsKey(BIRTH_MONTH)) {
                            DialogUtil.AlertDialogFragment dialogFragment =
                                    DialogUtil.buildAlertDialog(null, getString(R.string.app_name), DataUtil.getString(validator, BIRTH_YEAR));
                            dialogFragment.show(getSupportFragmentManager(), "registration");

                            return true;
                        }
                    }

                    // Validation runs before these guards, so an invalid form still shows its
                    // dialog while a task is running.
                    if (mProfileUploadTask != null && AsyncTask.Status.RUNNING.equals(mProfileUploadTask.getStatus())) {
                        LogUtil.d(TAG, "Ignore user request because of profile file upload task is running.");
                        return true;
                    }

                    if (mRegistrationTask != null && AsyncTask.Status.RUNNING.equals(mRegistrationTask.getStatus())) {
                        LogUtil.d(TAG, "Ignore user request because of profile update task is running.");
                        return true;
                    }

                    final HashMap registContents;
                    // Reuses the component's contents as the base parameters when they are a
                    // HashMap. Otherwise it starts from an empty map.
                    if (contents != null && contents instanceof HashMap) {
                        // This map is then filled in place, so the passed contents object itself
                        // gains the parameters.
                        registContents = (HashMap) contents;
                    } else {
                        registContents = new HashMap();
                    }

                    // A failure here is only logged; the request still goes out with whatever
                    // parameters were put before it.
                    try {
                        String birthYear = DataUtil.getString((HashMap) mBirthdayComponent.getContents(), BIRTH_YEAR);
                        String birthMonth = DataUtil.getString((HashMap) mBirthdayComponent.getContents(), BIRTH_MONTH);

                        // 숫자 2자리수 로 들어오게 임의로 셋팅
                        if(birthMonth.length() == 1) {
                            // For example month "3" becomes "03", while "11" is kept.
                            birthMonth = "0" + birthMonth;
                        }
                        registContents.put(NAME, mNameComponent.getTextString());
                        // A selected gender component sends M, an unselected one F.
                        registContents.put(GENDER, mGenderComponent.isSelected()? GENDER_M : GENDER_F);
                        registContents.put(BIRTH_YEAR, birthYear);
                        registContents.put(BIRTH_MONTH, birthMonth);
                        registContents.put(BIRTH_DAY, "01");
                    } catch (Exception e) {
                        LogUtil.e(TAG, "Error on put parameters.", e);
                    }

                    // With a written photo the upload runs first and the registration follows from
                    // its success callback; otherwise registration is sent with no image URL.
                    if (mProfileImage != null && mProfileImage.exists()) {
                        requestProfileFileUpload(registContents);
                    } else {
                        requestRegistration(registContents, null);
                    }

                    return true;
                }
            }
        }
        return super.onInterceptExecute(component, execute, contents);
    }

    /**
     * Shows the progress layout before starting the upload; on success the layout stays visible
     * because the chained registration keeps it up until that request ends.
     */
    private void requestProfileFileUpload(final HashMap registContents) {
        String fileUploadUrl = ComponentManager.getInstance().getFileUploadUrl();

        mProfileUploadTask = new ProfileUploadTask(this, fileUploadUrl, null, new DataLoadTask.RequestListener() {
            @Override
            public void onSuccessLoadRequest(Object caller, DataLoadTask.RequestType dataRequestType, String url, HashMap options, Object result) {
                // Result code 2002 is set once the upload succeeds, before the registration
                // request is made.
                setResult(2002);
                // The upload task field is left set here; the registration success callback clears
                // it.
                String imageUrl = mProfileUploadTask.getImageUrl();
                requestRegistration(registContents, imageUrl);
            }

            @Override
            public void onErrorLoadRequest(Object caller, ErrorCode errorCode, String message, DataLoadTask.RequestType dataRequestType, String url, HashMap options, Object result) {
                // On error the task is dropped and the progress hidden so the user can submit
                // again; the temporary photo is kept for that retry.
                mProfileUploadTask = null;
                hideProgressLayout();

                DialogUtil.AlertDialogFragment dialogFragment = DialogUtil.buildAlertDialog(null, mFileUploadFailMessage);
                dialogFragment.show(getSupportFragmentManager(), "registration");
            }

            @Override
            public void onCancelledLoadData(Object caller, DataLoadTask.RequestType dataRequestType, String url, HashMap options) {
                mProfileUploadTask = null;
                hideProgressLayout();
            }
        });
        mProfileUploadTask.setUploadFile(mProfileImage);

        showProgressLayout();

        mProfileUploadTask.execute();
    }

    /**
     * prof_img is added only for a non-empty image URL, then the parameters are combined with
     * mRegistrationUrl into the request URL.
     */
    private void requestRegistration(final HashMap registContents, String profileImageUrl) {
        try {
            if (profileImageUrl != null && profileImageUrl.length() > 0) {

                registContents.put(PROF_IMG, profileImageUrl);
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "Error on request sign completion.", e);
        }

        String registrationUrl = RequestLoadTask.getRequestURL(this, mRegistrationUrl, registContents);
        mRegistrationTask = new RequestLoadTask(this, registrationUrl, null, new DataLoadTask.RequestListener() {
            @Override
            public void onSuccessLoadRequest(Object caller, DataLoadTask.RequestType dataRequestType, String url, HashMap options, Object result) {
                // Success clears both task fields and hides the progress before finish, which also
                // deletes the temporary photo.
                mRegistrationTask = null;
                mProfileUploadTask = null;
                hideProgressLayout();
                finish();
            }

            @Override
            public void onErrorLoadRequest(Object caller, ErrorCode errorCode, String message, DataLoadTask.RequestType dataRequestType, String url, HashMap options, Object result) {
                // On error the screen stays open with the form intact and shows
                // mRegistrationFailMessage.
                mRegistrationTask = null;
                hideProgressLayout();

                DialogUtil.AlertDialogFragment dialogFragment = DialogUtil.buildAlertDialog(null, mRegistrationFailMessage);
                dialogFragment.show(getSupportFragmentManager(), "registration");
            }

            @Override
            public void onCancelledLoadData(Object caller, DataLoadTask.RequestType dataRequestType, String url, HashMap options) {
                mRegistrationTask = null;
                hideProgressLayout();
            }
        });

        // On the upload path the layout is already visible; this call matters for the direct path.
        showProgressLayout();

        mRegistrationTask.execute();
    }

    @Override
    public void onChoosePicture(Bitmap bitmap, File file) {
        super.onChoosePicture(bitmap, file);

        // Both previews show the same bitmap, and either may be missing from the layout.
        if (mProfileBlurComponent != null) {
            mProfileBlurComponent.setImageBitmap(bitmap);
        }
        if (mProfileThumbComponent != null) {
            mProfileThumbComponent.setImageBitmap(bitmap);
        }

        // The previous temporary file is removed first, so this screen keeps at most one picked
        // photo in the cache directory.
        if (mProfileImage != null && mProfileImage.exists()) {
            mProfileImage.delete();
        }

        try {
            // If createTempFile throws, mProfileImage still holds null or the file deleted above,
            // so exists() is false and no upload is tried.
            mProfileImage = File.createTempFile("profile", ".jpg", getCacheDir());
            if (!FileUtil.writeJPEG(mProfileImage, bitmap)) {
                mProfileImage.delete();
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "Error on create temp file", e);
        }
    }
}

/*
 * Runs the sign-up completion screen, where a picked profile photo is shown at once and uploaded
 * in the background. The image is written to a temporary JPEG in the cache directory and sent by a
 * ProfileUploadTask while a progress overlay covers the screen. On success the task stays
 * referenced, so its image URL can be added as prof_img when the completion layout's action is
 * intercepted. A global layout listener hides the completion layout while the window is more than
 * 100 pixels taller than the content view. The temporary file is deleted when a new photo is
 * picked and on finish.
 */
package net.mivonor.styledo.glb.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import net.mivonor.components.CImageView;
import net.mivonor.components.ComponentView;
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.components.util.ProfileUploadTask;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.ErrorCode;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.util.CameraUtil;
import net.mivonor.util.DialogUtil;
import net.mivonor.util.FileUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.ProgressUtil;

/**
 * 
 * 회원 가입 완료 화면 액티비티.
 * 
 */
public class SignCompletionActivity extends BaseActivity {
    /**
     * Key under which the uploaded image URL, or an empty string, is sent with the completion
     * layout's action.
     */
    public static final String PROF_IMG = "prof_img";
    private static final String TAG = "SignCompletionActivity";
    private static final String PROGRESS_HIDDEN = "progress_hidden";
    private static final String PROGRESS_SHOW = "progress_show";

    private final String PROFILE_PHOTO = "profilePhoto";
    private final String EDIT_PROFILE_TOP_BG = "edit_profile_top_bg";
    private final String EDIT_PROFILE_TOP_THUMB = "edit_profile_top_thumb";
    private final String LAYOUT_SIGN_COMPLETION = "sign_layout_completion";
    /**
     * Pixel threshold for the root-minus-content height difference above which the completion
     * layout is hidden.
     */
    private final int KEYBOARD_SHOW_HEIGHT = 100;

    private ViewGroup mProgressLayout;
    private CImageView mProfileBlurComponent;
    private CImageView mProfileThumbComponent;
    private File mProfileImage = null;
    private ProfileUploadTask mProfileUploadTask = null;
    private ComponentView mComplitionComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        // Skips setup when the base class already finished the activity without building a main
        // component.
        if(getMainComponent() == null && isFinishing()){
            return;
        }
        // The overlay is added hidden above the root view; show and hide only toggle its
        // visibility, so they rely on this step having run.
        mProgressLayout = ProgressUtil.createProgressLayout(this);
        mProgressLayout.setVisibility(View.GONE);
        getRootView().addView(mProgressLayout);
        mProfileBlurComponent = (CImageView) getComponentWithID(EDIT_PROFILE_TOP_BG);
        mProfileThumbComponent = (CImageView) getComponentWithID(EDIT_PROFILE_TOP_THUMB);
        final View activityRootView = findViewById(android.R.id.content);

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(mComplitionComponent != null) {
                    // Example: a 1920-pixel window root with a 1100-pixel content view gives 820,
                    // above 100, so the completion layout is hidden.
                    int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                    if (heightDiff > KEYBOARD_SHOW_HEIGHT) { // if more than 100 pixels, its probably a keyboard...
                        mComplitionComponent.setVisibility(View.INVISIBLE);
                    }else{
                        mComplitionComponent.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onCreatedComponent(Context context, ViewGroup parent, HashMap properties, Object contentsObj, ComponentView componentView) {
        super.onCreatedComponent(context, parent, properties, contentsObj, componentView);

        // The completion layout is captured here as components are built; until then the layout
        // listener does nothing.
        if(componentView.getID().equals(LAYOUT_SIGN_COMPLETION)){
            mComplitionComponent = componentView;
        }
    }

    @Override
    public void finish() {

        // The temporary upload file is removed before closing, whether or not an upload was ever
        // made.
        if (mProfileImage != null && mProfileImage.exists()) {
            mProfileImage.delete();
        }

        super.finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showProgressLayout() {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    public void hideProgressLayout() {
        mProgressLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onExecute(ComponentView component, Object strExecution, Object contentsObj) {
        if (PROFILE_PHOTO.equals(strExecution)) {
            CameraUtil.showPictureSelectDialog(this, CameraUtil.getProfileCameraOptions());
        } else if (PROGRESS_HIDDEN.equals(strExecution)) {
            hideProgressLayout();
        } else if (PROGRESS_SHOW.equals(strExecution)) {
            showProgressLayout();
        }
        return super.onExecute(component, strExecution, contentsObj);
    }


    @Override
    public boolean onInterceptExecute(ComponentView component, Object strExecution, Object contentsObj) {

        // Matched by name here, while onCreatedComponent matches the same string against the ID.
        if(component.getName().equals(LAYOUT_SIGN_COMPLETION)){
            HashMap contents;

            // A HashMap passed in is changed in place, so the caller's map also receives prof_img.
            if (contentsObj != null && contentsObj instanceof HashMap) {
                contents = (HashMap) contentsObj;
            } else {
                contents = new HashMap();
            }

            try {

                // The task is cleared only on error or cancel, so a running or finished task
                // supplies its URL if it has one; otherwise an empty string is sent.
                if(mProfileUploadTask != null && mProfileUploadTask.getImageUrl() != null){
                    contents.put(PROF_IMG, mProfileUploadTask.getImageUrl());
                }else{
                    contents.put(PROF_IMG, "");
                }

                return super.onInterceptExecute(component, strExecution, contents);
            } catch (Throwable e) {
                // If adding the parameter fails, the call falls through to the base class with the
                // original contents.
                LogUtil.e(TAG, "Error on put parameters.", e);
            }
        }

        return super.onInterceptExecute(component, strExecution, contentsObj);
	}

    private void requestProfileFileUpload(){
        String fileUploadUrl = ComponentManager.getInstance().getFileUploadUrl();

        // Keeping the task on success lets onInterceptExecute read its image URL later; error and
        // cancel drop it so no stale URL is sent.
        mProfileUploadTask = new ProfileUploadTask(this, fileUploadUrl ,null, new DataLoadTask.RequestListener() {
            @Override
            public void onSuccessLoadRequest(Object caller, DataLoadTask.RequestType requestType, String uri, HashMap parameters, Object result) {

                hideProgressLayout();
            }

            @Override
            public void onErrorLoadRequest(Object caller, ErrorCode error, String message, DataLoadTask.RequestType requestType, String uri, HashMap parameters, Object result) {

                mProfileUploadTask = null;
                hideProgressLayout();
                // The alert uses the caller cast to a component view and the message reported by
                // the task.
                DialogUtil.showAlertDialog(SignCompletionActivity.this, "registration", (ComponentView) caller, null, message );
            }

            @Override
            public void onCancelledLoadData(Object caller, DataLoadTask.RequestType requestType, String uri, HashMap parameters) {
                mProfileUploadTask = null;
                hideProgressLayout();
            }
        });

        // The file is set before execute, and the overlay shown here is hidden by whichever
        // callback ends the request.
        mProfileUploadTask.setUploadFile(mProfileImage);
        showProgressLayout();
        mProfileUploadTask.setPostMethod(true);
        mProfileUploadTask.execute();
    }



    @Override
    public void onChoosePicture(Bitmap bitmap, File file){
        super.onChoosePicture(bitmap, file);

        if (mProfileBlurComponent != null ) {
            mProfileBlurComponent.setImageBitmap(bitmap);
        }
        if (mProfileThumbComponent != null ) {
            Drawable draw = new BitmapDrawable(getResources(), bitmap);

            // The thumbnail's existing contents map gets the local path under full_prof_img before
            // the component is updated.
            HashMap contents = (HashMap) mProfileThumbComponent.getContents();
            contents.put("full_prof_img",file.getAbsolutePath());
            mProfileThumbComponent.setImageDrawable(draw);
            mProfileThumbComponent.updateContents(contents);
        }

        // Each new pick deletes the previous temporary file before a new one is created.
        if (mProfileImage != null && mProfileImage.exists()) {
            mProfileImage.delete();
        }

        try {
            mProfileImage = File.createTempFile("profile", ".jpg", getCacheDir());
            // The upload starts only when the JPEG was written; if the temp file cannot be
            // created, the error is logged and no upload happens.
            if (FileUtil.writeJPEG(mProfileImage, bitmap)) {
                requestProfileFileUpload();
            }

        } catch (IOException e) {
            LogUtil.e(TAG, "Error on create temp file", e);
        }
    }
}

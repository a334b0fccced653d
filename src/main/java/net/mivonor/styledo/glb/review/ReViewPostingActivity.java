/*
 * Drives the review-writing screen on top of PostingBaseActivity: it fills a fixed number of
 * thumbnail slots, adds camera or gallery results to the base class's image data list, and mirrors
 * that list into the slots and the register button's contents. The list from getImageDataArr is
 * the shared state, and each change goes through updateImageViews, which rebuilds the slots and
 * resets the button's "image_upload_finish" to "false". On upload, imageUpload sends only the
 * images without a returned ID. onUploadFinish then writes the comma-joined IDs to the button as
 * "img_ids" and executes it. A string keyboard state of "hide" or "show" makes the first tap on
 * the input scroll it into view and a later layout change scroll back to the top.
 */
package net.mivonor.styledo.glb.review;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.components.CEditText;
import net.mivonor.components.CLayout;
import net.mivonor.components.CScrollView;
import net.mivonor.components.CSortableLayout;
import net.mivonor.components.ComponentView;
import net.mivonor.net.FileUploader;
import net.mivonor.styledo.glb.styletalk.PostingBaseActivity;
import net.mivonor.styledo.glb.styletalk.PostingConfiguration;
import net.mivonor.styledo.glb.url.URL;
import net.mivonor.util.DataUtil;
import net.mivonor.util.UIUtil;

/**
 * <pre>
 * ReViewPostingActivity Class
 * 리뷰 작성 관련 엑티비티
 * </pre>
 */
public class ReViewPostingActivity extends PostingBaseActivity {

    /**
     * Main component property giving the number of thumbnail slots; when absent, thumnailCount
     * stays 0 and imagesArrComponentView stays null.
     */
    private final String CREATE_THUMB_NAIL_COUNT = "createThumbnailCount";

    private final String REVIEW_POSTING_IMAGES = "review_posting_images";

    private final String REVIEW_BTN_REGIST = "review_btn_regist";
    private final String REVIEW_BTN_BACK = "review_btn_back";
    private final String REVIEW_SCROLL_LAYOUT = "review_scroll_layout";
    private final String REVIEW_CONTENTS_TOP = "review_contents_top";
    private final String REVIEW_INPUT_CONTENTS = "review_input_contents";

    private final String SHOW_LOADING = "execution_show_loadingview";
    private final String HIDE_LOADING = "execution_hide_loadingview";

    private final String DELETE_IMAGE = "delete_image";

    /**
     * updateImageViews fills slot i from image i, so the image list must not grow past this count
     * or itemArr.get(i) throws.
     */
    int thumnailCount = 0;

    ComponentView imagesArrComponentView;
    ComponentView registButtonComponentView;
    ComponentView backButtonComponentView;

    CSortableLayout topLayout;
    CScrollView scrollView;

    CEditText editText;

    /**
     * Created with the activity on the main thread, so the delayed scroll runs on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * The y position the input is scrolled to: the measured height of the top layout, or 265dp
     * when that measures 0.
     */
    int scrollOffset;

    /**
     * Empty until onCreate sets "hide"; becomes "show" only after a tap has scheduled the scroll.
     */
    String keyboradState = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check posting image count
        if (getMainComponentProperties().containsKey(CREATE_THUMB_NAIL_COUNT)) {

            // 이미지 썸네일 개수
            thumnailCount = DataUtil.getInt(getMainComponentProperties(), CREATE_THUMB_NAIL_COUNT);

            // image thumbnail list
            ArrayList<HashMap> imagesArr = new ArrayList<>();

            // Each slot starts with empty "image_id" and "image_path"; clear() builds the same
            // list again.
            for (int i = 0; i < thumnailCount; i++) {
                HashMap<String, String> item = new HashMap<>();
                item.put("image_id", "");
                item.put("image_path", "");
                imagesArr.add(item);
            }

            // image thumbnail layout reload
            ComponentView view = getNamedComponent(REVIEW_POSTING_IMAGES);
            if (view != null) {

                imagesArrComponentView = view;

                view.setContents(imagesArr);

                view.reload();
            }
        }

        // regist button
        ComponentView view = getNamedComponent(REVIEW_BTN_REGIST);
        if (view != null) {
            registButtonComponentView = view;
        }

        // back button
        view = getNamedComponent(REVIEW_BTN_BACK);
        if (view != null) {
            backButtonComponentView = view;
        }

        // 스크롤 제일 상위레이아웃
        view = getNamedComponent(REVIEW_CONTENTS_TOP);
        if (view != null) {
            topLayout = (CSortableLayout) view;

            // 제일 상위 크기 구하기
            topLayout.post(new Runnable() {
                @Override
                public void run() {
                    scrollOffset = topLayout.getHeight();

                    // 높이를 구하지 못했을 경우 기본값 사용
                    if (0 == scrollOffset) {
                        scrollOffset = UIUtil.getPxSizeFromProperty(ReViewPostingActivity.this, "265dp");
                    }
                }
            });
        }

        // 키보드 상태값 초기화
        keyboradState = "hide";

        // 레이아웃이 변경됐을 경우 키보드 상태 초기화 후 스크롤을 맨 위로 이동
        view = getNamedComponent(REVIEW_SCROLL_LAYOUT);
        if (view != null) {
            scrollView = (CScrollView) view;

            ((CLayout) getMainComponent()).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (keyboradState.equals("show")) {
                        keyboardStateInit();
                        scrollView.smoothScrollTo(0, 0);
                    }
                }
            });
        }

        // input contents
        view = getNamedComponent(REVIEW_INPUT_CONTENTS);
        if (view != null) {
            editText = (CEditText) view;

            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // Scrolls only when the view is at the top and the state is "hide", so
                        // repeated taps do not reschedule. The delay comes from the
                        // "scrollActionDelay" property, and any failure, such as a missing scroll
                        // view, is caught below.
                        if (scrollView.getScrollY() == 0 && keyboradState.equals("hide")) {
                            keyboradState = "show";

                            // 딜레이 이후 리뷰 입력 레이아웃 스크롤
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.smoothScrollTo(0, scrollOffset);
                                }
                            }, DataUtil.getInt(getMainComponentProperties(), "scrollActionDelay"));
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

            /**
             * 리뷰 EditText 터치 시 부모 클래스 이벤트 전파 막기위한 처리
             */
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // 부모 요소들에게 터치 이벤트를 소비하지 않도록 방지함
                    ViewParent parent = editText.getParent();
                    if (parent != null) {
                        // Stops enclosing scrolling layouts from taking over drags that start
                        // inside the input.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }

                    // Returning false leaves the touch to the EditText's own handling.
                    return false;
                }
            });
        }
    }

    private void keyboardStateInit() {
        keyboradState = "hide";
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back to the screen treats the keyboard as hidden, so the next tap scrolls again.
        keyboardStateInit();
    }


    @Override
    public void onDestroy() {
        try {
            ArrayList<Object> imageArr = getImageDataArr();
            for (Object object : imageArr) {

                if (object instanceof PostingConfiguration.PostingData) {
                    PostingConfiguration.PostingData data = (PostingConfiguration.PostingData) object;
                    // Only files flagged as resized are deleted; files whose resized flag is false
                    // stay in place.
                    if (data.resized && data.file != null) {
                        data.file.delete();
                    }
                }
            }
            super.onDestroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 이미지 데이터 set
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            // A single camera picture: its path is scaled through getScaledData, and the returned
            // "file" and "resized" entries become one image entry.
            if (resultCode == RESULT_CODE_DATA_CALL_BACK_AFTER_TAKE_PICTURE) {
                String filePath = data.getStringExtra("filePath");
                HashMap<String, Object> resultMap = getScaledData(filePath);
                if (resultMap != null) {
                    File scaledFile = (File) resultMap.get("file");
                    setImagesData(scaledFile, filePath, DataUtil.getBoolean(resultMap, "resized"));
                }
            } else if (resultCode == RESULT_CODE_DATAS_CALL_BACK) {

                // Gallery selection: the count arrives as a string and the paths sit under keys
                // "0", "1" and so on; for example, a count of 2 reads keys "0" and "1".
                int imageCount = Integer.parseInt(data.getStringExtra("imageSelectedCount"));
                for (int i = 0; i < imageCount; i++) {
                    String filePath = data.getStringExtra(String.valueOf(i));
                    HashMap<String, Object> resultMap = getScaledData(filePath);
                    if (resultMap != null) {
                        File scaledFile = (File) resultMap.get("file");
                        setImagesData(scaledFile, filePath, DataUtil.getBoolean(resultMap, "resized"));
                    }
                }
            }
            // Runs for every result code, so the slots are redrawn even when no image was added.
            updateImageViews();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * onExecute override
     */
    @Override
    public boolean onExecute(ComponentView source, Object execute, Object param) {

        if (execute instanceof String) {
            String order = (String) execute;
            // The source is a thumbnail slot whose contents map holds the "image_path" to match
            // against each entry's imageUrl.
            if (DELETE_IMAGE.equals(order)) {
                HashMap hashMap = (HashMap) source.getContents();
                ArrayList<PostingConfiguration.PostingData> dataBuf = getImageDataArr();
                ArrayList<PostingConfiguration.PostingData> deleteList = new ArrayList<>();

                for (PostingConfiguration.PostingData item : dataBuf) {
                    if (item.imageUrl.equals(String.valueOf(hashMap.get("image_path")))) {
                        deleteList.add(item);
                    }
                }

                // Matches are collected first and removed afterwards, so dataBuf is not changed
                // while it is being iterated; each removed entry's resized file is deleted too.
                for (int i = deleteList.size(); i > 0; i--) {
                    PostingConfiguration.PostingData removed = deleteList.get(i - 1);
                    if (removed.resized && removed.file != null) {
                        removed.file.delete();
                    }
                    dataBuf.remove(removed);
                }

                updateImageViews();

            } else if ("hideKeyboard".equals(order)) {
                keyboardStateInit();
            } else if (SHOW_LOADING.equals(order)) {

            } else if (HIDE_LOADING.equals(order)) {

            }

        } else if (execute instanceof HashMap) {
            HashMap hashMap = (HashMap) execute;

            // The same "hideKeyboard" order can also arrive as a map with an "order" key.
            if (hashMap.get("order") != null) {
                String order = String.valueOf(hashMap.get("order"));

                if ("hideKeyboard".equals(order)) {
                    keyboardStateInit();
                }
            }
        }

        // Every order, handled here or not, is still passed to the base class.
        return super.onExecute(source, execute, param);
    }

    /**
     * Wraps one image as an IMAGE-type entry holding the scaled file, the picked path and the
     * resized flag, then hands it to setImageData.
     */
    void setImagesData(File file, String filePath, boolean resized) {
        PostingConfiguration.PostingData imageData = new PostingConfiguration.PostingData(PostingConfiguration.CONTENTS_TYPE.IMAGE);
        imageData.setFile(file);
        imageData.setImageUrl(filePath);
        imageData.resized = resized;

        setImageData(imageData);
    }

    /**
     * Replaces the slot contents with fresh empty maps, so images no longer in the list leave no
     * trace in any slot.
     */
    void clear() {
        {
            // image thumbnail list
            ArrayList<HashMap> imagesArr = new ArrayList<>();

            for (int i = 0; i < thumnailCount; i++) {
                HashMap<String, String> item = new HashMap<>();
                item.put("image_id", "");
                item.put("image_path", "");
                imagesArr.add(item);
            }

            imagesArrComponentView.setContents(imagesArr);
        }
    }

    /**
     * Rebuilds the slots, then fills the first c of them in list order. For example, with 5 slots
     * and 2 images, slots 0 and 1 get the File and path, and slots 2 to 4 stay empty.
     */
    void updateImageViews() {

        clear();

        int c = getImageDataArr().size();

        ArrayList<HashMap> itemArr = (ArrayList) imagesArrComponentView.getContents();
        ArrayList<PostingConfiguration.PostingData> postingDataArr = getImageDataArr();

        for (int i = 0; i < c; i++) {
            HashMap item = itemArr.get(i);
            PostingConfiguration.PostingData postingData = postingDataArr.get(i);
            item.put("image_id", postingData.file);
            item.put("image_path", postingData.imageUrl);
        }

        imagesArrComponentView.updateContents(itemArr);

        // Any change to the image list marks the upload as not finished, so earlier "img_ids" must
        // be rebuilt by a fresh upload.
        HashMap hashMap = (HashMap) registButtonComponentView.getContents();
        hashMap.put("img_count", c);
        hashMap.put("image_upload_finish", "false");
        registButtonComponentView.applyContents(hashMap);

        // Keeps the base class's image count equal to the list size.
        setTotalImageCount(c);
    }

    @Override
    public void imageUpload() {
        // 이미지 업로드가 끝나지 않았음을 알림.
        HashMap hashMap = (HashMap) registButtonComponentView.getContents();
        hashMap.put("image_upload_finish", "false");
        registButtonComponentView.applyContents(hashMap);

        ArrayList<PostingConfiguration.PostingData> dataArr = getImageDataArr();

        // 이미지 파일 업로드가 필요한지 체크 후 업로드
        boolean uploadStarted = false;
        // Uploads IMAGE entries that have a file and have no request, no response or an empty
        // returned ID. A retry therefore re-sends only the images that failed.
        for (PostingConfiguration.PostingData item : dataArr) {
            if (PostingConfiguration.CONTENTS_TYPE.IMAGE.equals(item.type) && item.file != null
                    && (item.uploadRequest == null || item.uploadRequest.response == null || getImageID(item.uploadRequest.response).equals(""))
                    ) {
                uploadData(item.file, item, URL.REVIEW_IMAGE_UPLOAD_URL, URL.REVIEW_IMAGE_UPLOAD_FIELD_NAME);
                uploadStarted = true;
            }
        }

        // 업로드 항목이 하나도 없다면 업로드 종료처리
        if (!uploadStarted) {
            // With nothing to send, finishing at once lets the register button run without
            // waiting.
            onUploadFinish(null, false);
        }
    }

    /**
     * Joins the IDs in list order, preferring the ID from the upload response and otherwise the
     * entry's own imageID. Empty IDs are skipped, so IDs "a1", "" and "b2" give "a1,b2".
     */
    @Override
    public String createUploadContentsData() {

        StringBuilder value = new StringBuilder();
        int c = getImageDataArr().size();
        for (int i = 0; i < c; i++) {
            PostingConfiguration.PostingData data = (PostingConfiguration.PostingData) getImageDataArr().get(i);
            String imageID;

            if (data.uploadRequest != null) {
                imageID = getImageID(data.uploadRequest.response);
            } else {
                imageID = data.imageID;
            }

            if (imageID != null && imageID.length() > 0) {
                if (value.length() > 0)
                    value.append(",");
                value.append(imageID);
            }

        }

        return value.toString();
    }

    @Override
    public void onUploadFinish(ArrayList<FileUploader.UploadRequest> requestArr, boolean canceled) {
        super.onUploadFinish(requestArr, canceled);
        try {
            if (posting_loading != null) {
                posting_loading.setVisibility(View.GONE);
            }
            // A canceled upload leaves "image_upload_finish" at "false" and does not execute the
            // button.
            if (!canceled) {
                // 이미지 업로드가 끝났음을 알림.
                HashMap hashMap = (HashMap) registButtonComponentView.getContents();
                hashMap.put("image_upload_finish", "true");
                hashMap.put("img_ids", createUploadContentsData());
                registButtonComponentView.applyContents(hashMap);
                // Runs the register button's own action with the updated contents.
                registButtonComponentView.execute();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

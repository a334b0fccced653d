/*
 * Gives posting screens a base activity that runs image uploads and prepares the images for them.
 * On creation it reads image-size limits, failure and response-check flags, and data keys from the
 * main component's properties. It then builds a FileUploader that reports back through the
 * callbacks below. Those callbacks push total, index, number, percent and state values into the
 * upload layout and progress bar. getScaledData checks a picked image against the size limits and
 * re-encodes it when needed. settingCollages builds a collage thumbnail from a template chosen by
 * how many image URLs it is given.
 */
package net.mivonor.styledo.glb.styletalk;

import GalteMex.Slog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.mivonor.components.CImageView;
import net.mivonor.components.CLayout;
import net.mivonor.components.CProgressBar;
import net.mivonor.components.ComponentView;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.ErrorCode;
import net.mivonor.net.FileUploader;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.styledo.glb.common.ImageLoader;
import net.mivonor.styledo.glb.common.LoadingView;
import net.mivonor.util.CameraUtil;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.UIUtil;

public class PostingConfiguration extends BaseActivity implements FileUploader.FileUploadListener {

	/**
	 * Set to WITH_POSTING_DATA_UPLOADING by defaultConfigSetting; nothing shown here reads it
	 * afterwards.
	 */
	protected IMAGE_UPLOAD_TYPE imageUploadType;
	protected POSTING_TYPE postingType;

	/**
	 * Template property names for collages of one to five images; the three- and five-image
	 * layouts each have a horizontal and a vertical form.
	 */
	final protected String POSTING_UPLOAD_COLLAGE_IMAGE1 = "posting_upload_collage_image1";
	final protected String POSTING_UPLOAD_COLLAGE_IMAGE2 = "posting_upload_collage_image2";
	final protected String POSTING_UPLOAD_COLLAGE_IMAGE3_VERTICAL = "posting_upload_collage_image3_vertical";
	final protected String POSTING_UPLOAD_COLLAGE_IMAGE3_HORIZONTAL = "posting_upload_collage_image3_horizontal";
	final protected String POSTING_UPLOAD_COLLAGE_IMAGE4 = "posting_upload_collage_image4";
	final protected String POSTING_UPLOAD_COLLAGE_IMAGE5_VERTICAL = "posting_upload_collage_image5_vertical";
	final protected String POSTING_UPLOAD_COLLAGE_IMAGE5_HORIZONTAL = "posting_upload_collage_image5_horizontal";

	/**
	 * Command strings compared in onExecute; the listener key instead names a property whose value
	 * is executed before each upload.
	 */
	final protected String EXECUTION_IMAGE_UPLOAD_RELOAD = "execution_image_upload_reload";
	final protected String EXECUTION_IMAGE_UPLOAD_LISENTER = "execution_upload_listener";
	final protected String EXECUTION_SELECT_PHOTO = "show_album";
	final protected String EXECUTION_TAKE_PICTURE = "show_camera";
	final protected String EXECUTION_IMAGE_UPLOAD_CANCEL_ALL = "execution_image_upload_cancel_all";

	/**
	 * Component IDs looked up in onCreate; the progress bar, layout and photo frame stay null when
	 * no component with that ID exists.
	 */
	final protected String POSTING_IMAGE_UPLOAD_PROGRESSBAR = "posting_image_upload_progressbar";
	final protected String POSTING_IMAGE_UPLOAD_LAYOUT = "posting_image_upload_layout";
	final protected String POSTING_IMAGE_UPLOAD_PHOTO_FRAME = "posting_image_photo_frame";
	final protected String POSTING_IMAGE_UPLOAD_THUMBNAIL = "posting_image_upload_thumbnail";
	final protected String POSTING_IMAGE_UPLOAD_ERROR_LAYOUT = "posting_image_upload_error_layout";

	final protected String EXECUTION_IMAGE_MAX_SIZE_OVER = "posting_image_max_size_over";
	final protected String EXECUTION_IMAGE_MIN_SIZE_OVER = "posting_image_min_height";

	/**
	 * Keys in the main component's properties that override the defaults declared further down.
	 */
	final protected String VALIDATE_RESPONSE = "validateResponse";
	final protected String STOP_ON_FAIL = "stopOnFail";
	final protected String IMAGE_MIN_WIDTH = "imageMinWidth";
	final protected String IMAGE_MIN_HEIGHT = "imageMinHeight";
	final protected String IMAGE_MAX_WIDTH = "imageMaxWidth";
	final protected String IMAGE_MAX_HEIGHT = "imageMaxHeight";

	/**
	 * Keys of the maps handed to the upload layout's updateContents and applyContents.
	 */
	final protected String TOTAL = "total";
	final protected String INDEX = "index";
	final protected String NUMBER = "number";
	final protected String PERCENT = "percent";
	final protected String UPLOAD_STATE = "upload_state";
	final protected String UPLOAD_STATE_NORMAL = "normal";
	final protected String UPLOAD_STATE_ERROR = "error";

	/**
	 * Created as an ArrayList of PostingData by defaultConfigSetting, and set back to null in
	 * onDestroy.
	 */
	protected ArrayList imageDataArr;
	protected HashMap uploadContents;

	/**
	 * Main component properties captured in onCreate; uploadData also reads the upload-listener
	 * execution from this map.
	 */
	protected HashMap mProperties;
	protected String mDataRootKey;
	protected String mDataSuccessKey;

	// Uploader related variables
	protected FileUploader mFileUploader;
	protected CProgressBar mImageUploadProgressBar;
	protected CLayout mImageUploadLayout;
	protected CLayout mImageUploadPhotoFrame;
	protected CLayout posting_loading;
	protected LoadingView loadingView;
	protected String uploadUrl;

	// for checking image.
	protected int mImageMinWidth = 100;
	protected int mImageMinHeight = 100;
	protected int mImageMaxWidth = 1600;
	protected int mImageMaxHeight = 1600;
	/**
	 * Copied into each new FileUploader by initFileUploader, so changes made after that call do
	 * not reach the current uploader.
	 */
	protected boolean mStopOnFail = true;
	protected boolean mValidateResponse = true;
	/**
	 * Static, so one counter is shared by every instance; it is reset to zero both on creation and
	 * on destroy.
	 */
	public static int total_image_count = 0;
	public static final int RESULT_CODE_DATA_CALL_BACK_AFTER_TAKE_PICTURE = 2000;
	public static final int RESULT_CODE_DATAS_CALL_BACK = 3000;
	public static final String IMAGE_PATH = "image_path";
	public static final String IMAGE_ID = "image_id";

	/**
	 * Holds one posting item (text or image) together with its upload request, file and display
	 * size.
	 */
	public static class PostingData {

		public boolean cursorPositionSettingState = false;
		public int cursorInEditText;
		public String text;
		public String imageID;
		public String imageUrl;
		public boolean image_upload_success = false;
		public CONTENTS_TYPE type;
		public File file;
		public String placeHolder;
		public int position;
		public boolean resized;
		public int imageWidth;
		public int imageHeight;
		
		public FileUploader.UploadRequest uploadRequest;

		/**
		 * Only TEXT items start with an empty string; items of other types keep text as null.
		 */
		public PostingData(CONTENTS_TYPE type) {

			this.type = type;
			if (CONTENTS_TYPE.TEXT == type) {
				this.setText("");
			}

		}

		public PostingData(CONTENTS_TYPE type, String text) {
			this.type = type;
			this.setText(text);
		}

		/**
		 * Works out the display size from the file's header alone: inJustDecodeBounds fills
		 * outWidth and outHeight without loading pixels. Null paths, paths starting with "http"
		 * and missing files keep the 100x100 default. Wider images are scaled to imageMaxWidth
		 * with the aspect kept; for example 3200x2400 with a maximum of 1600 gives h = 2400 * 0.5
		 * = 1200 and w = 1600. Height is never checked against any maximum here.
		 */
		public PostingData(CONTENTS_TYPE type, String path, File file, int imageMaxWidth) {
			this.file = file;
			this.type = type;

			imageUrl = path;
			int w = 100;
			int h = 100;
			
			if (null != path && !path.startsWith("http")) {
				File imgFile = new File(path);
				if (imgFile.exists()) {
					BitmapFactory.Options dbo = new BitmapFactory.Options();
				    dbo.inJustDecodeBounds = true;
				    BitmapFactory.decodeFile(imgFile.getAbsolutePath(), dbo);
				    w = dbo.outWidth;
				    h = dbo.outHeight;

				    if (w > imageMaxWidth) {
				    	h = (int) (h * ((float) imageMaxWidth / w));
				    	w = imageMaxWidth;
				    }
				}
			}
			imageWidth = w;
			imageHeight = h;
		}

		public void setImageID(String id) {
			imageID = id;
		}

		public void setImageUrl(String url) {
			imageUrl = url;
		}
		
		public void setImageSize(int width, int height) {
			imageWidth = width;
			imageHeight = height;
		}
		
		public void setFile(File file) {
			this.file = file;
		}

		public void setText(String text) {
			this.text = text;
		}
		
		public void setUploadRequest(FileUploader.UploadRequest uploadRequest) {
			this.uploadRequest = uploadRequest;
		}
	};

	/**
	 * 포스팅 항목의 타입 (없음, 텍스트, 이미지, 헤더, 푸터)
	 */
	public enum CONTENTS_TYPE {
		/**
		 * getValue returns the number passed in here; for example IMAGE gives 2.
		 */
		NONE(0), TEXT(1), IMAGE(2), HEADER(3), FOOTER(4);
		private final int value;

		private CONTENTS_TYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * 포스팅 작성의 타입 종류: 텍스트와 이미지가 섞여있는 혼합형, 또는 혼합되지 않은 형
	 */
	public enum POSTING_TYPE {
		MIX, NOT_MIX
	}

	/**
	 * 이미지 업로드 방식의 종류: 즉시 업로드 또는 포스팅데이터 업로드 시점에 업로드
	 */
	public enum IMAGE_UPLOAD_TYPE {
		IMMEDIATELY, WITH_POSTING_DATA_UPLOADING
	}

	protected Handler handler = new Handler();

	/**
	 * 글쓰기 컨피규레이션 및 이미지 업로더에 필요한 설정 내용들
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Returns early, before any field is set up, when there is no main component and the
		// activity is finishing.
		super.onCreate(savedInstanceState);

		if (getMainComponent() == null && isFinishing()) {
			return;
		}
		// Must run first: it creates imageDataArr and resets the shared image count before
		// anything else uses them.
		defaultConfigSetting();
		uploadContents = new HashMap();
		mProperties = this.getMainComponentProperties();
		ComponentView mainView = getMainComponent();
		Object mainContents = getMainComponentContents();

		// Each limit is replaced only when its key is present. The raw value is first resolved
		// against the main view and contents by ContentsMatcher, then converted to pixels by
		// UIUtil.
		if (mProperties.containsKey(IMAGE_MIN_WIDTH)) {
			mImageMinWidth = UIUtil.getPxSizeFromProperty(this,
					ContentsMatcher.getMatchedString(this,
							mainView, DataUtil.getString(mProperties,
									IMAGE_MIN_WIDTH, "100"), mainContents));
		}

		if (mProperties.containsKey(IMAGE_MIN_HEIGHT)) {
			mImageMinHeight = UIUtil.getPxSizeFromProperty(this,
					ContentsMatcher.getMatchedString(this, mainView,
							DataUtil.getString(mProperties, IMAGE_MIN_HEIGHT,
									"100"), mainContents));
		}

		if (mProperties.containsKey(IMAGE_MAX_WIDTH)) {
			mImageMaxWidth = UIUtil.getPxSizeFromProperty(this,
					ContentsMatcher.getMatchedString(this, mainView,
							DataUtil.getString(mProperties, IMAGE_MAX_WIDTH,
									"1600"), mainContents));
		}

		if (mProperties.containsKey(IMAGE_MAX_HEIGHT)) {
			mImageMaxHeight = UIUtil.getPxSizeFromProperty(this,
					ContentsMatcher.getMatchedString(this, mainView,
							DataUtil.getString(mProperties, IMAGE_MAX_HEIGHT,
									"1600"), mainContents));
		}

		if (mProperties.containsKey(STOP_ON_FAIL)) {
			mStopOnFail = DataUtil.getBoolean(mProperties, STOP_ON_FAIL, true);
		}
		if (mProperties.containsKey(VALIDATE_RESPONSE)) {
			mValidateResponse = DataUtil.getBoolean(mProperties,
					VALIDATE_RESPONSE, true);
		}
		 // Keys set on the screen win; otherwise the keys from the global ComponentManager are
		 // used. Both must be set before initFileUploader copies them.
		 if (mProperties.containsKey("dataRoot")) {
			 mDataRootKey = DataUtil.getString(mProperties, "dataRoot");
		 } else {
			 mDataRootKey = ComponentManager.getInstance().getDataRootKey();
		 }

		 if (mProperties.containsKey("dataSuccess")) {
			 mDataSuccessKey = DataUtil.getString(mProperties,
			 "dataSuccess");
		 } else {
			 mDataSuccessKey = ComponentManager.getInstance()
			 .getDataSuccessKey();
		 }

		ComponentView progressBarView = getComponentWithID(POSTING_IMAGE_UPLOAD_PROGRESSBAR);
		if (null != progressBarView) {
			mImageUploadProgressBar = (CProgressBar) progressBarView;
		}

		ComponentView photoFrameView = getComponentWithID(POSTING_IMAGE_UPLOAD_PHOTO_FRAME);
		if (null != photoFrameView) {
			mImageUploadPhotoFrame = (CLayout) photoFrameView;
		}

		ComponentView uploadLayoutView = getComponentWithID(POSTING_IMAGE_UPLOAD_LAYOUT);
		if (null != uploadLayoutView) {
			mImageUploadLayout = (CLayout) uploadLayoutView;
			// The upload layout starts hidden; onUploadReady shows it and onUploadFinish or
			// onUploadCancel hide it again.
			mImageUploadLayout.setVisibility(View.GONE);
		}
		loadingView = new LoadingView(this);
		
		if (posting_loading != null) {
			posting_loading.addView(loadingView.getLoadingView());
		}
		
		// Comes last because the uploader takes the flags and data keys worked out above.
		initFileUploader();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any failure during cleanup is caught and printed, so the rest of the teardown cannot end
		// with an exception.
		try {// 예외처리
			if (imageDataArr != null) {
				imageDataArr.clear();
				imageDataArr = null;
			}
			total_image_count = 0;
			if (mFileUploader != null) {
				// The listener is cleared before cancelAll, so this activity is no longer
				// registered when the cancellation runs.
				mFileUploader.setListener(null);
				mFileUploader.cancelAll();
			}

			if (loadingView != null) {
				if (loadingView.isShow()) {
					loadingView.hidden();
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public ArrayList getImageDataArr() {
		return imageDataArr;
	}

	/**
	 * 이미지 데이터(PostingData)를 imageDataArr에 넣습니다.
	 */
	public void setImageData(PostingData data) {
		// Throws if called after onDestroy, because imageDataArr is then null.
		imageDataArr.add(data);
	}

	/** 데이터 초기화 */
	public void dataClear() {
		imageDataArr.clear();
	}

	private void defaultConfigSetting() {

		total_image_count = 0;
		imageDataArr = new ArrayList<PostingData>();
		imageUploadType = IMAGE_UPLOAD_TYPE.WITH_POSTING_DATA_UPLOADING;
		postingType = POSTING_TYPE.MIX;

	}

	public void setUploadType() {
	}

	public void setFileuploadMaxRequest(int count) {
	}

	/** 포커스가 되어있으면 해제함 */
	public void currentFocusClear() {
		if (this.getCurrentFocus() != null) {
			this.getCurrentFocus().clearFocus();
		}
	}

	/**
	 * 업로드 할 데이터 파일과 포스팅 데이터, 업로드 될 곳 주소, 요청 필드 이름
	 * 
	 * @param file
	 *            업로드할 파일
	 * @param data
	 *            업로드 요청을 연결할 포스팅 데이터
	 * @param url
	 *            요청될 주소값
	 * @param filename
	 *            '업로드요청'의 필드 이름을 설정
	 */
	public void uploadData(File file, final PostingData data, String url,
			String filename) {
		// Same as the five-argument form with no extra request parameters.
		uploadData(file, data, url, filename, null);
	}

	/**
	 * Upload a file.
	 * 
	 * @param file
	 * @param data
	 * @param url
	 * @param filename
	 * @param params
	 */
	public void uploadData(File file, final PostingData data, String url,
			String filename, Map<String, String> params) {
		// When the properties define an upload-listener execution, it is run through
		// ComponentManager before every upload request.
		if (mProperties != null
				&& mProperties
						.containsKey(EXECUTION_IMAGE_UPLOAD_LISENTER)) {

			Object execution = mProperties
					.get(EXECUTION_IMAGE_UPLOAD_LISENTER);
			ComponentManager.getInstance().execute(this, getMainComponent(),
					execution, null);
		}

		try {
			// Creates the uploader lazily when none exists.
			if (mFileUploader == null) {
				initFileUploader();
			}
			final FileUploader.UploadRequest request = new FileUploader.UploadRequest();
			request.url = url;
			request.fieldName = filename;
			request.file = file;
			request.parameters = params;
			// The request and the PostingData point to each other: the tag carries the data into
			// every callback, and the data keeps its request.
			request.tag = data;
			
			data.setUploadRequest(request);

			mFileUploader.uploadFile(request);
		} catch (Throwable e) {
			// Any failure while building or queuing the request is only printed, so the caller
			// gets no sign that the upload was not queued.
			e.printStackTrace();
		}
	}

	/**
	 * Reads result.img_id from a JSON response. It returns an empty string when the response is
	 * null, when there is no result object, or when parsing fails.
	 */
	public String getImageID(String response) {

		String url = "";
		if (response != null) {

			try {
				// 웹서버에 요청한 결과
				HashMap jsonObject = DataUtil.parseJSON(response);
				HashMap resultObject = (HashMap) jsonObject.get("result");
				if (resultObject != null) {
					url = DataUtil.getString(resultObject, "img_id");
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
		return url;
	}

	public void setUploadUrl(String url) {
		uploadUrl = url;
	}

	/**
	 * 컴포넌트에서 요청한 실행 명령(앨범, 카메라, 업로드 재시작, 전체 취소)을 처리하는 메소드
	 * 
	 * @param contents
	 *            태그정보와 데이터에 들어갈 정보들
	 */
	@Override
	public boolean onExecute(ComponentView fromComponent, Object execution,
			Object contents) {
		// Handles four string commands and returns true for them; anything else, including
		// non-string executions, goes to the base activity.
		if (execution instanceof String) {
			String command = (String) execution;
			if (command.equals(EXECUTION_SELECT_PHOTO)) {
				CameraUtil.CameraOptions options = new CameraUtil.CameraOptions();
				CameraUtil.startAlbumActivity(this, options);
				return true;
			} else if (command.equals(EXECUTION_TAKE_PICTURE)) {
				CameraUtil.CameraOptions options = new CameraUtil.CameraOptions();
				CameraUtil.startCameraActivity(this, options);
				return true;
			} else if (command.equals(EXECUTION_IMAGE_UPLOAD_RELOAD)) {
				restart();
				return true;
			} else if (command.equals(EXECUTION_IMAGE_UPLOAD_CANCEL_ALL)) {
				cancelAll();
				return true;
			}
		}
		return super.onExecute(fromComponent, execution, contents);
	}



	/**Image Upload related API **/
	
	// ////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////// File Upload API
	// ////////////////////////////////////////////////////////////////////////////
	public void initFileUploader() {

		// Makes a fresh uploader with this activity as its listener, then copies the current
		// failure, validation and data-key settings into it.
		mFileUploader = new FileUploader(this, 10, this);

		mFileUploader.setStopOnFail(mStopOnFail);
		mFileUploader.setValidateResponse(mValidateResponse);
		mFileUploader.setDataRootKey(mDataRootKey);
		mFileUploader.setDataSuccessKey(mDataSuccessKey);
	}

	public void restart() {
		if (mFileUploader != null) {
			mFileUploader.restart();
		}
	}

	/**
	 * After cancelling, the old uploader is replaced, so later uploads go to a new instance;
	 * callers holding the object from getFileUploader keep the old one.
	 */
	public void cancelAll() {
		if (mFileUploader != null) {
			mFileUploader.cancelAll();

			initFileUploader();
		}
	}

	public FileUploader getFileUploader() {
		return mFileUploader;
	}

	@Override
	public void onUploadReady(FileUploader.UploadRequest request, int count, int index) {
		if (mImageUploadLayout != null) {
			mImageUploadLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * If the upload layout was not found, the resulting exception is caught and printed, and no
	 * state is shown.
	 */
	@Override
	public void onUploadStart(FileUploader.UploadRequest request, int count, int index) {
		try {
			HashMap contents = new HashMap();
			contents.put(TOTAL, count);
			contents.put(INDEX, index);
			contents.put(NUMBER, index + 1);
			contents.put(UPLOAD_STATE, UPLOAD_STATE_NORMAL);
			mImageUploadLayout.updateContents(contents);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUploadProgressChanged(FileUploader.UploadRequest request, int count,
			int index, int bytesUploaded) {
		try {
			int percent = 0;
			try {

				// Each finished file counts for an equal share of 100, plus a term for the current
				// file's bytes. For example, with count 2, index 1 and bytesUploaded 49 the result
				// is 50 + 25 = 75. A count of zero throws, and the inner catch swallows it.
				percent =  ((index * 100) / count) + ((bytesUploaded + 1) / count);
				
				 HashMap contents = new HashMap();
				 contents.put(TOTAL, count);
				 contents.put(INDEX, index);
				 contents.put(NUMBER, index + 1);
				 contents.put(PERCENT, percent);
				 if (mImageUploadLayout != null) {
					 mImageUploadLayout.updateContents(contents);
				 }

				// Runs only after the layout update; an exception here is caught by the same inner
				// block.
				mImageUploadProgressBar.setProgress(percent);

			} catch (Throwable e) {
				e.printStackTrace();
			}
		} finally {

		}
	}

	@Override
	public void onUploadSuccess(FileUploader.UploadRequest request, int count, int index) {
	}

	@Override
	public void onUploadFailure(FileUploader.UploadRequest request, int count, int index,
			ErrorCode errCode, String response) {
		int adapter_position = -1;
		try {

			HashMap contents = new HashMap();
			contents.put(TOTAL, count);
			contents.put(INDEX, index);
			contents.put(NUMBER, index + 1);
			// Marks the layout with the error state; clearing focus afterwards drops any active
			// editor focus.
			contents.put(UPLOAD_STATE, UPLOAD_STATE_ERROR);
			mImageUploadLayout.updateContents(contents);

			currentFocusClear();

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// Logged from finally, so the failure is recorded even when updating the layout
			// throws.
			LogUtil.e(TAG, "Failed to upload. total: " + count + " index: "
					+ index + " adapter position: " + adapter_position);
		}
	}

	@Override
	public void onUploadStop(FileUploader.UploadRequest request, int count, int index) {
	}

	@Override
	public void onUploadCancel(FileUploader.UploadRequest request, int count, int index) {

		// The reset happens only when a progress bar exists; without one, the layout stays visible
		// with its last values.
		if (mImageUploadProgressBar != null) {
			mImageUploadProgressBar.setProgress(0);
			HashMap contents = new HashMap();
			contents.put(PERCENT, 0);
			if (mImageUploadLayout != null) {
				mImageUploadLayout.updateContents(contents);
				mImageUploadLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onUploadStatusChanged(FileUploader.UploadRequest request, int count,
			int index) {
		try {

			HashMap contents = new HashMap();
			contents.put(TOTAL, count);
			contents.put(INDEX, index);
			contents.put(NUMBER, index + 1);
			// Unlike the other callbacks this uses applyContents, and it sets no state or percent
			// entries.
			mImageUploadLayout.applyContents(contents);

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			LogUtil.d(TAG, "Status changed. total: " + count + " index: "
					+ index);
		}

	}

	@Override
	public void onUploadFinish(ArrayList<FileUploader.UploadRequest> arrayList,
			boolean canceled) {
		// Hides the layout whether the batch finished normally or was cancelled.
		if (mImageUploadLayout != null) {
			mImageUploadLayout.setVisibility(View.GONE);
		}
	}

	public int getImageMinWidth() {
		return mImageMinWidth;
	}

	public int getImageMinHeight() {
		return mImageMinHeight;
	}

	public int getImageMaxWidth() {
		return mImageMaxWidth;
	}

	public int getImageMaxHeight() {
		return mImageMaxHeight;
	}

	public void setImageMinWidth(int imageMinWidth) {
		this.mImageMinWidth = imageMinWidth;
	}

	public void setImageMinHeight(int imageMinHeight) {
		this.mImageMinHeight = imageMinHeight;
	}

	public void setImageMaxWidth(int imageMaxWidth) {
		this.mImageMaxWidth = imageMaxWidth;
	}

	public void setImageMaxHeight(int imageMaxHeight) {
		this.mImageMaxHeight = imageMaxHeight;
	}

	private void setImages(Bitmap bm) {
	}

	public void setTotalImageCount(int count) {
		total_image_count = count;
	}

	/**
	 * CameraActivity나 AlbumActivity로부터 리턴받은 imagePath를 크기 체크하고 업로드할 File와 Bitmap를 리턴한다.
	 * 
	 * @param imageCropURI 이미지 파일 경로
	 * @return HashMap으로 File과 Bitmap를 리턴한다.
	 */
	public HashMap<String, Object> getScaledData(String imageCropURI) {

		// Returns a map with "file", "bitmap" and "resized", or null if any step throws, such as
		// an unreadable path or a failed decode.
		HashMap<String, Object> resultData = new HashMap<String, Object>();
		try {
			File result = new File(imageCropURI);

			long length = result.length();
			LogUtil.i(TAG, "Get cropped image length: " + length);

			Bitmap selectedImage = null;
			int degree = CameraUtil.getDegreesToRotate(imageCropURI);
			boolean resized = false;

			// get image width/height
			BitmapFactory.Options op = new BitmapFactory.Options();
			// First pass reads only the header to get dimensions; the stream is closed before any
			// full decode.
			op.inJustDecodeBounds = true;
			FileInputStream boundsIn = new FileInputStream(result);
			try {
				BitmapFactory.decodeStream(boundsIn, null, op);
			} finally {
				boundsIn.close();
			}
			int imageWidth = op.outWidth;
			int imageHeight = op.outHeight;
			LogUtil.i(TAG, "Origin bitmap width: " + imageWidth + " height: "
					+ imageHeight + " degree: " + degree);

			// resize
			if (imageWidth < mImageMinWidth || imageHeight < mImageMinHeight
					|| imageWidth > mImageMaxWidth
					|| imageHeight > mImageMaxHeight) {
				resized = true;
			}

			// Rotated images are also re-encoded so that the uploaded file carries the rotated
			// pixels. CameraUtil decodes with the rotation and limits, and the result is written
			// as quality-100 JPEG to a new temp file.
			if (resized || degree != 0) {
				selectedImage = CameraUtil.decodeBitmap(result, degree,
						mImageMinWidth, mImageMinHeight, mImageMaxWidth,
						mImageMaxHeight);
				Bitmap bitmap = selectedImage;

				result = CameraUtil.generateTempFile(this);
				FileOutputStream out = new FileOutputStream(result);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} finally {
					out.close();
				}

				resultData.put("resized", true);
				LogUtil.i(TAG, "Decoded and converted bitmap width: "
						+ selectedImage.getWidth() + " height: "
						+ selectedImage.getHeight());
			} else {
				// In-range, unrotated images keep their original file; only a bitmap is decoded
				// from it.
				FileInputStream in = new FileInputStream(result);
				try {
					selectedImage = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
				resultData.put("resized", false);
				LogUtil.i(TAG, "Decoded bitmap width: "
						+ selectedImage.getWidth() + " height: "
						+ selectedImage.getHeight());
			}

			resultData.put("file", result);
			resultData.put("bitmap", selectedImage);

		} catch (Throwable e) {
			LogUtil.e(TAG, "Failed to get image from path " + imageCropURI);
			resultData = null;
		}

		return resultData;
	}

	/**
	 * FileUploader API. Image Thumbnail을 세팅하는 부분
	 * 
	 * @param contents 이미지 크기와 이미지 URL 정보
	 */
	public void settingCollages(HashMap contents) {

		try {

			if (mImageUploadPhotoFrame == null) {
				Slog.e("parentView is null , You must create a parent view");
				return;
			}

			// Counts image URLs by subtracting the imageWidth and imageHeight entries. For
			// example, three URLs plus both size entries give 5 - 2 = 3.
			int collage_image_size = contents.size() - 2; // imageWidth, imageHeight 항목 제외
			HashMap<String, Object> obj_property = null;

			int imageWidth = 100;
			// imageWidth stays 100 when there are no image entries, but imageHeight is always read
			// from the map.
			if (collage_image_size > 0) {
				imageWidth = DataUtil.getInt(contents, "imageWidth");
			}
			int imageHeight = DataUtil.getInt(contents, "imageHeight");

			// Counts outside one to five match no case, so no template is created and nothing is
			// added.
			switch (collage_image_size) {
			case 1:
				obj_property = ComponentManager.getInstance()
						.getTemplateProperty(POSTING_UPLOAD_COLLAGE_IMAGE1);
				break;

			case 2:
				obj_property = ComponentManager.getInstance()
						.getTemplateProperty(POSTING_UPLOAD_COLLAGE_IMAGE2);
				break;

			case 3:
				// A landscape first size (width greater than height) picks the horizontal
				// three-image template; equal or taller sizes pick the vertical one.
				if (imageWidth > imageHeight) {
					obj_property = ComponentManager
							.getInstance()
							.getTemplateProperty(
									POSTING_UPLOAD_COLLAGE_IMAGE3_HORIZONTAL);
				} else {
					obj_property = ComponentManager.getInstance()
							.getTemplateProperty(
									POSTING_UPLOAD_COLLAGE_IMAGE3_VERTICAL);
				}

				break;

			case 4:
				obj_property = ComponentManager.getInstance()
						.getTemplateProperty(POSTING_UPLOAD_COLLAGE_IMAGE4);
				break;

			case 5:
				if (imageWidth > imageHeight) {
					obj_property = ComponentManager
							.getInstance()
							.getTemplateProperty(
									POSTING_UPLOAD_COLLAGE_IMAGE5_HORIZONTAL);
				} else {
					obj_property = ComponentManager.getInstance()
							.getTemplateProperty(
									POSTING_UPLOAD_COLLAGE_IMAGE5_VERTICAL);
				}

				break;
			}

			if (obj_property != null) {
				ComponentView photo_base = ComponentManager.getInstance()
						.createComponent(this, mImageUploadPhotoFrame,
								obj_property, null, null);

				ComponentView tmp_view = null;
				// Children photo1 to photoN are paired with entries imageUrl1 to imageUrlN. A
				// missing URL is passed as the text "null", and any cast or lookup failure ends
				// the loop in the outer catch.
				for (int i = 0; i < collage_image_size; i++) {
					String collage_frame_id = "photo" + (i + 1);
					String collage_url_name = "imageUrl" + (i + 1);
					tmp_view = photo_base
							.findChildComponentWithID(collage_frame_id);

					CImageView img_view = (CImageView) tmp_view;
					ImageLoader.load(this, img_view, "collage",
							String.valueOf(contents.get(collage_url_name)));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

}

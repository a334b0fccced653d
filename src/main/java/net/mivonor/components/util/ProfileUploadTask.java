/*
 * Uploads a profile image file as a multipart request and extracts the image URL from the JSON
 * reply. loadData sends uploadFile to getUri() through uploadByFile, which adds a "code" parameter
 * and the file, then hands the response text to parseResponse. Each failure is recorded with
 * setErrCode, the first resultList entry is stored with setData, and success means a non-empty
 * URL.
 */
package net.mivonor.components.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.mivonor.net.ErrorCode;
import net.mivonor.net.MultipartRequest;
import net.mivonor.net.NetworkException;
import net.mivonor.net.RequestException;
import net.mivonor.net.ServerException;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;

public class ProfileUploadTask extends RequestLoadTask {
	private static final String TAG = "ProfileUploadTask";
	public static final String DATA_ROOT_KEY = "resultList";
	public static final String DATA_SUCCESS_KEY = "uploadFlag";
	
	File uploadFile;
	String imageUrl;
	
	public ProfileUploadTask(Context context, String _uri, Object _caller, RequestListener l) {
		// This constructor leaves uploadFile null, so setUploadFile must be called before the task
		// runs, or loadData logs and returns false.
		this(context, _uri, _caller, l, RequestType.ACTION_LOAD, null);
	}
	
	public ProfileUploadTask(Context context, String _uri, Object _caller, RequestListener l, File file) {
		this(context, _uri, _caller, l, RequestType.ACTION_LOAD, null);
		uploadFile = file;
	}
	
	public ProfileUploadTask(Context context, String _uri, Object _caller, RequestListener l, RequestType _requestType, HashMap _option) {
		super(context, _uri, _caller, l, _requestType, _option);
	}

	/**
	 * @return the uploadFile
	 */
	public File getUploadFile() {
		return uploadFile;
	}

	/**
	 * @param uploadFile the uploadFile to set
	 */
	public void setUploadFile(File uploadFile) {
		this.uploadFile = uploadFile;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public String getDataRootKey() {
		return DATA_ROOT_KEY;
	}
	
	@Override
	public String getDataSuccessKey() {
		return DATA_SUCCESS_KEY;
	}

	@Override
	public boolean loadData(String _uri) {
		boolean success = false;
		
		Context context = getContext();
		
		if(uploadFile != null && uploadFile.exists()) {
			// The _uri argument is ignored; the target is the uri from getUri().
			imageUrl = uploadByFile(context, getUri(), uploadFile);
		} else {
			// No error code is set here, so the code keeps its earlier value.
			LogUtil.e(TAG, "Not found upload file.");
		}
		
		// uploadByFile returns null on every failure, so a null or empty URL means failure.
		if(imageUrl != null && imageUrl.length() > 0) {
			success = true;
		}
		
		return success;
	}

	public String uploadByFile(Context context, String _uri, File imageFile) {
		String result = null;
		
		try {
			
			MultipartRequest mpr = new MultipartRequest(context, _uri, null);
			
			mpr.addParameter("code", "profile");
			//파일 추가.
			mpr.addFile("uploadedfile", imageFile);
			
			//전송 결과
			String responseText = mpr.request();
			
			// parseResponse sets its own error codes; an IOException from it falls into the
			// Throwable branch as BAD_RESPONSE.
			result = parseResponse(responseText);
			
		} catch(NetworkException ne) {
			LogUtil.e(TAG, "Error on upload profile image to " + _uri, ne);
			setErrCode(ErrorCode.NOT_CONNECTED);
		} catch(ServerException se) {
			LogUtil.e(TAG, "Error on upload profile image to " + _uri, se);
			setErrCode(ErrorCode.INTERNAL_SERVER_ERROR);
		} catch(RequestException re) {
			LogUtil.e(TAG, "Error on upload profile image to " + _uri, re);
			setErrCode(ErrorCode.RESPONSE_FAILURE);
		} catch(Throwable t){
			LogUtil.e(TAG, "Error on upload profile image to " + _uri, t);
			setErrCode(ErrorCode.BAD_RESPONSE);
		}
		return result;
	}

	/**
	 * 업로드 응답에서 image url을 추출한다. 실패 시 null을 리턴.
	 * 
	 * {resultList:[{uploadFlag:'success', imgUrl:'...'}]}
	 */
	private String parseResponse(String responseText) throws IOException {
		String result = null;
		
		HashMap<String, Object> mapResponse = DataUtil.parseJSON(responseText);
		
		if(isInValidResponse(mapResponse)) {
			result = null;
			setErrCode(ErrorCode.BAD_RESPONSE);
		} else {
			// Only the first entry of the result list is read.
			ArrayList jarrResultList = (ArrayList) mapResponse.get(getDataRootKey());
			if(jarrResultList != null && jarrResultList.size() > 0) {
				HashMap<String, Object> mapResult = (HashMap<String, Object>) jarrResultList.get(0);
				setData(mapResult); //resultList[0] data -> imgUrl, uploadFlag(success, fail)
				
				// The flag is lowercased with Locale.US before comparing, so "SUCCESS" and
				// "Success" both pass.
				if("success".equals(DataUtil.getString(mapResult, getDataSuccessKey()).toLowerCase(Locale.US))) {
					// "imgUrl" takes precedence; "img_url" is read only when "imgUrl" is absent.
					if(mapResult.containsKey("imgUrl")) {
						result = (String) mapResult.get("imgUrl");
					} else if(mapResult.containsKey("img_url")) {
						result = (String) mapResult.get("img_url");
					}
					
					if(result != null && result.length() > 0) {
						setErrCode(ErrorCode.SUCCESS);
						LogUtil.d(TAG, "Success to upload profile image. imgUrl is " + result);
					} else {
						// A success flag with an empty or missing URL still returns that value,
						// and loadData then reports failure with NOT_FOUND_DATA.
						setErrCode(ErrorCode.NOT_FOUND_DATA);
					}
				} else {
					result = null;
					// The result entry stays stored as data, so the error listener can still read
					// the server's reply.
					setErrCode(ErrorCode.RECEIVED_FAILURE_MESSAGE);
				}
				
			} else {
				result = null;
				setErrCode(ErrorCode.NOT_FOUND_DATA);
			}
		}
		
		return result;
	}
	
	
}

/*
 * Downloads a URL into a file on a background thread, then runs a follow-up action on the main
 * thread through ComponentManager. doInBackground creates the parent directory, chooses an image
 * or plain download by the URL's extension, and turns each kind of failure into an ErrorCode.
 * onPostExecute runs the execute map's "complete" entry when that code is SUCCESS, and otherwise
 * its "fail" entry with a localized error message added under "errMsg".
 */
package net.mivonor.components.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.HashMap;

import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.ErrorCode;
import net.mivonor.net.HttpRequest;
import net.mivonor.net.NetworkException;
import net.mivonor.net.RequestException;
import net.mivonor.net.ServerException;
import net.mivonor.net.TimeoutException;
import net.mivonor.util.LogUtil;

public class DownloadTask extends AsyncTask<Void, Integer, ErrorCode> {
	public static String TAG = "DownloadTask";
	
	private Context context;
	private ComponentView componentView;
	private String url;
	private File file;
	//다운로드 완료("complete") 및 실패("fail") 시 실행할 작업
	private HashMap execute;
	private Object contents;

	
	public DownloadTask(Context _context, ComponentView _componentView, String _url, File _file, HashMap _execute, Object _contents) {
		this.context = _context;
		this.componentView = _componentView;
		this.url = _url;
		this.file = _file;
		this.execute = _execute;
		this.contents = _contents;
	}

	@Override
	protected ErrorCode doInBackground(Void... param) {
		ErrorCode errCode = ErrorCode.SUCCESS;
		
		HttpRequest httpRequest;
		
		try {
			// A file with no parent path leaves dir null, and the resulting exception is caught by
			// the Throwable branch as BAD_RESPONSE.
			File dir = file.getParentFile();
			if(!dir.exists()) {
				dir.mkdirs();
			}
			
			httpRequest = new HttpRequest();
			// The check ignores case, so "photo.JPG" takes the image path, but a URL ending in a
			// query string, such as "a.jpg?x=1", takes the plain file path.
			String toLowerCase = url.toLowerCase();
			//이미지 확장자를 사용하는 url은 이미지로 다운로드한다.
			if(toLowerCase.endsWith(".png") || toLowerCase.endsWith(".jpg") || toLowerCase.endsWith(".gif") || toLowerCase.endsWith(".bmp")) {
				httpRequest.downloadImage(context, url, null, file);
			} else {
				httpRequest.downloadFile(context, url, null, file);
			}
			
		} catch(TimeoutException e) {
			// Each known exception type is logged and mapped to its own code; any other throwable,
			// runtime errors included, ends as BAD_RESPONSE.
			errCode = ErrorCode.TIMEOUT;
			LogUtil.e(TAG, "Error on download from: " + url, e);
			
		} catch (NetworkException e) {
			errCode = ErrorCode.NOT_CONNECTED;
			LogUtil.e(TAG, "Error on download from: " + url, e);
			
		} catch (ServerException e) {
			errCode = ErrorCode.INTERNAL_SERVER_ERROR;
			LogUtil.e(TAG, "Error on download from: " + url, e);
			
		} catch (RequestException e) {
			errCode = ErrorCode.RESPONSE_FAILURE;
			LogUtil.e(TAG, "Error on download from: " + url, e);
			
		} catch (Throwable t) {
			errCode = ErrorCode.BAD_RESPONSE;
			LogUtil.e(TAG, "Error on download from: " + url, t);
		}

		return errCode;
	}
	
	@Override
	protected void onPostExecute(ErrorCode errCode) {
		try {
			if(errCode == ErrorCode.SUCCESS) {
				
				// With no execute map or no "complete" key, a successful download runs nothing.
				if(execute != null && execute.containsKey("complete")) {
					Object object = execute.get("complete");
					
					ComponentManager.getInstance().execute(context, componentView, object, contents);
				}
				
			} else {
				if(execute != null && execute.containsKey("fail")) {
					// Contents that are not a HashMap are replaced by an empty map, dropping them
					// for the fail action; an existing HashMap is changed in place, so the
					// caller's map also gains "errMsg".
					if(!(contents instanceof HashMap)) {
						contents = new HashMap();
					}
				
					String localizedMessage = null;
					if(context != null) {
						localizedMessage = errCode.getLocalizedMessage(context);
					} else {
						localizedMessage = errCode.getErrorMessage();
					}
						
					((HashMap) contents).put("errMsg", localizedMessage);
					
					Object object = execute.get("fail");
					
					ComponentManager.getInstance().execute(context, componentView, object, contents);
				}
				
			}
		} catch (Throwable e) {
			// Errors from the follow-up action are logged and not rethrown, since this runs on the
			// main thread.
			LogUtil.e(TAG, "Error on execute after download from: " + url, e);
		}

	}
}//end of class

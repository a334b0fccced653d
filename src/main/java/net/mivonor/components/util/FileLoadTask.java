/*
 * Loads data from a local file named by a scheme-prefixed uri, as a DataLoadTask whose boolean
 * result makes onPostExecute call either the success or the error listener method. loadData maps
 * the prefix to a base directory, reads the file with StorageUtil, and stores the data and an
 * error code for the listener.
 */
package net.mivonor.components.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

import net.mivonor.net.ErrorCode;
import net.mivonor.util.LogUtil;
import net.mivonor.util.StorageUtil;

public class FileLoadTask extends DataLoadTask {

	public static final String TAG = "FileLoadTask";
	
	public FileLoadTask(Context context, String _uri, Object _caller,
			RequestListener l) {
		this(context, _uri, _caller, l, RequestType.ACTION_LOAD, null);
	}

	public FileLoadTask(Context context, String _uri, Object _caller,
			RequestListener l, RequestType _requestType, HashMap _option) {
		super(context, _uri, _caller, l, _requestType, _option);
	}
    
	
	@Override
	public boolean loadData(String uri) {
		boolean success = false;
		
		File targetFile = null;
		Object data = null;
		
		try {
			Context context = getContext();
			
			/* local://* --> StorageUtil의 App Data 경로
			 * file://external* --> External Storage 경로
			 * file://* --> App Files 경로
			 * cache://* --> App Cache 경로
			*/
			
			if(uri.startsWith("local://")) {
				targetFile = StorageUtil.getAppDataFilePath(context, uri.replaceFirst("local://", ""));
			} else if(uri.startsWith("file://")) {
				if(uri.startsWith("file://external")) {
					targetFile = new File(Environment.getExternalStorageDirectory(), uri.replaceFirst("file://external", ""));
				} else {
					targetFile = new File(context.getFilesDir(), uri.replaceFirst("file://", ""));
				}
			} else if(uri.startsWith("cache://")) {
				targetFile = new File(context.getCacheDir(), uri.replaceFirst("cache://", ""));
			} else {
				LogUtil.e(TAG, "Not defined scheme: " + uri);
				// An unknown scheme returns false without setting a code, so the listener gets
				// NOT_DEFINED_ERROR, the initial code.
				return success;
			}
			
			data = StorageUtil.getDataFromFile(context, targetFile);

			setData(data);
			if(data == null) {
				setErrCode(ErrorCode.NOT_FOUND_DATA);
				success = false;
			} else {
				setErrCode(ErrorCode.SUCCESS);
				success = true;
			}
			
		} catch(Throwable t) {
			// On an exception success stays false and the error code keeps its previous value.
			LogUtil.e(TAG, "Error on load file " + uri, t);
		}
		
		return success;
	}

}//end of class

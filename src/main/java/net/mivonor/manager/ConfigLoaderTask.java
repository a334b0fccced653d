/*
 * Loads a configuration map on a background thread, either from a local file or asset or over
 * HTTP, and reports the result to a listener on the main thread. For HTTP URIs the last good
 * result is cached in the app's files directory. Header metadata about it is kept in the "preload"
 * SharedPreferences. Later runs first make an "info" request and reuse the cache only when the
 * stored URL, file name, size and last-modified all match. doInBackground sets mErrorCode and
 * onPostExecute reads it, so the success callback fires only when it ends as SUCCESS with a
 * non-null map.
 */
package net.mivonor.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.mivonor.components.Component;
import net.mivonor.net.ErrorCode;
import net.mivonor.net.HttpRequest;
import net.mivonor.net.RequestException;
import net.mivonor.util.DataUtil;
import net.mivonor.util.DeviceUtil;
import net.mivonor.util.FileUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.URLUtil;

public class ConfigLoaderTask extends AsyncTask<Void, Integer, HashMap> {
	public static final String TAG = "ConfigLoaderTask";
	public static final String PRELOAD_CACHE_PATH = "/preload.json";
	public static final String PREF_PRELOAD_KEY = "preload";

	ConfigLoaderTaskListener mListener;
	Context mContext;
	String mURI;
	/**
	 * Starts as NOT_DEFINED_ERROR and is overwritten in doInBackground on every path it takes;
	 * onPostExecute treats anything other than SUCCESS as failure.
	 */
	ErrorCode mErrorCode = ErrorCode.NOT_DEFINED_ERROR;

	public interface ConfigLoaderTaskListener {
		void onSuccessConfigLoad(Context context, HashMap response);

		void onFailConfigLoad(Context context, ErrorCode errorCode, String errorMsg);
	}

	public ConfigLoaderTask(Context context, String uri, ConfigLoaderTaskListener listener) {
		mContext = context;
		mURI = uri;
		mListener = listener;
	}

	/**
	 * Reads the "PRELOAD_URL" meta-data entry of this app's manifest. Any failure, including a
	 * missing meta-data bundle, is caught and yields null.
	 */
	public static String getPreloadUrl(Context context){
		String string = null;
		try {

			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			string = bundle.getString("PRELOAD_URL");
		}catch(Throwable e)
		{
			string = null;
			e.printStackTrace();

		}

		return string;
	}

	/**
	 * Deletes the cached file and the four metadata keys. With the file gone, the next HTTP load
	 * skips the cache comparison and downloads in full.
	 */
	public static void removePreload(Context context) {
		String path = getPreloadLocalPath(context);
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}

		removeDataFromPreference(context, "preload_url");
		removeDataFromPreference(context, "file_name");
		removeDataFromPreference(context, "file_size");
		removeDataFromPreference(context, "last_modified");
	}

	public static String getPreloadLocalPath(Context context) {
		String filePath = context.getFilesDir() + PRELOAD_CACHE_PATH;
		return filePath;
	}

	public static boolean existPreloadFile(Context context) {
		File file = new File(getPreloadLocalPath(context));
		return file.exists();
	}

	/**
	 * Only the presence of both top-level keys is checked, not their contents or types.
	 */
	public static boolean isValidPreload(HashMap jo) {
		return jo != null && jo.containsKey("appInfo") && jo.containsKey("appComponent");
	}

	/**
	 * A LinkedHashMap keeps insertion order, so the query string lists mode, os, osVersion and
	 * appVersion in that order. justInfo picks mode "info", used for the update check, or "data",
	 * used for the full download.
	 */
	public static HashMap<String, Object> getPreloadParameters(Context context, boolean justInfo) {
		HashMap<String, Object> preloadParams = new LinkedHashMap<String, Object>();
		preloadParams.put("mode", (justInfo) ? "info":"data");
		preloadParams.put("os", DeviceUtil.getOS());
		preloadParams.put("osVersion", DeviceUtil.getOSVersion());
		preloadParams.put("appVersion", DeviceUtil.getVersionName(context));
		return preloadParams;
	}

	/**
	 * Any URI starting with "http" (https included) gets the data-mode parameters; asset or file
	 * paths are returned unchanged, so they can still be read locally.
	 */
	public static String getPreloadURLWithParams(Context context, String uri) {
		String resultUri = uri;
		if (resultUri.startsWith("http")) {
			// Make request parameters
			HashMap<String, Object> preloadParams = getPreloadParameters(context, false);

			// modify uri
			resultUri = URLUtil.addParamsToURL(uri, preloadParams);
		}

		return resultUri;
	}

	/**
	 * Unlike the other two URL builders, this one has no "http" prefix check and always appends
	 * the status-mode parameters.
	 */
	public static String getStatusURLWithParams(Context context, String uri) {
		HashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("mode", "status");
		params.put("os", DeviceUtil.getOS());
		params.put("osVersion", DeviceUtil.getOSVersion());
		params.put("appVersion", DeviceUtil.getVersionName(context));

		return URLUtil.addParamsToURL(uri, params);
	}
	
	public static String getUpdateInfoURLWithParams(Context context, String uri) {
		String resultUri = uri;
		if (resultUri.startsWith("http")) {
			// Make request parameters
			HashMap<String, Object> preloadParams = getPreloadParameters(context, true);

			// modify uri
			resultUri = URLUtil.addParamsToURL(uri, preloadParams);
		}

		return resultUri;
	}

	/**
	 * The "localization" table is removed before the walk, so its own values are not rewritten and
	 * it does not appear in the result. If the table is empty it is left in place and nothing is
	 * replaced. The map is changed in place and also returned.
	 */
	public static HashMap localize(HashMap<String, Object> preload) {
		if (preload != null && preload.containsKey("localization")) {
			HashMap localization = DataUtil.getHashMap(preload, "localization");
			if (localization.size() > 0) {
				preload.remove("localization");
				preload = localizeMap(localization, preload);
			}
		}

		return preload;
	}

	/**
	 * Rewrites values in place through entry.setValue and recurses into nested maps and lists, so
	 * "lc:" strings at any depth are replaced. The lookup key is the string after its first
	 * Component.COMPONENT_LC_COLON_LENGTH characters. A key missing from the table puts null in
	 * its place. Only HashMap and ArrayList values are descended into.
	 */
	protected static HashMap<String, Object> localizeMap(HashMap localization, HashMap<String, Object> origin) {
		for (Map.Entry<String, Object> entry : origin.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof String) {
				String valueString = (String) value;
				if (valueString.startsWith("lc:")) {
					Object localized = localization.get(valueString.substring(Component.COMPONENT_LC_COLON_LENGTH));
					entry.setValue(localized);
				}
			} else if (value instanceof HashMap) {
				localizeMap(localization, (HashMap) value);
			} else if (value instanceof ArrayList) {
				localizeArray(localization, (ArrayList) value);
			}
		}

		return origin;
	}

	/**
	 * Mirrors localizeMap for lists. Replacing with set keeps the size fixed, so reading it once
	 * before the loop stays correct.
	 */
	protected static ArrayList localizeArray(HashMap localization, ArrayList origin) {
		int size = origin.size();
		for (int index = 0; index < size; ++index) {
			Object value = origin.get(index);
			if (value instanceof String) {
				String valueString = (String) value;
				if (valueString.startsWith("lc:")) {
					Object localized = localization.get(valueString.substring(Component.COMPONENT_LC_COLON_LENGTH));
					origin.set(index, localized);
				}
			} else if (value instanceof HashMap) {
				localizeMap(localization, (HashMap) value);
			} else if (value instanceof ArrayList) {
				localizeArray(localization, (ArrayList) value);
			}
		}
		return origin;
	}

	/**
	 * Stores only the first value of the response header with the same name as the key. If that
	 * header is absent or empty, the previously stored value is left untouched.
	 */
	protected static void putDataToPreference(Context context, String key, Map<String, List<String>> headers) {
		List<String> listValues = headers.get(key);
		if (listValues != null && listValues.size() > 0) {
			String value = listValues.get(0);
			putDataToPreference(context, key, value);
		}
	}

	/**
	 * apply() updates the in-memory preferences at once and writes to disk asynchronously, so a
	 * read right after in the same process sees the new value.
	 */
	protected static void putDataToPreference(Context context, String key, String valueString) {
		SharedPreferences sharedPref = context.getSharedPreferences("preload", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, valueString);
		editor.apply();
	}

	protected static void removeDataFromPreference(Context context, String key) {
		SharedPreferences sharedPref = context.getSharedPreferences("preload", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.remove(key);
		editor.apply();
	}

	protected static String getDataFromPreference(Context context, String key) {
		String valueString = null;
		SharedPreferences sharedPref = context.getSharedPreferences("preload", Context.MODE_PRIVATE);
		valueString = sharedPref.getString(key, null);

		return valueString;
	}

	/**
	 * Starts a fire-and-forget refresh with the application context. Non-HTTP URIs or a null
	 * context do nothing.
	 */
	protected void updatePreloadOnBackground(Context context, String uri) {
		// Do request
		if(uri != null && uri.startsWith("http") && context != null)
			new PreloadUpdateTask(context.getApplicationContext(), uri).execute();
	}

	public ConfigLoaderTaskListener getListener() {
		return mListener;
	}

	public void setListener(ConfigLoaderTaskListener listener) {
		this.mListener = listener;
	}

	/**
	 * A URI starting with "file" is read from the file system; anything else is treated as a path
	 * inside the app's assets. A null read gives NOT_FOUND_DATA, unparsable or invalid data gives
	 * BAD_RESPONSE, and the map is returned even when invalid.
	 */
	protected HashMap getPreloadFromInternalStorage() {
		HashMap joPreload = null;
		try {
			String response = null;

            if(mURI.startsWith("file")){
                response = FileUtil.readString(mURI, "UTF-8");
            }
            else {
                response = FileUtil.readString(mContext.getAssets(), mURI, "UTF-8");
            }

			if (response != null) {
				joPreload = DataUtil.parseJSON(response);
				joPreload = localize(joPreload);
				if (isValidPreload(joPreload)) {
				    mErrorCode = ErrorCode.SUCCESS;
                } else {
				    mErrorCode = ErrorCode.BAD_RESPONSE;
                }

			} else {
                mErrorCode = ErrorCode.NOT_FOUND_DATA;
            }
		} catch (Throwable e) {
			mErrorCode = ErrorCode.BAD_RESPONSE;
			e.printStackTrace();
		}
		return joPreload;
	}

	/**
	 * The HTTP path tries, in order: the cached file if the server's info matches, one download
	 * whose errors are logged and swallowed, and a second download whose errors reach the catch
	 * blocks. The finally block falls back to the cached file whenever the result is not SUCCESS.
	 */
	@Override
	protected HashMap doInBackground(Void... none) {
		HashMap joPreload = null;
		HttpRequest preloadRequest = null;

		String preloadLocalPath = getPreloadLocalPath(mContext);
		File preloadLocalFile = new File(preloadLocalPath);

		//http url 이 아닌경우 assets 에 있는 파일을 로딩한다.
		if(!mURI.startsWith("http")){
			joPreload = getPreloadFromInternalStorage();
		}
		else {

            try {
                /**
                 * 이미 다운로드한 파일이 있는지 체크한다.
                 */
                if (preloadLocalFile.exists() && preloadLocalFile.length() > 0) {
                    // Asks the server for information about the current file in "info" mode. The
                    // cookie sync matches the full download requests.
                    String uri = getUpdateInfoURLWithParams(mContext, mURI);
                    HttpRequest infoRequest = new HttpRequest();
                    infoRequest.enableCookieSync(mContext);
                    String response = infoRequest.request(mContext, uri);
                    HashMap<String, Object> joInfo = DataUtil.parseJSON(response);

                    // 서버의 업데이트 가능한 파일의 정보와 로컬 파일 정보를 비교하여 업데이트 가능한지 알아낸다.
                    String url = getDataFromPreference(mContext, "preload_url");
                    String fileName = getDataFromPreference(mContext, "file_name");
                    String fileSize = getDataFromPreference(mContext, "file_size");
                    String lastModified = getDataFromPreference(mContext, "last_modified");

                    // Every stored field must match, including the unparameterized URI, so
                    // switching mURI or clearing the preferences forces a fresh download. Stored
                    // values that were never saved are null and fail the equals check.
                    if (mURI.equals(url)
                            && DataUtil.getString(joInfo, "file_name").equals(fileName)
                            && DataUtil.getString(joInfo, "file_size").equals(fileSize)
                            && DataUtil.getString(joInfo, "last_modified").equals(lastModified)
                            ) {
                        // 서버와 데이터 정보가 같다. 즉 데이터가 변경되지 않았다.
                        // 로컬 데이터를 반환하자.
                        try {
                            joPreload = DataUtil.parseJSON(preloadLocalFile);
                            joPreload = localize(joPreload);
                        } catch (Throwable e) {
                            // 다음 URL 호출을 시도한다.
                            e.printStackTrace();
                        }

                        // Returning here still runs the finally block, but with mErrorCode at
                        // SUCCESS it does nothing.
                        if (isValidPreload(joPreload)) {
                            mErrorCode = ErrorCode.SUCCESS;
                            return joPreload;
                        }
                    }
                }

                // This first attempt is wrapped so that a failure leaves joPreload invalid and
                // lets the retry below run instead of jumping to the outer catch.
                if (!isValidPreload(joPreload)) {
                    try {
                        String preloadRequestUri = getPreloadURLWithParams(mContext, mURI);
                        preloadRequest = new HttpRequest();
                        preloadRequest.enableCookieSync(mContext);
                        joPreload = preloadRequest.requestData(mContext, preloadRequestUri);
                    } catch (Throwable e) {
                        LogUtil.e(TAG, "Fail to get preload data from " + mURI + " in first time.", e);
                    }
                }

                // The retry is not wrapped: a RequestException, IOException or other Throwable
                // here decides the error code in the catch blocks below.
                if (!isValidPreload(joPreload)) {
                    String preloadRequestUri = getPreloadURLWithParams(mContext, mURI);
                    preloadRequest = new HttpRequest();
                    preloadRequest.enableCookieSync(mContext);
                    joPreload = preloadRequest.requestData(mContext, preloadRequestUri);
                }

                // 데이터의 localize 처리를 해준다. confData 에 localization 항목이 있는 경우, confData 의 lc:xxx 로 되어있는 항목들을 localize 해준다.
                joPreload = localize(joPreload);

                // Reaching a valid map here means a download ran, so preloadRequest is non-null;
                // the cache branch above returns before this point.
                if (isValidPreload(joPreload)) {
                    mErrorCode = ErrorCode.SUCCESS;

                    // Normal
                    if (FileUtil.writeString(DataUtil.toJSONString(joPreload), preloadLocalPath, "UTF-8")) {
                        // Save response header info
                        Map<String, List<String>> headers = preloadRequest.getResponseHeaders();
                        if (headers != null) {
                            putDataToPreference(mContext, "file_name", headers);
                            putDataToPreference(mContext, "file_size", headers);
                            putDataToPreference(mContext, "last_modified", headers);
                            putDataToPreference(mContext, "preload_url", mURI);
                        }
                    }
                } else {
                    mErrorCode = ErrorCode.BAD_RESPONSE;
                }
            } catch (RequestException e) {
                LogUtil.e(TAG, "Fail to get preload data from " + mURI, e);
                mErrorCode = ErrorCode.BAD_REQUEST;
            } catch (IOException e) {
                LogUtil.e(TAG, "Invalid JSON format.", e);
                mErrorCode = ErrorCode.BAD_RESPONSE;
            } catch (Throwable e) {
                LogUtil.e(TAG, "Fail to read preload data.", e);
                mErrorCode = ErrorCode.RESPONSE_FAILURE;
            } finally {
                if (!ErrorCode.SUCCESS.equals(mErrorCode)) {
                    if (preloadLocalFile.exists()) {
                        try {
                            joPreload = DataUtil.parseJSON(preloadLocalFile);
                            joPreload = localize(joPreload);
                            if (isValidPreload(joPreload)) {
                                mErrorCode = ErrorCode.SUCCESS;

                                LogUtil.e(TAG, "Load configuration from cache.");
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

		return joPreload;
	}

	/**
	 * AsyncTask calls this instead of onPostExecute after cancellation, so the listener still gets
	 * exactly one callback, with the CANCELLED code.
	 */
	@Override
	protected void onCancelled() {
		LogUtil.e(TAG, "onCancelled");
		if (mListener != null) {
			mListener.onFailConfigLoad(mContext, ErrorCode.CANCELLED, ErrorCode.CANCELLED.getLocalizedMessage(mContext));
		}
	}

	/**
	 * A null map with a SUCCESS code is still reported as a failure. The localized message needs a
	 * context, so a null context falls back to the plain error message.
	 */
	@Override
	protected void onPostExecute(HashMap objHashMap){
		if (mErrorCode.equals(ErrorCode.SUCCESS) && objHashMap != null) {
			if (mListener != null) {
				mListener.onSuccessConfigLoad(mContext, objHashMap);
			}
		} else {
			if (mListener != null) {
                String message = (mContext != null) ? mErrorCode.getLocalizedMessage(mContext) : mErrorCode.getErrorMessage();
				mListener.onFailConfigLoad(mContext, mErrorCode, message);
			}
		}
	}

	/**
	 * Downloads the data-mode URL and, when the response is valid, overwrites the cached file with
	 * the raw response text. The preference metadata is not updated and cookie sync is not
	 * enabled. Failures are only logged, and the result is true either way.
	 */
	private static class PreloadUpdateTask extends AsyncTask<Object, Integer, Boolean> {
		Context context;
		String preloadUrl;

		public PreloadUpdateTask(Context context, String preloadUrl) {
			this.context = context;
			this.preloadUrl = preloadUrl;
		}

		@Override
		protected Boolean doInBackground(Object... none) {
			try {
				// 미리 정의된 파라미터를 더해준다.
				preloadUrl = getPreloadURLWithParams(context, preloadUrl);

				// preload 요청 객체 생성하고 결과값을 변수로 받아온다.
				HttpRequest preloadRequest = new HttpRequest();
				String response = preloadRequest.request(context, preloadUrl);
				HashMap<String, Object> joPreload = DataUtil.parseJSON(response);

				// 필수 데이터가 있는지를 확인한다.
				if (isValidPreload(joPreload)) {
					String preloadLocalStoragePath = getPreloadLocalPath(context);
					FileUtil.writeString(response, preloadLocalStoragePath, "UTF-8");
					LogUtil.i(TAG, "Success to update preload data.");
				}
			} catch (Throwable e) {
				LogUtil.e(TAG, "Fail to update preload data.", e);
			}
			return true;
		}
	}
}

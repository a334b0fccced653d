/*
 * Loads a server response for a component and reduces it to stored data, an error message and an
 * error code. Callers set the request flags, response keys and parameters through the setters
 * before `loadData` runs, because `loadData` reads those fields to configure a fresh
 * `HttpRequest`. The raw map is optionally narrowed to the value under `dataRootKey`, then checked
 * against `dataSuccessKey` and the configured error-code key to pick the final `ErrorCode`. The
 * static helpers build the request URL by filling content placeholders and appending the device
 * and app parameters from `getAppParameters`.
 */
package net.mivonor.components.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.ErrorCode;
import net.mivonor.net.HttpRequest;
import net.mivonor.net.NetworkException;
import net.mivonor.net.RequestException;
import net.mivonor.net.ServerException;
import net.mivonor.net.TimeoutException;
import net.mivonor.util.DataUtil;
import net.mivonor.util.DeviceUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.URLUtil;

public class RequestLoadTask extends DataLoadTask {

    //-- constants.
    private static final String TAG = "RequestLoadTask";

    //-- private members.
    private boolean isUrlEncoding;
    private boolean isMultipart;
    private boolean isPostMethod;
    private boolean isKeepAlive;

    /**
     * Both keys default to the values held by `ComponentManager` when the task is constructed; the
     * setters replace them for this task only and must be called before `loadData`.
     */
    private String dataRootKey = ComponentManager.getInstance().getDataRootKey();
    private String dataSuccessKey = ComponentManager.getInstance().getDataSuccessKey();
    /**
     * Stays null until set, or until `loadData` reaches a non-empty response and copies
     * `ComponentManager.getErrMsg()` into it; from then on the copied value is reused on later
     * calls.
     */
    private String errMsgKey;

    /**
     * Handed unchanged to `HttpRequest.requestData` as the request parameters; it may be null.
     */
    private Map<String, Object> parameters;

    private int tag;

    /**
     * Passes null as the parameter map, so this overload never appends app parameters to the URL.
     */
    public static String getRequestURL(Context context, String sURL, HashMap contents) {
        return getRequestURL(context, sURL, contents, null);
    }

    /**
     * A `ComponentView` is matched against its own contents; any other object is itself the match
     * source. The "javascript" prefix is tested on the unmatched `sURL`, so a URL that only
     * becomes "javascript…" after matching still gets `aprams` appended.
     */
    public static String getRequestURL(Context context, String sURL, Object object, Map<String, Object> aprams) {
        String requestURL = sURL;
        if (object instanceof ComponentView) {
            requestURL = ContentsMatcher.getMatchedString(context, (ComponentView) object, requestURL,
                    ((ComponentView) object).getContents());
        } else {
            requestURL = ContentsMatcher.getMatchedString(context, requestURL, object);
        }
        if (aprams != null && !sURL.startsWith("javascript")) {
            // ※ Do not add app Parameters if javascript: is add at head of url.
            requestURL = URLUtil.addParamsToURL(requestURL, aprams);
        }
        return requestURL;
    }

    /**
     * A `LinkedHashMap` keeps insertion order, so iterating it yields os, osVersion, deviceModel,
     * deviceId, deviceType, appVersion in that sequence.
     */
    public static LinkedHashMap getAppParameters(Context context) {
        LinkedHashMap appParams = new LinkedHashMap();
        appParams.put("os", DeviceUtil.getOS());
        appParams.put("osVersion", DeviceUtil.getOSVersion());
        appParams.put("deviceModel", DeviceUtil.getModel());
        appParams.put("deviceId", DeviceUtil.getDeviceID(context));
        appParams.put("deviceType", DeviceUtil.getDeviceType(context));
        appParams.put("appVersion", DeviceUtil.getVersionName(context));
        return appParams;
    }

    //-- getter / setter.
    public boolean isUrlEncoding() {
        return isUrlEncoding;
    }

    public void setUrlEncoding(boolean isUrlEncoding) {
        this.isUrlEncoding = isUrlEncoding;
    }

    public boolean isMultipart() {
        return isMultipart;
    }

    public void setMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
    }

    public boolean isPostMethod() {
        return isPostMethod;
    }

    public void setPostMethod(boolean isPostMethod) {
        this.isPostMethod = isPostMethod;
    }

    public boolean isKeepAlive() {
        return isKeepAlive;
    }

    public void setKeepAlive(boolean isKeepAlive) {
        this.isKeepAlive = isKeepAlive;
    }

    public String getDataRootKey() {
        return dataRootKey;
    }

    public void setDataRootKey(String dataRootKey) {
        this.dataRootKey = dataRootKey;
    }

    public String getDataSuccessKey() {
        return dataSuccessKey;
    }

    public void setDataSuccessKey(String dataSuccessKey) {
        this.dataSuccessKey = dataSuccessKey;
    }

    public String getErrMsgKey() {
        return errMsgKey;
    }

    public void setErrMsgKey(String errMsgKey) {
        this.errMsgKey = errMsgKey;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * True for a null map or one with no entries.
     */
    public static boolean isInValidResponse(HashMap data) {
        return data == null || data.size() == 0;
    }

    //-- constructors
    public RequestLoadTask(Context context, String requestURL, Object key, RequestListener listener) {
        // Uses `RequestType.ACTION_LOAD` and no request data.
        this(context, requestURL, key, listener, RequestType.ACTION_LOAD, null);
    }

    public RequestLoadTask(Context context, String requestURL, Object key, RequestListener listener, RequestType requestType, HashMap requestData) {
        super(context, requestURL, key, listener, requestType, requestData);
    }

    /**
     * Requests data from the given url and stores the result data and error code.
     *
     * @param requestURL url to load
     * @return true if the request succeeded
     */
    @Override
    public boolean loadData(String requestURL) {
        // Stays false unless the success branch is reached; every other path leaves a non-success
        // error code instead.
        boolean ret = false;
        try {
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setPostMethod(isPostMethod);
            httpRequest.setMultipart(isMultipart);
            httpRequest.setUrlEncoding(isUrlEncoding);
            httpRequest.setKeepAlive(isKeepAlive);

            Context context = getContext();
            // Cookie sync needs a context, but the context, even when null, is still passed on to
            // `requestData`.
            if (context != null) {
                httpRequest.enableCookieSync(context);
            }

            HashMap result = httpRequest.requestData(context, requestURL, parameters);
            if (result == null || result.size() == 0) {
                setErrCode(ErrorCode.BAD_RESPONSE);
            } else if (isInValidResponse(result)) {
                setErrCode(ErrorCode.NOT_FOUND_DATA);
            } else {
                // Example: with `dataRootKey` "data" and a response {"data":{"items":…}, "msg":…},
                // `resultData` becomes the inner map; an empty key or "@" keeps the whole
                // response. If the key is absent, `resultData` is null and is still stored.
                Object resultData = result;
                if (!TextUtils.isEmpty(dataRootKey) && !"@".equals(dataRootKey)) {
                    // data root key "@" means the whole response is used as result.
                    resultData = result.get(dataRootKey);
                    // 데이터가 있어야 하는데 0개인 경우 데이터 처리 시 에러가 나지 않도록 함(대부분 오류)
                    if (resultData instanceof HashMap && ((HashMap) resultData).size() == 0) {
                        // Returning here skips `setData`, so no data is stored for this call.
                        setErrCode(ErrorCode.NOT_FOUND_DATA);
                        return false;
                    }
                }

                setData(resultData);

                ComponentManager cManager = ComponentManager.getInstance();
                if (errMsgKey == null) {
                    errMsgKey = cManager.getErrMsg();
                }
                // The error message is read whenever the narrowed data is a map, even when the
                // request then counts as a success.
                if (errMsgKey != null && resultData instanceof HashMap) {
                    setErrMessage(DataUtil.getString((HashMap)resultData, errMsgKey));
                }
                // Failure is declared only when the success key is present and
                // `ContentsMatcher.isSuccessed` rejects its value; a response without that key is
                // treated as a success.
                if (!TextUtils.isEmpty(dataSuccessKey) && resultData instanceof HashMap
                        && ((HashMap) resultData).containsKey(dataSuccessKey)
                        && !ContentsMatcher.isSuccessed(DataUtil.getString((HashMap)resultData, dataSuccessKey))) {
                    String errCodeKey = cManager.getErrCode();
                    if (!TextUtils.isEmpty(errCodeKey) && ((HashMap) resultData).containsKey(errCodeKey)) {
                        String errCode = DataUtil.getString((HashMap)resultData, errCodeKey);
                        // An error code matching `getErrAuthNeeded()`, ignoring case, becomes
                        // `AUTH_NEEDED`; any other code, or a missing code key, becomes
                        // `RECEIVED_FAILURE_MESSAGE`.
                        if (errCode.equalsIgnoreCase(cManager.getErrAuthNeeded())) {
                            setErrCode(ErrorCode.AUTH_NEEDED);
                        } else {
                            setErrCode(ErrorCode.RECEIVED_FAILURE_MESSAGE);
                        }
                    } else {
                        setErrCode(ErrorCode.RECEIVED_FAILURE_MESSAGE);
                    }
                } else {
                    setErrCode(ErrorCode.SUCCESS);
                    ret = true;
                }
            }
        } catch (TimeoutException te) {
            // The catch clauses run from most specific to most general; each network exception
            // type maps to its own error code, and any other `Throwable`, including runtime errors
            // in the parsing above, ends as `BAD_RESPONSE`.
            setErrCode(ErrorCode.TIMEOUT);
            LogUtil.e(TAG, "Error on request to " + requestURL, te);
        } catch (NetworkException ne) {
            setErrCode(ErrorCode.NOT_CONNECTED);
            LogUtil.e(TAG, "Error on request to " + requestURL, ne);
        } catch (ServerException ne) {
            setErrCode(ErrorCode.INTERNAL_SERVER_ERROR);
            LogUtil.e(TAG, "Error on request to " + requestURL, ne);
        } catch (RequestException re) {
            setErrCode(ErrorCode.RESPONSE_FAILURE);
            LogUtil.e(TAG, "Error on request to " + requestURL, re);
        } catch (Throwable e) {
            setErrCode(ErrorCode.BAD_RESPONSE);
            LogUtil.e(TAG, "Error on request to " + requestURL, e);
        }

        return ret;
    }
}

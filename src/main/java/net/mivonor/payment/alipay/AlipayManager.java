/*
 * Starts an Alipay payment on a background thread and turns its answer into a follow-up URL or
 * object for the caller. pay() checks and decodes the request string, requires a return_url or
 * return_object parameter, stores the request in the shared instance and runs PayTask on a new
 * thread. That thread posts PAY_RESULT or PAY_ERROR to a per-request ResultHandler, so the late
 * callbacks run on the thread that called pay(). handleResult merges resultStatus, memo and result
 * into the request parameters and either fills a JSON-like template or appends them to the URL. A
 * repeat of the same string within three seconds, while the earlier thread still runs, is refused.
 */
package net.mivonor.payment.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.mivonor.R;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.manager.ComponentManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.DeviceUtil;
import net.mivonor.util.FileUtil;
import net.mivonor.util.LogUtil;

public class AlipayManager {
    private static final String TAG = "AlipayManager";

    /**
     * onStartPay and onCancelPay are called synchronously inside pay(), while onErrorPay and
     * shouldAlipayResultLoading arrive later through ResultHandler.
     */
    public interface AlipayListener {
        void onStartPay(final AlipayManager out, final String queryString); // 지불을 시작한다. 서브 스레드가 시작된다.

        void onErrorPay(final String message); // 지불을 시작할 수 없다.

        void onCancelPay(final String message); // 지불을 정상취소한다.

        void shouldAlipayResultLoading(final String resultCode, final Object returnObjectOrUrl); // 지불에 성공하고 실패하고 결과를 받은다.
    }

    /**
     * Message codes posted from the pay thread to ResultHandler; any other code is ignored there.
     */
    private static final int PAY_RESULT = 1;
    private static final int PAY_ERROR = -999;

    private static final String RSA_PRIVATE = "";
    private static final String RSA_PUBLIC = "";

    private static AlipayManager instance;
    private Activity mActivity;
    private AlipayListener mListener;
    private String mQueryString; // 요청자가 보낸 문자열
    private ResultHandler mHandler;
    private Thread mPayThread;
    private long mRequestTimeMillis = 0; // 요청을 시작한 시점의 시각
    private static final long IGNORE_TIME_MILLIS = 3000; // 지정한 시간이 지날때까지 Alipay를 요청할 수 없다.
    private static final String RESULTSTATUS = "resultStatus";
    private static final String RESULT = "result";
    private static final String MEMO = "memo";
    /**
     * Request parameter names naming where to go after payment; return_url is looked up first.
     */
    private static final String RETURN_URL = "return_url";
    private static final String RETURN_OBJECT = "return_object";
    /**
     * App info flag; when true, the raw result text is left out of the parameters passed on to the
     * return target.
     */
    private static final String IGNORE_ALIPAY_RESULT = "ignore_alipay_result";

    /**
     * Created on first use; its fields describe only the most recent request.
     */
    public static AlipayManager getInstance() {
        if (instance == null) instance = new AlipayManager();
        return instance;
    }

    private AlipayManager() {
    }

    public synchronized void pay(final Activity activity, final AlipayListener listener, String queryString) {
        LogUtil.v(TAG, "Try pay with queryString: " + queryString);
        final String requestQueryString = queryString;
        // A null activity is only logged, since showing a Toast needs a context.
        if (activity == null) {
            LogUtil.e(TAG, "Invalid parameters. activity: " + activity);
            return;
        } else if (listener == null) {
            LogUtil.e(TAG, "Invalid parameters. listener: " + listener);
            Toast.makeText(activity, R.string.alipay_err_invalid_request, Toast.LENGTH_LONG).show();
            return;
        } else if (queryString == null || queryString.length() == 0) {
            LogUtil.e(TAG, "Invalid parameters. queryString: " + queryString);
            Toast.makeText(activity, R.string.alipay_err_invalid_request, Toast.LENGTH_LONG).show();
            return;
        } else if (mPayThread != null && mPayThread.isAlive() && queryString.equals(mQueryString) && mRequestTimeMillis > 0 && System.currentTimeMillis() < mRequestTimeMillis + IGNORE_TIME_MILLIS) {
            LogUtil.e(TAG, "Cancel same request. queryString: " + queryString + ", old request time(ms): " + mRequestTimeMillis);
            mListener.onCancelPay(activity.getString(R.string.alipay_err_same_request));
            return;
        } else if (queryString.startsWith("%7B") || queryString.startsWith("%5B")) {
            try {
                queryString = URLDecoder.decode(queryString, "UTF-8");
            } catch (Throwable e) {
                LogUtil.e(TAG, "Error on URL decoding of querystring.", e);
            }
        } else if (!queryString.startsWith("{") && !queryString.startsWith("[") && !queryString.contains("=")) {
            try {
                queryString = URLDecoder.decode(queryString, "UTF-8");
            } catch (Throwable e) {
                LogUtil.e(TAG, "Error on URL decoding of querystring.", e);
            }
        }
        Map<String, String> mapParams = parseQueryString(queryString);
        String returnUrl = mapParams.get(RETURN_URL);
        // return_object is used only when return_url is absent; an empty return_url is not
        // replaced and fails the check below.
        if (returnUrl == null) returnUrl = mapParams.get(RETURN_OBJECT);
        if (returnUrl == null || returnUrl.length() == 0) {
            LogUtil.e(TAG, "Invalid parameters. return_url is null. queryString: " + queryString);
            Toast.makeText(activity, R.string.alipay_err_invalid_request, Toast.LENGTH_LONG).show();
            return;
        }

        // The decoded string, not the raw one, is what PayTask receives and what onStartPay
        // reports.
        final String payInfo = queryString;
        LogUtil.d(TAG, "payInfo: " + payInfo);

        mActivity = activity;
        mListener = listener;
        // The raw, undecoded string is stored so the next duplicate check compares it with an
        // equally undecoded argument.
        mQueryString = requestQueryString;
        // The Handler binds to the calling thread's Looper, so pay() must run on a thread that has
        // one, normally the UI thread.
        mHandler = new ResultHandler(activity, listener, returnUrl, mapParams);
        mRequestTimeMillis = System.currentTimeMillis();

        // The thread keeps the activity and handler of this call, so a later pay call does not
        // change where this thread reports.
        final ResultHandler handler = mHandler;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The pay call runs here, off the calling thread, and its returned string is
                    // forwarded unparsed to the handler.
                    PayTask alipay = new PayTask(activity);
                    String result = alipay.pay(payInfo);
                    LogUtil.d(TAG, "result: " + result);

                    Message msg = new Message();
                    msg.what = PAY_RESULT;
                    msg.obj = result;
                    if (handler != null) handler.sendMessage(msg);
                } catch (Throwable e) {
                    Message msg = new Message();
                    msg.what = PAY_ERROR;
                    // The listener gets the localized request-error text rather than the exception
                    // message; activity cannot be null here because pay() returned earlier on
                    // null.
                    msg.obj = (activity != null) ? activity.getString(R.string.alipay_err_request) : e.getMessage();
                    if (handler != null) handler.sendMessage(msg);

                    LogUtil.e(TAG, "Error on alipay.", e);
                } finally {
                    // Runs after either outcome, so the duplicate guard and the stored activity
                    // and listener are cleared once this request ends.
                    releaseFinishedRequest(Thread.currentThread());
                }
            }
        };

        mPayThread = new Thread(payRunnable);
        mPayThread.start();

        mListener.onStartPay(this, queryString);
    }

    private synchronized void releaseFinishedRequest(Thread thread) {
        // Clears state only if the finishing thread is still the current one, so an older thread
        // ending late does not wipe a newer request.
        if (mPayThread != thread) return;
        mPayThread = null;
        mActivity = null;
        mListener = null;
    }

    /**
     * Runs on the handler's thread; when the weakly held listener is already gone, the target is
     * still built but nothing is delivered.
     */
    private static void handleResult(Context context, AlipayListener listener, String resultObjectString, String returnUrl, Map<String, String> requestParams) {
        if (listener == null) {
            LogUtil.e(TAG, "AlipayListener is null.");
        }

        // The raw answer string is wrapped so its status, memo and result parts can be read
        // separately.
        Result resultObj = new Result(resultObjectString);
        String resultStatus = resultObj.resultStatus;

        Map<String, String> mapResult = new LinkedHashMap<String, String>();
        String memo = resultObj.memo;
        // memo and result are URL-encoded because they end up as query values; if anything here
        // throws, entries already put stay and the rest are skipped.
        try {
            mapResult.put(RESULTSTATUS, resultStatus);
            mapResult.put(MEMO, URLEncoder.encode(memo, "UTF-8"));
            HashMap appInfo = ComponentManager.getInstance().getAppInfo();
            if (appInfo != null && DataUtil.getBoolean(appInfo, IGNORE_ALIPAY_RESULT)) {
                LogUtil.e(TAG, IGNORE_ALIPAY_RESULT + ": true");
            } else {
                mapResult.put(RESULT, URLEncoder.encode(resultObj.result, "UTF-8"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // putAll runs last, so result keys overwrite request keys of the same name; the map is the
        // one parsed in pay(), changed in place.
        if (requestParams == null) requestParams = new LinkedHashMap<String, String>();
        requestParams.putAll(mapResult);

        Object loadUrl = null;
        // A return value wrapped in braces or brackets is parsed as a template and filled from the
        // merged parameters; anything else is handled as a URL.
        if ((returnUrl.startsWith("{") && returnUrl.endsWith("}")) || (returnUrl.startsWith("[") && returnUrl.endsWith("]"))) {
            Object parsedObject = DataUtil.parse(returnUrl);
            loadUrl = ContentsMatcher.getParsedProperty(context, null, parsedObject, requestParams);
        } else {
            loadUrl = getResultReturnUrl(returnUrl, requestParams);
        }
        LogUtil.v(TAG, "Should load returnUrl: " + loadUrl);

        if (listener != null) {
            listener.shouldAlipayResultLoading(resultStatus, loadUrl);
        }
    }

    /**
     * Splits on '&' and then at the first '=', so k="a=b" gives key k and value a=b; pieces with
     * no '=' or starting with '=' are dropped. A later duplicate key overwrites the value but
     * keeps the first key's position.
     */
    private static Map<String, String> parseQueryString(String queryString) {
        Map<String, String> mapParams = new LinkedHashMap<>();
        try {
            String[] arrParams = queryString.split("&");
            for (String param : arrParams) {
                int idxEqual = param.indexOf("=");
                if (idxEqual > 0 && idxEqual < param.length()) {
                    String key = param.substring(0, idxEqual);
                    String value = param.substring(idxEqual + 1);
                    if (value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length() - 1);
                    mapParams.put(key, value);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mapParams;
    }

    void test() {
        try {
            String publicKey = FileUtil.readString(mActivity.getAssets(), "publicKey.txt", "UTF-8");
            String privateKey = FileUtil.readString(mActivity.getAssets(), "privateKey.txt", "UTF-8");
            String orderInfo = FileUtil.readString(mActivity.getAssets(), "orderInfo.txt", "UTF-8");
            String sign = SignUtils.sign(orderInfo, privateKey);
            sign = URLEncoder.encode(sign, "UTF-8");

            LogUtil.e(TAG, "sign: " + sign);
            LogUtil.e(TAG, "verify ?: " + SignUtils.verify(orderInfo, sign, publicKey));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static String makePayString(Map<String, String> parameters) throws UnsupportedEncodingException, GeneralSecurityException {
        String removedSign = parameters.remove("sign");
        String removedSignType = parameters.remove("sign_type");
        LogUtil.v(TAG, "removed sign: " + removedSign);
        LogUtil.v(TAG, "removed sign type: " + removedSignType);

        String payInfo = getPayInfo(parameters);
        LogUtil.d(TAG, "payInfo: " + payInfo);
        return payInfo;
    }

    private static String getPayInfo(Map<String, String> parameters) throws UnsupportedEncodingException, GeneralSecurityException {
        // generate pay info string
        StringBuilder sbOrderInfo = new StringBuilder();
        String[] arrKeys = parameters.keySet().toArray(new String[parameters.size()]);
        int length = arrKeys.length;
        if (length > 1) {
            String key = arrKeys[0];
            String value = parameters.get(key);
            if (value.startsWith("\"") && value.endsWith("\"")) {
                sbOrderInfo.append(key).append("=").append(value);
            } else {
                sbOrderInfo.append(key).append("=\"").append(value).append("\"");
            }
            for (int i = 1; i < length; i++) {
                key = arrKeys[i];
                value = parameters.get(key);
                if (value.startsWith("\"") && value.endsWith("\"")) {
                    sbOrderInfo.append("&").append(key).append("=").append(value);
                } else {
                    sbOrderInfo.append("&").append(key).append("=\"").append(value).append("\"");
                }
            }
        }

        String orderInfo = sbOrderInfo.toString();
        String sign = SignUtils.sign(orderInfo, RSA_PRIVATE);
        try {
            LogUtil.e(TAG, "verify ?: " + SignUtils.verify(orderInfo, sign, RSA_PUBLIC));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        sign = URLEncoder.encode(sign, "UTF-8");
        LogUtil.d(TAG, "created sign: " + sign);

        String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
        return payInfo;
    }

    private static Map<String, String> parseResultString(Map<String, String> mapParams, String result) {
        try {
            String[] arrParams = result.split("&");
            for (String param : arrParams) {
                int idxEqual = param.indexOf("=");
                if (idxEqual > 0 && idxEqual < param.length()) {
                    String key = param.substring(0, idxEqual);
                    String value = param.substring(idxEqual + 1);
                    if (value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length() - 1);
                    mapParams.put(key, value);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mapParams;
    }

    private static final String CHARSET = "UTF-8";

    /**
     * Decodes once and strips one pair of surrounding quotes, then joins with '?' when the URL has
     * none, '&' when text follows its '?', and nothing when it ends in '?'. With a=1 and b=2: page
     * gives page?a=1&b=2, and page?x=1 gives page?x=1&a=1&b=2. Parameters are appended only when
     * there are at least two, and values are not encoded here.
     */
    private static String getResultReturnUrl(String returnUrl, Map<String, String> parameters) {
        // generate return url string with result parameters
        StringBuilder sbPayInfo = new StringBuilder();
        try {
            returnUrl = URLDecoder.decode(returnUrl, CHARSET);
        } catch (Throwable e) {
            LogUtil.e(TAG, "Error on URL decoding of returnUrl.", e);
        }
        if (returnUrl.startsWith("\"") && returnUrl.endsWith("\"")) returnUrl = returnUrl.substring(1, returnUrl.length() - 1);
        sbPayInfo.append(returnUrl);
        int questionIndex = returnUrl.indexOf('?');
        if (questionIndex == -1) {
            sbPayInfo.append("?");
        } else if (returnUrl.length() > questionIndex + 1) {
            sbPayInfo.append("&");
        }
        String[] arrKeys = parameters.keySet().toArray(new String[parameters.size()]);
        int length = arrKeys.length;
        if (length > 1) {
            sbPayInfo.append(arrKeys[0]).append("=").append(parameters.get(arrKeys[0]));
            for (int i = 1; i < length; i++) {
                String key = arrKeys[i];
                String value = parameters.get(key);
                sbPayInfo.append("&").append(key).append("=").append(value);
            }
        }
        return sbPayInfo.toString();
    }

    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Uses the device identifier as the application id.
     */
    public static String getAppId(Context context) {
        String appId = DeviceUtil.getDeviceID(context);
        return appId;
    }

    public static String getAppEnv(Context context) {
        // Fields are joined with '^': the platform, then the app's version name.
        String appEnv = "system=android^version=" + DeviceUtil.getVersionName(context);
        return appEnv;
    }

    /**
     * Holds the context and listener weakly so a pending message does not keep them alive;
     * returnUrl and the parameter map belong to one request, which is why each pay() builds its
     * own handler.
     */
    static class ResultHandler extends Handler {
        private final WeakReference<Context> contextReference;
        private final WeakReference<AlipayListener> listenerReference;
        private final String returnUrl;
        private final Map<String, String> requestParams;

        ResultHandler(Context context, AlipayListener listener, String returnUrl, Map<String, String> requestParams) {
            this.contextReference = new WeakReference<>(context);
            this.listenerReference = new WeakReference<>(listener);
            this.returnUrl = returnUrl;
            this.requestParams = requestParams;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_RESULT:
                    // The context may already be null here if the Activity was collected; it is
                    // passed on as is.
                    AlipayManager.handleResult(this.contextReference.get(), this.listenerReference.get(), (String) msg.obj, returnUrl, requestParams);
                    break;
                case PAY_ERROR: {
                    AlipayListener listener = this.listenerReference.get();
                    if (listener != null) listener.onErrorPay((String) msg.obj);
                    break;
                }
            }
        }
    }
}

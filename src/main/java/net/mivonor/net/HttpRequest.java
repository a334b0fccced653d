/*
 * Sends HTTP GET or POST requests through HttpURLConnection and returns the response as a string,
 * a parsed map, an image file, a plain file or a byte array. Each public request method calls
 * requestStream, which builds the URL or body from the settings and parameters, adds app headers
 * and WebView cookies, checks the status and returns a buffered body stream. The caller reads that
 * stream, then closes it, disconnects mConn and clears mContext in finally. Settings persist
 * across calls on one instance, while the connection, context and parameters last for one request.
 * With cookie sync on and a context present, cookies from a 200 response are written back to the
 * WebView cookie store.
 */
package net.mivonor.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.Nullable;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.URLUtil;

/**
 * 앱에서 서버를 이용하기 위하여 HTTP 요청을 처리하는 도구<br>
 * <ul>
 * 		<li>Cookie 동기화 사용 설정</li>
 * 		<li>Multipart 요청 설정</li>
 * 		<li>Charset 설정</li>
 * </ul>
 *
 */
public class HttpRequest {
    /**
     * Log tag passed to LogUtil and to the static cookie helpers.
     */
    public static final String TAG = "HttpRequest";

    /**
     * Size in bytes of the read buffer for string responses and error bodies, of the buffered
     * streams around them, and of the output buffer for image files.
     */
    public static final int BUFF_SIZE = 4096;
    /**
     * Used by downloadFile and downloadBytes both for the read array and for the output buffer.
     */
    public static final int BUFF_SIZE_DOWNLOAD = 8192;
    /**
     * Buffer size of the stream that writes the POST body to the connection.
     */
    public static final int BUFF_SIZE_OUTPUT = 1024;

    /**
     * CRLF separator that multipart parts need between headers, the blank line and the content.
     */
    public static final String LINE_FEED = "\r\n";

    /**
     * Connection of the request in progress; requestStream sets it and each public request method
     * disconnects and nulls it in finally, so an instance holds at most one open connection at a
     * time.
     */
    private HttpURLConnection mConn;
    /**
     * Parameters of the current request; requestStream replaces it on every call and, for POST,
     * merges the URL query string into it.
     */
    private Map<String, Object> mParams;

    /**
     * Connect timeout in milliseconds passed to setConnectTimeout; 20000 is 20 seconds.
     */
    private int mTimeoutConnection = 20000;
    /**
     * Read timeout in milliseconds; a SocketTimeoutException raised inside requestStream becomes a
     * TimeoutException.
     */
    private int mTimeoutRead = 20000;
    /**
     * Charset used to encode the POST body and multipart headers and to decode string and error
     * responses.
     */
    private String mCharset = "UTF-8";
    /**
     * Fixed at construction from the current time, so every multipart request from one instance
     * uses the same boundary.
     */
    private String mBoundary = "MivoNorBoundary" + System.currentTimeMillis();

    /**
     * On by default, but it only takes effect while mContext is non-null.
     */
    private boolean mUseCookie = true;
    private boolean mIsPostMethod = false;
    private boolean mIsMultipart = false;
    private boolean mIsUrlEncoding = false;
    /**
     * Chooses the Connection header: Keep-Alive when true, close otherwise.
     */
    private boolean mKeepAlive = false;
    /**
     * Context for headers, cookies and network checks; it lasts for one request, because every
     * public request method sets it to null when it finishes.
     */
    private Context mContext = null;

    /**
     * Headers of the last response that reached a status code; a later request that fails before
     * that point leaves the earlier headers here.
     */
    private Map<String, List<String>> mResponseHeaders = null;

    public int getTimeoutConnection() {
        return mTimeoutConnection;
    }

    public void setTimeoutConnection(int timeoutConnection) {
        this.mTimeoutConnection = timeoutConnection;
    }

    public int getTimeoutRead() {
        return mTimeoutRead;
    }

    public void setTimeoutRead(int timeoutRead) {
        this.mTimeoutRead = timeoutRead;
    }

    public String getCharset() {
        return mCharset;
    }

    public void setCharset(String charset) {
        this.mCharset = charset;
    }

    public boolean isUrlEncoding() {
        return mIsUrlEncoding;
    }

    /**
     * Applies to GET only: when true and the final URL has a query, URLUtil.encodeQuery is run on
     * it.
     */
    public void setUrlEncoding(boolean isUrlEncoding) {
        this.mIsUrlEncoding = isUrlEncoding;
    }

    public boolean isKeepAlive() {
        return mKeepAlive;
    }

    public void setKeepAlive(boolean isKeepAlive) {
        this.mKeepAlive = isKeepAlive;
    }

    public boolean isMultipart() {
        return mIsMultipart;
    }

    /**
     * Applies to POST only; a GET request ignores it.
     */
    public void setMultipart(boolean isMultipart) {
        this.mIsMultipart = isMultipart;
    }

    /**
     * Passing null keeps any context already stored; because the context is cleared after the next
     * request, later requests need this call again or a context passed to them.
     */
    public void enableCookieSync(Context context) {
        this.mUseCookie = true;
        if (context != null) {
            this.mContext = context;
        }
    }

    public boolean isPostMethod() {
        return mIsPostMethod;
    }

    /**
     * POST moves any URL query string into the body, while GET appends the parameters to the URL.
     */
    public void setPostMethod(boolean isPostMethod) {
        this.mIsPostMethod = isPostMethod;
    }

    public void disableCookieSync() {
        this.mUseCookie = false;
    }

    /**
     * Same condition requestStream checks before reading or writing WebView cookies.
     */
    public boolean availableCookieSync() {
        return this.mUseCookie && this.mContext != null;
    }

    /**
     * Null until a request has read a response code.
     */
    public Map<String, List<String>> getResponseHeaders() {
        return mResponseHeaders;
    }

    /**
     * 응답 문자열을 확인하기 위한 요청을 한다.
     *
     * @param context 컨텍스트
     * @param urlString 서버 주소
     * @return 응답 문자열
     * @throws RequestException
     */
    public String request(Context context, String urlString)
            throws RequestException {
        // Delegates with null parameters; requestStream still handles a query already present in
        // the URL.
        return this.request(context, urlString, null);
    }

    /**
     * 응답 문자열을 확인하기 위한 요청을 한다.
     *
     * @param context 컨텍스트
     * @param urlString 서버 주소
     * @param params 요청 parameters
     * @return 응답 문자열
     * @throws RequestException
     */
    public String request(Context context, String urlString,
                          Map<String, Object> params) throws RequestException {
        InputStream in = null;
        ByteArrayOutputStream buffStream = null;
        String responseData;

        try {
            in = this.requestStream(context, urlString, params);

            buffStream = new ByteArrayOutputStream(BUFF_SIZE);

            byte[] buff = new byte[BUFF_SIZE];
            int len = -1;

            while ((len = in.read(buff)) != -1) {
                buffStream.write(buff, 0, len);
            }
            // Closing and setting the variable to null here keeps finally from closing it a second
            // time; buffStream follows the same pattern.
            in.close();
            in = null;

            // Decoding once after the full read keeps a multibyte character that spans two reads
            // intact.
            responseData = new String(buffStream.toByteArray(), this.mCharset);
            buffStream.close();
            buffStream = null;
        } catch (RequestException e) {
            // Request exceptions from requestStream pass through unchanged; any other failure,
            // such as an unsupported charset, is wrapped.
            throw e;
        } catch (Throwable e) {
            throw new RequestException("Fail to get response string.", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (buffStream != null) {
                try {
                    buffStream.close();
                } catch (Exception ignored) {
                }
            }

            // Runs on success and failure alike, so the next call starts with no connection and no
            // context.
            if (this.mConn != null) {
                this.mConn.disconnect();
                this.mConn = null;
            }
            this.mContext = null;
        }

        return responseData;
    }

    /**
     * 응답 데이터를 분석하여 {@link HashMap}을 반환한다.
     *
     * @param context 컨텍스트
     * @param urlString 서버 주소
     * @return 응답 데이터에 대한 분석 결과
     * @throws RequestException
     */
    public HashMap requestData(Context context, String urlString)
            throws RequestException {
        return this.requestData(context, urlString, null);
    }

    /**
     * 응답 데이터를 분석하여 {@link HashMap}을 반환한다.
     *
     * @param context 컨텍스트
     * @param urlString 서버 주소
     * @param params 요청 parameters
     * @return 응답 데이터에 대한 분석 결과
     * @throws RequestException
     */
    public HashMap requestData(Context context, String urlString,
                               Map<String, Object> params) throws RequestException {
        InputStream in = null;
        HashMap responseData;

        try {
            in = this.requestStream(context, urlString, params);

            // Parsing is left to DataUtil, which reads straight from the buffered response stream.
            responseData = DataUtil.parseJSON(in);
        } catch (RequestException e) {
            throw e;
        } catch (Throwable e) {
            throw new RequestException("Fail to parse response data.", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }

            if (this.mConn != null) {
                this.mConn.disconnect();
                this.mConn = null;
            }
            this.mContext = null;
        }

        return responseData;
    }

    /**
     * 응답 데이터를 이미지 파일로 변환한다.
     * <p>
     *     요청 주소가 ".jpg"로 끝나면 JPEG, 그 외에는 PNG로 저장한다.
     * </p>
     *
     * @param context 컨텍스트
     * @param urlString 서버 주소
     * @param params 요청 parameters
     * @param targetFile 이미지 파일
     * @throws RequestException
     */
    public void downloadImage(Context context, String urlString,
                              Map<String, Object> params, File targetFile) throws RequestException {
        InputStream in = null;
        OutputStream out = null;
        Bitmap bitmap = null;
        try {
            in = this.requestStream(context, urlString, params);

            // The full body is decoded into memory and then re-encoded at quality 100, so the file
            // holds the recompressed image rather than the downloaded bytes.
            bitmap = BitmapFactory.decodeStream(in);
            out = new BufferedOutputStream(new FileOutputStream(targetFile),
                    BUFF_SIZE);

            // The check covers the whole lowercased URL: "a/b.JPG" gives JPEG, while "a/b.jpeg" or
            // "a/b.jpg?v=1" gives PNG.
            if (urlString.toLowerCase().endsWith(".jpg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (RequestException e) {
            throw e;
        } catch (Throwable e) {
            // The file is deleted only when the target file was opened for writing.
            if (out != null) {
                if (targetFile != null && targetFile.exists()) {
                    targetFile.delete();
                }
            }

            throw new RequestException("Fail to download image.", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            if (bitmap != null) {
                // Frees the bitmap's pixel memory whether or not the write succeeded.
                bitmap.recycle();
            }

            if (this.mConn != null) {
                this.mConn.disconnect();
                this.mConn = null;
            }
            this.mContext = null;
        }
    }

    /**
     * 응답 데이터를 목표 파일로 변환한다.
     *
     * @param context 컨텍스트
     * @param urlString 서버 주소
     * @param params 요청 parameters
     * @param targetFile 파일
     * @throws RequestException
     */
    public void downloadFile(Context context, String urlString,
                             Map<String, Object> params, File targetFile) throws RequestException {
        // Rejected before any connection is opened, so no request is sent without a target.
        if (targetFile == null) {
            throw new RequestException("Invalid download file.");
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = this.requestStream(context, urlString, params);
            // The file is created or truncated only after a 200 response stream exists.
            out = new BufferedOutputStream(new FileOutputStream(targetFile),
                    BUFF_SIZE_DOWNLOAD);

            byte[] buff = new byte[BUFF_SIZE_DOWNLOAD];
            int len = -1;

            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
        } catch (RequestException e) {
            throw e;
        } catch (Throwable e) {
            // A partial file is removed only if it was opened here; a failure before that leaves
            // an existing file as it was.
            if (out != null) {
                if (targetFile.exists()) {
                    targetFile.delete();
                }
            }

            throw new RequestException("Fail to get response data.", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }

            if (this.mConn != null) {
                this.mConn.disconnect();
                this.mConn = null;
            }
            this.mContext = null;
        }
    }

    /**
     * 응답으로 전달 받는 문자열을 {@code byte} array로 반환한다.
     *
     * @param context 컨텍스트
     * @param urlString 서버 주소
     * @return 응답 파일의 {@code byte}
     * @throws RequestException
     */
    public byte[] downloadBytes(Context context, String urlString) throws RequestException {
        InputStream in = null;
        ByteArrayOutputStream out = null;
        byte[] responseData;

        try {
            in = this.requestStream(context, urlString, null);

            // The entire body is held in memory with no size limit; the capacity only sets the
            // starting array.
            out = new ByteArrayOutputStream(BUFF_SIZE_DOWNLOAD);

            byte[] buff = new byte[BUFF_SIZE_DOWNLOAD];
            int len = -1;

            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }

            responseData = out.toByteArray();
        } catch (RequestException e) {
            throw e;
        } catch (Throwable e) {
            throw new RequestException("Fail to get response data.", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }

            if (this.mConn != null) {
                this.mConn.disconnect();
                this.mConn = null;
            }
            this.mContext = null;
        }

        return responseData;
    }

    /**
     * 서버에 접속하고 응답으로 전달 받는 데이터를 {@link InputStream}으로 반환한다.
     *
     * @param context 컨텍스트
     * @param urlString 서버 주소
     * @param params 요청 parameters
     * @return 응답 데이터의 {@link InputStream}
     * @throws RequestException
     */
    private InputStream requestStream(Context context, String urlString,
                                      Map<String, Object> params) throws RequestException {
        InputStream in;
        String bodyString = null;
        OutputStream out = null;
        // A null context keeps whatever context is already stored, such as one given to
        // enableCookieSync.
        if (context != null) {
            this.mContext = context;
        }
        // The caller's map is stored as given; for POST a new map is made only when it is null.
        this.mParams = params;

        try {
            URL url = null;
            String requestURL = urlString;

            if (this.mIsPostMethod) {
                int queryIdx = urlString.indexOf("?");
                if (queryIdx > 0) {
                    requestURL = urlString.substring(0, queryIdx);
                    String queryString = urlString.substring(queryIdx + 1);
                    if (this.mParams == null) {
                        this.mParams = new HashMap<>();
                    }
                    this.mParams = URLUtil.addParamsWithQueryString(this.mParams, queryString);
                }

                url = new URL(requestURL);

                // Release logging shows only url.getFile(), the path and query, while debug
                // logging shows the full URL.
                LogUtil.i(TAG, "Request[POST] to: " + (LogUtil.DEBUG ? requestURL : url.getFile()));
            } else {
                // Parameters are appended to the URL, and the multipart flag plays no part in GET.
                if (this.mParams != null && this.mParams.size() > 0) {
                    requestURL = URLUtil.addParamsToURL(urlString, this.mParams);
                }

                if (this.mIsUrlEncoding && requestURL.contains("?")) {
                    requestURL = URLUtil.encodeQuery(requestURL);
                }

                url = new URL(requestURL);

                LogUtil.i(TAG, "Request[GET] to: " + (LogUtil.DEBUG ? requestURL : url.getFile()));
            }

            // openConnection does not connect yet, so the timeouts and headers set below still
            // apply.
            this.mConn = (HttpURLConnection) url.openConnection();
            this.mConn.setConnectTimeout(this.mTimeoutConnection);
            this.mConn.setReadTimeout(this.mTimeoutRead);

            if (this.mContext != null) {
                // App headers from RequestHeaderManager are added only when a context is
                // available.
                RequestHeaderManager.getInstance().setAppRequestHeader(this.mContext, this.mConn);
            }

            if (this.mKeepAlive) {
                this.mConn.setRequestProperty("Connection", "Keep-Alive");
            } else {
                this.mConn.setRequestProperty("Connection", "close");
            }

            if (this.mUseCookie && this.mContext != null) {
                // Cookies are looked up for the final request URL, so for GET the URL with
                // appended parameters is the one sent to the cookie store.
                setCookieFromWebkit(TAG, this.mContext, this.mConn);
            }

            if (!this.mIsPostMethod) {
                this.mConn.setRequestMethod("GET");
            } else {
                this.mConn.setRequestMethod("POST");
                this.mConn.setDoOutput(true);

                if (this.mIsMultipart) {
                    this.mConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + this.mBoundary);
                    bodyString = this.generateMultipartBody(this.mParams);
                } else {
                    bodyString = this.generateBody(this.mParams);
                }

                // The length counts bytes in the charset, not characters: a multipart value "가" is
                // one character but three UTF-8 bytes.
                byte[] bytes = bodyString.getBytes(this.mCharset);
                int bodyLen = bytes.length;

                // Fixed-length mode sends Content-Length and streams the body instead of buffering
                // it in the connection, so exactly bodyLen bytes must be written.
                this.mConn.setFixedLengthStreamingMode(bodyLen);

                out = new BufferedOutputStream(this.mConn.getOutputStream(), BUFF_SIZE_OUTPUT);
                out.write(bytes);
                // Closing finishes the body before connect and getResponseCode.
                out.close();
                out = null;
            }

            // For POST the connection is already open from getOutputStream, and a second connect
            // call is ignored.
            this.mConn.connect();

            // Reads the status line and headers; for POST this waits for the server's reply to the
            // written body.
            int status = this.mConn.getResponseCode();

            this.mResponseHeaders = this.mConn.getHeaderFields();

            // Only 200 counts as success; any other status, including 201 or 204, ends in an
            // exception.
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    InputStream errStream = this.mConn.getErrorStream();
                    in = new BufferedInputStream(errStream != null ? errStream : new ByteArrayInputStream(new byte[0]), BUFF_SIZE);
                    ByteArrayOutputStream buffStream = new ByteArrayOutputStream(BUFF_SIZE);

                    byte[] buff = new byte[BUFF_SIZE];
                    int len;

                    while ((len = in.read(buff)) != -1) {
                        buffStream.write(buff, 0, len);
                    }
                    in.close();
                    in = null;

                    String errString = new String(buffStream.toByteArray(), this.mCharset);
                    buffStream.close();
                    buffStream = null;

                    // The error body is only logged; the exception carries the status and URL.
                    LogUtil.e(TAG, "Internal server error.\n" + errString);
                    throw new ServerException("Internal server error. http status code: " + status + " request: " + requestURL);
                }

                // For other statuses, a missing context or a connected network is treated as a
                // server error; only a context that shows no connection gives a network error.
                if (this.mContext == null || NetworkUtil.isConnected(this.mContext)) {
                    throw new ServerException("Response error. http status code: " + status + " request: " + requestURL);
                }
                throw new NetworkException("Not connected network. http status code: " + status + " request: " + requestURL);
            }

            in = this.mConn.getInputStream();

            in = new BufferedInputStream(in, BUFF_SIZE);

            // Response cookies are saved only after a 200 status, so cookies from error responses
            // are not stored.
            if (this.mUseCookie && this.mContext != null) {
                syncCookieToWebkit(TAG, this.mContext, this.mConn);
            }

            if (LogUtil.DEBUG) {
                // For POST the body is appended after '?', so debug logs show form values.
                LogUtil.d(TAG, "Response from: " + requestURL + (bodyString == null ? "" : "?" + bodyString));
            }
        } catch (SocketTimeoutException e) {
            // Covers connect and read timeouts raised before the stream is returned; timeouts
            // while a caller reads the body reach that caller's own handler.
            throw new TimeoutException("Timeout occurred.", e);
        } catch (Throwable e) {
            // Exceptions thrown above, including the server and network errors, also reach this
            // handler: request exceptions are rethrown unchanged, and others are wrapped, as a
            // network error only when a context shows no connection.
            if (e instanceof RequestException) {
                throw (RequestException) e;
            } else {
                if (this.mContext == null || NetworkUtil.isConnected(this.mContext)) {
                    throw new RequestException("Fail to request.", e);
                }
                throw new NetworkException("Not connected network.", e);
            }
        } finally {
            // Non-null only when writing the body failed, since the normal path closes and nulls
            // it.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        // The caller owns this stream and must close it and disconnect mConn.
        return in;
    }

    /**
     * 응답 데이터 타입이 {@code gzip}{@code }된 경우, 압축을 해제하는 {@link InputStream}을 적용한다.
     *
     * @param connection
     * @param inputStream
     * @return {@code gzip}{@code }된 경우, 압축을 해제하는 {@link InputStream}
     * @throws IOException
     */
    @Nullable
    private static InputStream applyDecompressionIfApplicable(
            HttpURLConnection connection,
            @Nullable InputStream inputStream) throws IOException {
        if (inputStream != null && "gzip".equals(connection.getContentEncoding())) {
            return new GZIPInputStream(inputStream);
        } else {
            return inputStream;
        }
    }

    /**
     * {@link Map}을 이용하여 {@code GET} 방식의 parameters 문자열을 반환한다.<br>
     * <p></p>
     * <b>ex.)</b> "key=value&key=value"
     *
     * @param params
     * @return {@code GET} 방식의 parameters 문자열
     */
    public static String generateParameters(Map<String, String> params) {
        // Null gives an empty string; unlike generateBody, nothing is URL-encoded here.
        if (params == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (Iterator<Map.Entry<String, String>> it = params.entrySet()
                .iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();

            // A null value still emits its key: {a=1, b=null} gives "a=1&b=" in the map's
            // iteration order.
            sb.append(key).append('=').append(value == null ? "" : value);
            if (it.hasNext()) {
                sb.append('&');
            }
        }
        return sb.toString();
    }

    /**
     * Webkit Cookie를 요청 헤더에 설정한다.<br>
     *
     * @param context 컨텍스트
     * @param conn {@link URLConnection}
     */
    public static void setCookieFromWebkit(String tag, Context context, URLConnection conn) {
        try {
            // Before Lollipop the CookieSyncManager must be created before CookieManager is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(context);
            }

            CookieManager cookieManager = CookieManager.getInstance();
            String url = conn.getURL().toString();

            // Cookies are looked up for the exact request URL; a null result leaves the Cookie
            // header unset.
            String cookieTemp = cookieManager.getCookie(url);
            if (cookieTemp != null) {
                conn.setRequestProperty("Cookie", cookieTemp);

                if (LogUtil.DEBUG) {
                    LogUtil.v(tag, "Cookie: " + cookieTemp);
                }
            }
        } catch (Throwable e) {
            // Cookie failures are only logged, so the request still goes ahead without cookies.
            LogUtil.w(tag, "Fail to set cookie from Webkit.", e);
        }
    }

    /**
     * 요청 응답의 쿠키를 Webkit Cookie에 동기화한다.<br>
     *
     * @param context 컨텍스트
     * @param conn {@link URLConnection}
     */
    public static void syncCookieToWebkit(String tag, Context context, URLConnection conn) {
        try {
            Map<String, List<String>> headerFields = conn.getHeaderFields();

            if (headerFields != null) {
                List<String> cookieList = headerFields.get("Set-Cookie");

                if (cookieList != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        CookieSyncManager.createInstance(context);
                    }

                    CookieManager cookieManager = CookieManager.getInstance();
                    // Turns on cookie acceptance for the app-wide WebView cookie store before
                    // storing.
                    cookieManager.setAcceptCookie(true);

                    String url = conn.getURL().toString();
                    for (String cookieTemp: cookieList) {
                        if (LogUtil.DEBUG) {
                            LogUtil.v(tag, "Set-Cookie: " + cookieTemp + " for " + url);
                        }
                        // Each Set-Cookie value is stored separately under the request URL.
                        cookieManager.setCookie(url, cookieTemp);
                    }

                    // Writes stored cookies to persistent storage so WebViews and later requests
                    // see them: sync before Lollipop, flush from Lollipop on.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        CookieSyncManager.getInstance().sync();
                    } else {
                        cookieManager.flush();
                    }
                }
            }
        } catch (Throwable e) {
            LogUtil.w(tag, "Fail to sync cookie to Webkit.", e);
        }
    }

    /**
     * POST용 body String을 생성한다.
     *
     * @param params
     * @return POST 방식의 body 문자열
     * @throws UnsupportedEncodingException
     */
    protected String generateBody(Map<String, Object> params)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        String key;
        Object value;

        // Null parameters give an empty body, sent with Content-Length 0.
        if (params != null) {
            for (Iterator<Map.Entry<String, Object>> it = params.entrySet()
                    .iterator(); it.hasNext(); ) {
                Map.Entry<String, Object> entry = it.next();
                key = entry.getKey();
                value = entry.getValue();
                // Keys and values are URL-encoded in the request charset. For example,
                // {a=1 & 2, b=null} gives "a=1+%26+2&b=" in the map's iteration order.
                sb.append(URLEncoder.encode(key, this.mCharset));
                sb.append('=');
                if (value != null) {
                    sb.append(URLEncoder.encode(value.toString(), this.mCharset));
                }
                if (it.hasNext()) {
                    sb.append('&');
                }
            }
        }
        return sb.toString();
    }

    /**
     * Multipart POST 요청을 위한 parameters 문자열을 생성한다
     *
     * @param params
     * @return Multipart POST 방식의 body 문자열
     * @throws UnsupportedEncodingException
     */
    protected String generateMultipartBody(Map<String, Object> params)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        String key;
        Object value;

        // Null parameters give an empty body with no closing boundary, while an empty map gives
        // only the closing line.
        if (params != null) {
            for (Iterator<Map.Entry<String, Object>> it = params.entrySet()
                    .iterator(); it.hasNext(); ) {
                Map.Entry<String, Object> entry = it.next();
                key = entry.getKey();
                value = entry.getValue();
                // Values go in as plain text through toString, without URL-encoding; the charset
                // is only named in each part's header.
                sb.append(this.getFormFieldString(key, value));
            }
            // The closing boundary follows all parts.
            sb.append(getMultipartEndString());
        }
        return sb.toString();
    }

    protected String getFormFieldString(String name, Object value)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // For name x, value 5, boundary B and UTF-8 a part reads "--B\r\nContent-Disposition:
        // form-data; name=\"x\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n5\r\n".
        sb.append("--").append(this.mBoundary).append(LINE_FEED);
        sb.append("Content-Disposition: form-data; name=\"").append(name)
                .append("\"").append(LINE_FEED);
        sb.append("Content-Type: text/plain; charset=").append(this.mCharset).append(LINE_FEED);
        sb.append(LINE_FEED);
        sb.append(value != null ? value.toString() : "");
        sb.append(LINE_FEED);
        return sb.toString();
    }

    protected String getMultipartEndString() {
        StringBuilder sb = new StringBuilder();
        // Two hyphens after the boundary mark the last delimiter, giving "--B--\r\n".
        sb.append("--").append(this.mBoundary).append("--");
        sb.append(LINE_FEED);
        return sb.toString();
    }
}

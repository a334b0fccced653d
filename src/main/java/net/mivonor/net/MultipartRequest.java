/*
 * Uploads form fields and files to a URL as one multipart/form-data POST on the calling thread,
 * and reports progress and the outcome to an optional listener. Callers add parameters and files,
 * then call request(), which encodes every part up front so the exact body length is known. It
 * then streams the parts, waits for and reads the response, and always ends in finish(), which
 * releases the connection and fires the terminal callbacks. Progress is byte-based during the
 * upload; while waiting for the server a timer raises it by one point per tick. A cancel flag set
 * from another thread is checked between writes.
 */
package net.mivonor.net;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.mivonor.util.LogUtil;

/**
 * This utility class provides an abstraction layer for sending multipart/form-data and files.
 */
public class MultipartRequest {
	private static final String TAG = "MultipartRequest";
	/**
	 * Period in milliseconds between the simulated progress ticks that run while the response is
	 * awaited.
	 */
	private static final int PROGRESS_TIMER_PERIOD = 300;
	private static final String LINE_FEED = "\r\n";

	public static enum Status {
		PENDING, RUNNING, SUCCESS, FAILED, CANCELED
	}

	/**
	 * Chunk size in bytes for reading upload files and the response body.
	 */
	public static final int BUFF_SIZE = 1024 * 4;
	public static final int BUFF_SIZE_OUTPUT = 1024 * 4;


	/**
	 * Encodes every part header and text value, decodes the response, and is also sent in
	 * Accept-Charset and in each text part's Content-Type.
	 */
	private String mCharset = "UTF-8";
	private HttpURLConnection mConn;
	private OutputStream mOutputStream;
	private String mBoundary;
	private String mRequestURL;
	private Map<String, String> mParams;
	private Map<String, File> mFiles;
	private MultipartRequestListener mListener;
	private Object mUserContext;
	/**
	 * Denominator for the percent: the body length plus the extra share reserved for the response
	 * phase.
	 */
	private long mProgressLength;
	private long mTransferredLength;
	private int mPercent;
	private Timer mTimer;
	private Context mContext;
	/**
	 * Polled between writes, between file chunks and around the response; request() resets it to
	 * false, so a cancel before request() has no effect.
	 */
	private boolean mCancelled;
	/**
	 * Extra fraction of the body length counted as progress for the response phase, so upload
	 * bytes alone cannot reach 100 percent.
	 */
	private float mReceiverProgressRatio = 0.2f;

	private ByteArrayOutputStream mBuffStream;
	private InputStream mInputStream;
	private int mTimeoutConnection = 20000;
	private int mTimeoutRead = 40000;
	private Status mStatus = Status.PENDING;
	/**
	 * Set just before a failure is thrown so that finish() can hand it to onFailed.
	 */
	private ErrorCode mErrorCode = ErrorCode.NOT_DEFINED_ERROR;

	public interface MultipartRequestListener {
		public void onStart(Object userContext);

		public void onProgressChanged(Object userContext, int progress);

		public void onSuccess(Object userContext, String response);

		public void onFailed(Object userContext, ErrorCode errorCode);

		public void onCancelled(Object userContext);

		public void onFinished(Object userContext);
	}


	/**
	 * One simulated progress step: adds one point, capped at 100, and reports it unless cancelled;
	 * receive() runs it through a fresh wrapper task each time because a TimerTask can be
	 * scheduled only once.
	 */
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (mPercent < 100) {
				mPercent++;
			}
			if (mListener != null && !mCancelled) {
				mListener.onProgressChanged(mUserContext, mPercent);
				if (LogUtil.DEBUG)
					LogUtil.v(TAG, "Progress is changed. percent: " + mPercent);
			}
		}
	};

	/**
	 * Constructor if MultipartRequest
	 *
	 * @param requestURL the URL to sending data
	 * @param context
	 * @param listener   The listener to receive result
	 */
	public MultipartRequest(Context context, String requestURL, MultipartRequestListener listener) {
		this(context, requestURL, listener, null);
	}

	/**
	 * Constructor if MultipartRequest
	 *
	 * @param requestURL the URL to sending data
	 * @param listener   The listener to receive result
	 */
	public MultipartRequest(Context context, String requestURL, MultipartRequestListener listener, Object userContext) {
		// creates a unique boundary based on time stamp
		mContext = context;
		mListener = listener;
		mRequestURL = requestURL;
		mUserContext = userContext;
		mParams = new HashMap<String, String>();
		mFiles = new HashMap<String, File>();
		// The boundary is the prefix plus the current milliseconds, so two requests built in the
		// same millisecond share one.
		mBoundary = "MivoNorBoundary" + System.currentTimeMillis();
		mProgressLength = 0;
		mTransferredLength = 0;
		mPercent = 0;
		mTimer = new Timer();
	}

	public Object getUserContext() {
		return mUserContext;
	}

	public void setUserContext(Object userContext) {
		mUserContext = userContext;
	}

	/**
	 * Only sets the flag; blocking I/O is not interrupted, so the cancel takes effect at the next
	 * check in request(), flushFilePart or receive().
	 */
	public void cancel() {
		mCancelled = true;
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	public boolean isRunning() {
		return mStatus == Status.RUNNING;
	}

	public Status getStatus() {
		return mStatus;
	}


	/**
	 * @return the listener
	 */
	public MultipartRequestListener getListener() {
		return mListener;
	}

	/**
	 * @param listener the listener to set
	 */
	public void setListener(MultipartRequestListener listener) {
		this.mListener = listener;
	}

	/**
	 * @return the charset
	 */
	public String getCharset() {
		return mCharset;
	}

	/**
	 * @param charset the charset to set
	 */
	public void setCharset(String charset) {
		this.mCharset = charset;
	}


	public int getTimeoutConnection() {
		return mTimeoutConnection;
	}

	public void setTimeoutConnection(int mTimeoutConnection) {
		this.mTimeoutConnection = mTimeoutConnection;
	}

	public int getTimeoutRead() {
		return mTimeoutRead;
	}

	public void setTimeoutRead(int mTimeoutRead) {
		this.mTimeoutRead = mTimeoutRead;
	}

	public float getReceiverProgressRatio() {
		return mReceiverProgressRatio;
	}

	public void setReceiverProgressRatio(float receiverProgressRatioPercent) {
		this.mReceiverProgressRatio = receiverProgressRatioPercent;
	}

	/**
	 * Add a form field to the request
	 *
	 * @param name  field name
	 * @param value field value
	 */
	public void addParameter(String name, String value) {
		// Parts are fixed while a request runs, since request() has already measured them.
		if (mStatus == Status.RUNNING) {
			LogUtil.e(TAG, "Can't add parameter on running.");
			return;
		}
		if (name == null) {
			LogUtil.e(TAG, "Ignore null parameter name");
			return;
		}
		// A null value is sent as an empty field; reusing a name replaces the earlier value.
		if (value == null) {
			value = "";
		}
		mParams.put(name, value);
	}

	/**
	 * Adds a upload file section to the request
	 *
	 * @param fieldName name attribute in <input type="file" name="..." />
	 * @param uploadFile a File to be uploaded
	 */
	public void addFile(String fieldName, File uploadFile) {
		if (mStatus == Status.RUNNING) {
			LogUtil.e(TAG, "Can't add file on running.");
			return;
		}
		if (fieldName == null || uploadFile == null) {
			LogUtil.e(TAG, "Ignore null file or fieldName");
			return;
		}

		// One file per field name; adding the same name again replaces the earlier file.
		mFiles.put(fieldName, uploadFile);
	}

	protected void finish(String response) {
		// Stopped first so that no simulated progress tick fires after the terminal callbacks
		// below.
		mTimer.cancel();

		if (mOutputStream != null) {
			try {
				mOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mOutputStream = null;
			}
		}
		if (mInputStream != null) {
			try {
				mInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mInputStream = null;
			}
		}
		if (mBuffStream != null) {
			try {
				mBuffStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mBuffStream = null;
			}
		}
		if (mConn != null) {
			mConn.disconnect();
		}

		// A cancel wins over a success: if the flag was set at any point, onCancelled is called
		// even when status already reads SUCCESS.
		if (mCancelled) {
			mStatus = Status.CANCELED;
			if (mListener != null) {
				mListener.onCancelled(mUserContext);
			}
		} else if (mStatus == Status.SUCCESS) {
			if (mListener != null) {
				mListener.onSuccess(mUserContext, response);
			}
		} else {
			if (mListener != null) {
				mListener.onFailed(mUserContext, mErrorCode);
			}
		}

		// Runs after whichever of onCancelled, onSuccess or onFailed was called.
		if (mListener != null) {
			mListener.onFinished(mUserContext);
		}
	}

	/**
	 * Completes the request and receives response from the server.
	 * @throws RequestException
	 * @return the response as a String in case the server returned
	 *         status OK, otherwise an exception is thrown.
	 */
	public String request() throws RequestException {
		if (mStatus == Status.RUNNING) {
			LogUtil.e(TAG, "Can't request on running.");
			return null;
		}
		mStatus = Status.RUNNING;
		// A cancelled Timer cannot schedule again, so each run gets a new one.
		mTimer.cancel();
		mTimer = new Timer();
		String response = null;
		long multipartLength = 0;
		mProgressLength = 0;
		mTransferredLength = 0;
		mPercent = 0;
		mCancelled = false;

		long st = System.nanoTime();
		try {
			URL url = new URL(mRequestURL);
			if (LogUtil.DEBUG) {
				LogUtil.i(TAG, "Request[Multipart] to: " + mRequestURL);
			} else {
				LogUtil.i(TAG, "Request[Multipart] to: " + url.getFile());
			}
			mConn = (HttpURLConnection) url.openConnection();
			mConn.setConnectTimeout(mTimeoutConnection);
			mConn.setReadTimeout(mTimeoutRead);
			mConn.setDoOutput(true);    // indicates POST method
			mConn.setDoInput(true);
			mConn.setRequestProperty("Accept-Charset", mCharset);
			mConn.setRequestProperty("Content-Type","multipart/form-data; boundary=" + mBoundary);

			if (mListener != null) {
				mListener.onStart(mUserContext);
			}

			// All parts are encoded before anything is written, because the fixed-length streaming
			// mode below needs the total size first.
			ArrayList<byte[]> fields = new ArrayList<byte[]>(mParams.size());
			ArrayList<byte[]> filePartStarts = new ArrayList<byte[]>(mParams.size());
			ArrayList<File> files = new ArrayList<File>(mParams.size());
			byte[] filePartEndBytes = getFilePartEndString().getBytes(mCharset);
			byte[] multipartEndBytes = getMultipartEndString().getBytes(mCharset);

			Set<Map.Entry<String,String>> paramSet = mParams.entrySet();
			for (Map.Entry<String,String> entry : paramSet) {
				String name = entry.getKey();
				String value = entry.getValue();
				byte[] fieldBytes = getFormFieldString(name, value).getBytes(mCharset);
				fields.add(fieldBytes);
				multipartLength += fieldBytes.length;
			}
			Set<Map.Entry<String,File>> fileSet = mFiles.entrySet();
			// filePartStarts and files are appended in the same iteration, so index i pairs a
			// header with its file in the write loop.
			for (Map.Entry<String,File> entry : fileSet) {
				String fieldName = entry.getKey();
				File uploadFile = entry.getValue();
				byte[] filePartStartBytes = getFilePartStartString(fieldName, uploadFile).getBytes(mCharset);
				filePartStarts.add(filePartStartBytes);
				files.add(uploadFile);
				multipartLength += filePartStartBytes.length;
				multipartLength += uploadFile.length();
				multipartLength += filePartEndBytes.length;
			}
			multipartLength += multipartEndBytes.length;
			// Example: a 1000-byte body with ratio 0.2 gives 1200, so a finished upload reports
			// 1000*100/1200 = 83 percent, and the timer fills the rest.
			mProgressLength = Math.abs((int) (multipartLength * mReceiverProgressRatio)) + multipartLength;

			// The declared length is summed from the same byte arrays that are written below, so
			// the two stay equal as long as both are changed together.
			mConn.setFixedLengthStreamingMode((int) multipartLength);

			if (mContext != null) {
				// Headers and cookies are applied before getOutputStream(), because request
				// properties cannot be set once the connection is open.
				RequestHeaderManager.getInstance().setAppRequestHeader(mContext, mConn);
			}
			if (mContext != null) {
				HttpRequest.setCookieFromWebkit(TAG, mContext, mConn);
			}

			mOutputStream = new BufferedOutputStream(mConn.getOutputStream(), BUFF_SIZE_OUTPUT);

			int length = fields.size();
			for (int i = 0;i < length;i++) {
				// Checked once per part, so a cancel stops the loop before the next part is
				// written.
				if (!mCancelled) {
					flushFormField(fields.get(i));
				}
			}
			length = files.size();
			for (int i = 0;i < length;i++) {
				if (!mCancelled) {
					flushFilePart(files.get(i), filePartStarts.get(i), filePartEndBytes);
				}
			}
			if (!mCancelled) {
				flushMultipartEnd(multipartEndBytes);
			}
			// The response is read only if the closing boundary was written without a cancel.
			if (!mCancelled) {
				response = receive();
			}
			if (mContext != null && !mCancelled) {
				HttpRequest.syncCookieToWebkit(TAG, mContext, mConn);
			}
			if (!mCancelled) {
				mStatus = Status.SUCCESS;
			} else {
				mStatus = Status.CANCELED;
			}
		} catch (SocketTimeoutException e) {
			mStatus = Status.FAILED;
			mErrorCode = ErrorCode.TIMEOUT;
			throw new TimeoutException("Timeout occurred.", e);
		} catch (Throwable t) {
			mStatus = Status.FAILED;
			if (t instanceof RequestException) {
				throw (RequestException)t;
			} else if (mContext != null && !NetworkUtil.isConnected(mContext)) {
				mErrorCode = ErrorCode.NOT_CONNECTED;
				throw new NetworkException("Not connected network."+t.getMessage(), t);
			} else {
				mErrorCode = ErrorCode.RESPONSE_FAILURE;
				throw new RequestException("Failed to request."+t.getMessage(), t);
			}
		} finally {
			// Runs before any exception leaves this method, so listener callbacks fire before the
			// caller sees the exception.
			finish(response);

			long et = System.nanoTime();
			LogUtil.i(TAG, String.format("%s finished in %d ms.%n", mRequestURL, (et - st)/1000000L));
		}

		return response;
	}

	private void notifyTransfered(long transfered) {
		mTransferredLength += transfered;
		// Integer percent of weighted progress, e.g. 600 of 1200 bytes gives 50; a zero
		// denominator reports 0.
		mPercent = mProgressLength != 0 ?
				(int) ((mTransferredLength * 100) / mProgressLength) : 0;

		if (mListener != null && !mCancelled) {
			mListener.onProgressChanged(mUserContext, mPercent);
			if (LogUtil.DEBUG)
				LogUtil.v(TAG, "Progress is changed. percent: " + mPercent);
		}
	}

	/**
	 * A text part: boundary line, disposition with the field name, a text content type in
	 * mCharset, a blank line, then the value and CRLF.
	 */
	private String getFormFieldString(String name, String value) {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(mBoundary).append(LINE_FEED);
		sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
		sb.append("Content-Type: text/plain; charset=").append(mCharset).append(LINE_FEED);
		sb.append(LINE_FEED);
		sb.append(value).append(LINE_FEED);
		return sb.toString();
	}

	private String getFilePartStartString(String fieldName, File uploadFile) {
		String fileName = uploadFile.getName();
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(mBoundary).append(LINE_FEED);
		sb.append("Content-Disposition: form-data; name=\"").append(fieldName)
				.append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
		// Guessed from the file name's extension; when no type is known the part is sent as
		// application/octet-stream.
		String contentType = URLConnection.guessContentTypeFromName(fileName);
		sb.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream").append(LINE_FEED);
		sb.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
		sb.append(LINE_FEED);
		return sb.toString();
	}
	/**
	 * CRLF that ends a file's bytes, before the next boundary.
	 */
	private String getFilePartEndString() {
		return LINE_FEED;
	}

	/**
	 * The closing delimiter: the boundary wrapped in double dashes, then CRLF.
	 */
	private String getMultipartEndString() {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(mBoundary).append("--").append(LINE_FEED);
		return sb.toString();
	}

	/**
	 * Adds a form field to the request
	 *
	 * @param name  field name
	 * @param value field value
	 */
	private void flushFormField(String name, String value) throws IOException {
		byte[] charBuffer = getFormFieldString(name, value).getBytes(mCharset);
		flushFormField(charBuffer);
	}

	private void flushFormField(byte[] bytes) throws IOException {
		mOutputStream.write(bytes);
		notifyTransfered(bytes.length);
	}

	/**
	 * Adds a upload file section to the request
	 *
	 * @param fieldName name attribute in <input type="file" name="..." />
	 * @param uploadFile a File to be uploaded
	 * @throws java.io.IOException
	 */
	private void flushFilePart(String fieldName, File uploadFile) throws IOException {
		byte[] startBytes = getFilePartStartString(fieldName, uploadFile).getBytes(mCharset);
		byte[] endBytes = getFilePartEndString().getBytes(mCharset);
		flushFilePart(uploadFile, startBytes, endBytes);
	}

	/**
	 * Writes the part header, streams the file in BUFF_SIZE chunks and then the CRLF terminator,
	 * reporting progress after each write.
	 */
	private void flushFilePart(File uploadFile, byte[] startBytes, byte[] endBytes) throws IOException {
		mOutputStream.write(startBytes);
		notifyTransfered(startBytes.length);

		BufferedInputStream fileInputStream = new BufferedInputStream(new FileInputStream(uploadFile), BUFF_SIZE);
		try {
			byte[] buff = new byte[BUFF_SIZE];
			int nRead;
			while ((nRead = fileInputStream.read(buff)) != -1) {
				// Returns mid-file without the terminator, leaving the body shorter than declared;
				// request() then skips the response.
				if (mCancelled) {
					// cancelled: stop without writing the part end
					return;
				}
				mOutputStream.write(buff, 0, nRead);
				notifyTransfered(nRead);
			}
		} finally {
			fileInputStream.close();
		}

		mOutputStream.write(endBytes);
		notifyTransfered(endBytes.length);

		LogUtil.d("MultipartRequest", "Flushed file " + uploadFile.getName());
	}

	/**
	 * Writes the closing boundary and closes the request output stream.
	 * @throws java.io.IOException
	 */
	private void flushMultipartEnd() throws IOException {
		byte[] charBuffer = getMultipartEndString().getBytes(mCharset);
		flushMultipartEnd(charBuffer);
	}

	/**
	 * Closing here finishes the request body; the field is nulled so finish() does not close it
	 * again.
	 */
	private void flushMultipartEnd(byte[] bytes) throws IOException {
		mOutputStream.write(bytes);
		mOutputStream.close();
		mOutputStream = null;
		notifyTransfered(bytes.length);
	}

	/**
	 * Completes the request and receives response from the server.
	 *
	 * @return the response as a String in case the server returned
	 *         status OK, otherwise an exception is thrown.
	 * @throws Exception
	 */
	private String receive() throws Exception {
		String response = null;

		//request flush 되고
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mTimerTask.run();
			}
		}, 0, PROGRESS_TIMER_PERIOD);//receiving 동안 반복 호출

		LogUtil.i(TAG, "Multipart request flushed to : " + mConn.getURL().getFile());

		// checks server's status code first
		int status = mConn.getResponseCode();//block wait
		// If cancelled while waiting, the status is ignored and null is returned with no body
		// read.
		if (!mCancelled) {
			if (status == HttpURLConnection.HTTP_OK) {
				mInputStream = new BufferedInputStream(mConn.getInputStream(), BUFF_SIZE);
				mBuffStream = new ByteArrayOutputStream(BUFF_SIZE);
				byte[] buf = new byte[BUFF_SIZE];
				int read;
				while ((read = mInputStream.read(buf)) != -1) {
					mBuffStream.write(buf, 0, read);
				}
				mInputStream.close();
				mInputStream = null;

				response = new String(mBuffStream.toByteArray(), mCharset);
				mBuffStream.close();
				mBuffStream = null;

				if (LogUtil.DEBUG) {
					LogUtil.i(TAG, "Success get response from : " + mConn.getURL().getFile() + " response: " + response);
				} else {
					LogUtil.i(TAG, "Success get response from : " + mConn.getURL().getFile());
				}
			} else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
				mErrorCode = ErrorCode.INTERNAL_SERVER_ERROR;
				InputStream errStream = mConn.getErrorStream();
				// A missing error stream is replaced by an empty one, so the read loop below works
				// either way.
				mInputStream = new BufferedInputStream(errStream != null ? errStream : new ByteArrayInputStream(new byte[0]), BUFF_SIZE);
				mBuffStream = new ByteArrayOutputStream(BUFF_SIZE);
				byte[] buf = new byte[BUFF_SIZE];
				int read;
				while ((read = mInputStream.read(buf)) != -1) {
					mBuffStream.write(buf, 0, read);
				}
				mInputStream.close();
				mInputStream = null;

				String errString = new String(mBuffStream.toByteArray(), mCharset);
				mBuffStream.close();
				mBuffStream = null;
				LogUtil.e(TAG, "Internal server error.\n"+errString);

				throw new ServerException(
						"Internal server error. http status code: " + status + " request: " + mRequestURL);
			} else if (status == HttpURLConnection.HTTP_UNAVAILABLE) {
				mErrorCode = ErrorCode.INTERNAL_SERVER_ERROR;
				throw new ServerException(
						"Unavailable server. http status code: " + status + " request: " + mRequestURL);
			} else if (status == HttpURLConnection.HTTP_NOT_FOUND) {
				mErrorCode = ErrorCode.BAD_REQUEST;
				throw new RequestException(
						"Not found request page. http status code: " + status + " request: " + mRequestURL);
			} else {
				// Any other status is NOT_CONNECTED if a context reports no network, otherwise
				// BAD_RESPONSE.
				if (mContext != null) {
					if (!NetworkUtil.isConnected(mContext)) {
						mErrorCode = ErrorCode.NOT_CONNECTED;
						throw new NetworkException(
								"Not connected network. http status code: " + status + " request: " + mRequestURL);
					} else {
						mErrorCode = ErrorCode.BAD_RESPONSE;
						throw new ServerException(
								"Response error. http status code: " + status + " request: " + mRequestURL);
					}
				} else {
					mErrorCode = ErrorCode.BAD_RESPONSE;
					throw new ServerException(
							"Response error. http status code: " + status + " request: " + mRequestURL);
				}
			}
		}

		return response;
	}

	/**
	 * Takes the first "charset=" parameter of the response Content-Type after removing spaces,
	 * e.g. "text/plain; charset=ISO-8859-1" gives ISO-8859-1; otherwise it falls back to mCharset.
	 */
	private String getResponseCharset() {
		String charset = mCharset;
		String content = mConn.getHeaderField("Content-Type");
		if (content != null) {
			String params[] = content.replace(" ", "").split(";");
			for (String param : params) {
				if (param.startsWith("charset=")) {
					String[] pair = param.split("=", 2);
					if (pair.length == 2) {
						charset = pair[1];
						break;
					}
				}
			}
		}
		return charset;
	}

}

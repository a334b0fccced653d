/*
 * Uploads files one at a time from a bounded queue, running each upload as a multipart request on
 * its own thread and relaying the request callbacks to the main thread through a Handler.
 * uploadFile adds an UploadRequest to mWorkList and mWorkMap and starts it when nothing is
 * running. Each success, failure or cancellation posted back is handled on the main looper, which
 * starts the next entry by index, stops on failure, or reports the finish and resets the queue.
 * The work list, the current runnable and the running and cancel flags are shared by public calls
 * and that message handling. When enabled, the response body is checked as JSON for a success
 * field before a request counts as successful.
 */
package net.mivonor.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.MultipartRequest.MultipartRequestListener;
import net.mivonor.util.DataUtil;
import net.mivonor.util.DeviceUtil;
import net.mivonor.util.LogUtil;

public class FileUploader {
	public static final String TAG = "FileUploader";
	
	/**
	 * Used as the queue capacity when the constructor gets zero or a negative maximum.
	 */
	private static final int DEFAULT_WORKER_SIZE = 10;
	/**
	 * Message what codes posted from the upload side to mHandler and dispatched in
	 * handleRequestMessage.
	 */
	private static final int MESSAGE_START = 1;
	private static final int MESSAGE_PROGRESS = 2;
	private static final int MESSAGE_CANCELLED = 3;
	private static final int MESSAGE_SUCCESS = 4;
	private static final int MESSAGE_FAILED = 5;
	private static final int MESSAGE_FINISHED = 6;
	
	private Context mContext;
	private FileUploadListener mListener;
	/**
	 * When true, onSuccess parses the body as JSON and decides success from mDataSuccessKey; when
	 * false, any response counts as success.
	 */
	private boolean mValidateResponse;
	/**
	 * Optional key of a nested map that holds the success and error fields; ignored when empty or
	 * absent from the response.
	 */
	private String mDataRootKey;
	private String mDataSuccessKey;
	
	private MultipartRequestListener mMultipartListener;
	private MessageHandler mHandler;
	
	/**
	 * Next value for UploadRequest.seq; it counts up for each accepted request and clear resets it
	 * to 0.
	 */
	private int mSequence;
	/**
	 * True from startRequestThread until a finish, a cancel-all or a stop on failure; uploadFile
	 * reads it to decide whether to start a thread.
	 */
	private boolean mRunning;
	/**
	 * Set by cancelAll; makes the next cancel, success or failure end the whole run with
	 * onUploadFinish(..., true), and stops progress messages from being posted.
	 */
	private boolean mCancelledAll;
	/**
	 * The runnable last passed to startRequestThread; restart, cancelAll and handleCancelled use
	 * it to find where the run is.
	 */
	private RequestRunnable mCurrentRequestRunnable;
	private int mMaxRequest = DEFAULT_WORKER_SIZE;
	/**
	 * Ordered queue of accepted requests; a request's position here is the index reported to the
	 * listener, and mWorkMap pairs each request with its runnable.
	 */
	private ArrayList<UploadRequest> mWorkList;
	private HashMap<UploadRequest, RequestRunnable> mWorkMap;
	
	/**
	 * When true, a failure outside a cancel-all stops the run and reports onUploadStop instead of
	 * moving to the next entry.
	 */
	private boolean mStopOnFail = true;
	
	public FileUploader(Context context, int maxRequest, FileUploadListener listener) {
		this.mContext = context;
		this.mListener = listener;
		this.mHandler = new MessageHandler(this);
		
		// For example, a maxRequest of 0 gives a capacity of 10.
		this.mMaxRequest = maxRequest <= 0 ? DEFAULT_WORKER_SIZE : maxRequest;
		
		initWorkingQueue(mMaxRequest);
		
		// Callbacks can arrive off the main thread (run calls onFailed on the worker thread,
		// cancel calls onCancelled on the caller's), so each only updates the request's fields and
		// posts a message; listener calls happen later in handleRequestMessage.
		mMultipartListener = new MultipartRequestListener() {
			
			@Override
			public void onStart(Object userContext) {
				// userContext is the UploadRequest that RequestRunnable passes along, so the cast
				// holds for requests started by this class.
				UploadRequest uploadRequest = (UploadRequest)userContext;
				uploadRequest.status = UploadStatus.RUNNING;
				postStatus(uploadRequest, MESSAGE_START);
			}
			
			@Override
			public void onProgressChanged(Object userContext, int progress) {
				UploadRequest uploadRequest = (UploadRequest)userContext;
				postProgress(uploadRequest, MESSAGE_PROGRESS, progress);
			}
			
			@Override
			public void onCancelled(Object userContext) {
				UploadRequest uploadRequest = (UploadRequest)userContext;
				uploadRequest.status = UploadStatus.CANCELED;
				uploadRequest.errorCode = ErrorCode.CANCELLED;
				postStatus(uploadRequest, MESSAGE_CANCELLED);
			}
			
			@Override
			public void onSuccess(Object userContext, String responseMessage) {
				ErrorCode error = ErrorCode.SUCCESS;
				
				if(mValidateResponse) {
					try {
						HashMap<String, Object> rsp = DataUtil.parseJSON(responseMessage);
						// Descends into the nested map when a root key is set and present; a value
						// that is not a map throws and is reported as BAD_RESPONSE.
						if(!TextUtils.isEmpty(mDataRootKey) && rsp.containsKey(mDataRootKey)) {
							rsp = (HashMap<String, Object>)rsp.get(mDataRootKey);
						}
						
						// If the success key is unset or missing, error stays SUCCESS and the
						// upload counts as successful.
						if(!TextUtils.isEmpty(mDataSuccessKey) && rsp.containsKey(mDataSuccessKey)) {
							String resultMessage = DataUtil.getString(rsp, mDataSuccessKey);
							if(ContentsMatcher.isSuccessed(resultMessage)) {
								error = ErrorCode.SUCCESS;
							} else {
								
								error = ErrorCode.RECEIVED_FAILURE_MESSAGE;
								// On a non-success value, the error-code field is compared,
								// ignoring case, with the auth-needed value so the caller can tell
								// an authentication failure from other server failures.
								String ERR_AUTH_NEEDED = ComponentManager.getInstance().getErrAuthNeeded();
								String errCodeKey = ComponentManager.getInstance().getErrCode();
								if(!TextUtils.isEmpty(errCodeKey)) {
									if(rsp.containsKey(errCodeKey)) {
										String errorCode = DataUtil.getString(rsp, errCodeKey);
										if(errorCode.equalsIgnoreCase(ERR_AUTH_NEEDED)) {
											error = ErrorCode.AUTH_NEEDED;
										}
									}
								}
							}
						}
						
					} catch (Throwable e) {
						// Any parse or cast failure counts as BAD_RESPONSE, so a body that is not
						// JSON fails the upload while validation is on.
						error = ErrorCode.BAD_RESPONSE;
						e.printStackTrace();
					}
				}
				
				UploadRequest uploadRequest = (UploadRequest) userContext;
				uploadRequest.response = responseMessage;
				uploadRequest.errorCode = error;
				// For example, with success key "result" and body {"result":"fail"}, if
				// ContentsMatcher does not accept "fail" the request becomes FAILED with
				// RECEIVED_FAILURE_MESSAGE and MESSAGE_FAILED is posted.
				uploadRequest.status = ErrorCode.SUCCESS.equals(error) ? UploadStatus.SUCCESS : UploadStatus.FAILED;
				
				postStatus(uploadRequest, ErrorCode.SUCCESS.equals(error) ? MESSAGE_SUCCESS : MESSAGE_FAILED);
			}
			
			@Override
			public void onFailed(Object userContext, ErrorCode error) {
				UploadRequest uploadRequest = (UploadRequest)userContext;
				uploadRequest.status = UploadStatus.FAILED;
				uploadRequest.errorCode = error;
				postStatus(uploadRequest, MESSAGE_FAILED);
			}
			
			@Override
			public void onFinished(Object userContext) {
				// Posted for completeness; handleRequestMessage takes no action on it.
				postStatus((UploadRequest)userContext, MESSAGE_FINISHED);
			}
		};
	}
	
	/**
	 * Creates new collections rather than clearing the old ones, so a list already handed to
	 * onUploadFinish keeps its entries after clear.
	 */
	protected void initWorkingQueue(int maxRequest) {
		this.mWorkList = new ArrayList<UploadRequest>(maxRequest);
		this.mWorkMap = new HashMap<UploadRequest, FileUploader.RequestRunnable>(maxRequest);
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public FileUploadListener getListener() {
		return mListener;
	}
	
	public void setListener(FileUploadListener listener) {
		this.mListener = listener;
	}
	
	public boolean isValidateResponse() {
		return mValidateResponse;
	}
	
	public void setValidateResponse(boolean validateResponse) {
		this.mValidateResponse = validateResponse;
	}
	
	public String getDataRootKey() {
		return mDataRootKey;
	}
	
	public void setDataRootKey(String dataRootKey) {
		this.mDataRootKey = dataRootKey;
	}
	
	public String getDataSuccessKey() {
		return mDataSuccessKey;
	}
	
	public void setDataSuccessKey(String dataSuccessKey) {
		this.mDataSuccessKey = dataSuccessKey;
	}
	
	public void clear() {
		// Marks the uploader idle and starts a fresh empty queue; resetting the current runnable,
		// sequence and cancel flag lets the next uploadFile begin again from seq 0.
		inactiveRunning();
		
		initWorkingQueue(mMaxRequest);
		mCurrentRequestRunnable = null;
		mSequence = 0;
		mCancelledAll = false;
	}
	
	/**
	 * 마지막 업로드 요청의 Index 부터 다시 시작함.
	 */
	public void restart() {
		int index = -1;
		if(mCurrentRequestRunnable != null) {
			// Prefers the position of the current runnable's request; indexOf gives -1 if that
			// request was removed.
			index = mWorkList.indexOf(mCurrentRequestRunnable.uploadRequest);
		}
		
		// Falls back to the first entry that has not succeeded, e.g. statuses [SUCCESS, FAILED,
		// PENDING] give index 1; if every entry succeeded, index stays -1 and runRequest only
		// logs.
		if(index < 0) {
			UploadRequest uploadRequest;
			int size = mWorkList.size();
			for (int i = 0; i < size; i++) {
				uploadRequest = mWorkList.get(i);
				if(!UploadStatus.SUCCESS.equals(uploadRequest.status)) {
					index = i;
					break;
				}
			}
		}
		
		runRequest(index);
	}
	
	public void cancelAll() {
		mCancelledAll = true;
		
		// When running, only the current runnable is cancelled; when its cancellation returns as
		// MESSAGE_CANCELLED, handleCancelled sees mCancelledAll and finishes the whole run.
		if(mCurrentRequestRunnable != null && isRunning()) {
			if(!mCurrentRequestRunnable.isCancelled()) {
				mCurrentRequestRunnable.cancel();
			}
			
		} 
		
		else {
			// When nothing is running, the finish is reported at once because no cancel callback
			// will come.
			if(!isRunning()) {
				// postCancelAll here runs on the calling thread rather than the main looper.
				postCancelAll();
			}
		}
	}
	
	public void cancel(UploadRequest uploadRequest) {
		// UploadRequest does not override equals or hashCode, so the lookup matches the same
		// instance that uploadFile queued.
		RequestRunnable requestRunnable = mWorkMap.get(uploadRequest);
		if(requestRunnable != null) {
			requestRunnable.cancel();
		} else {
			LogUtil.e(TAG, "Not found uploadRequest in working list.");
		}
	}
	
	public void cancel(int index) {
		// Indexes outside the queue, including negative ones, are logged and ignored.
		if(0 <= index && index < mWorkList.size()) {
			UploadRequest uploadRequest = mWorkList.get(index);
			if(uploadRequest != null) {
				cancel(uploadRequest);
			} else {
				LogUtil.e(TAG, "Not found uploadRequest matching index. cancel index: " + index);
			}
			
		} else {
			LogUtil.e(TAG, "Out of bounds. cancel index: " + index + " worker size: " + mWorkList.size());
		}
	}
	
	public UploadRequest uploadFile(String url, String fieldName, File file) {
		return uploadFile(url, fieldName, file, null);
	}
	
	public UploadRequest uploadFile(String url, String fieldName, File file, Map<String, String> parameters) {
		UploadRequest uploadRequest = new UploadRequest();
		uploadRequest.url = url;
		uploadRequest.fieldName = fieldName;
		uploadRequest.file = file;
		uploadRequest.parameters = parameters;
		return uploadFile(uploadRequest);
	}
	
	public UploadRequest uploadFile(UploadRequest uploadRequest) {
		// A full queue leaves the request unqueued with its status untouched (null for one built
		// by the overload above), while it is still returned to the caller.
		if(mWorkList.size() >= mMaxRequest) {
			LogUtil.e(TAG, "Can't upload file. Capacity of queue is full.");
		} else {
			uploadRequest.seq = mSequence++;
			uploadRequest.status = UploadStatus.PENDING;
			RequestRunnable requestRunnable = new RequestRunnable(mContext, uploadRequest, mMultipartListener);
			mWorkList.add(uploadRequest);
			mWorkMap.put(uploadRequest, requestRunnable);
			// Reports the position after insertion, e.g. the third accepted request gives total 3
			// and index 2.
			if(mListener != null)mListener.onUploadReady(uploadRequest, mWorkList.size(), mWorkList.indexOf(uploadRequest));
			
			// While an upload is running, the new entry waits until finishRequestAndRunNext
			// reaches its index.
			if(!isRunning()) {
				
				if(mWorkList.size() == 1) {
					int index = mWorkList.indexOf(uploadRequest);
					LogUtil.d(TAG, "Restart request from current index " + index + " when call uploadFile() function.");
					startRequestThread(requestRunnable);
				} else {
					// When idle with earlier entries, the lowest-index FAILED entry is resumed
					// first. For example, [SUCCESS, FAILED, new] runs index 1 and leaves the new
					// entry for later; with no failed entry the new request starts at once.
					int lastFailedIndex = -1;
					UploadRequest request;
					int size = mWorkList.size();
					for (int i = 0; i < size; i++) {
						request = mWorkList.get(i);
						if(UploadStatus.FAILED.equals(request.status)) {
							lastFailedIndex = i;
							break;
						}
					}
					
					if(lastFailedIndex >= 0) {
						LogUtil.i(TAG, "Restart request from last failed index " + lastFailedIndex + " when call uploadFile() function.");
						runRequest(lastFailedIndex);
						
					} else {
						int index = mWorkList.indexOf(uploadRequest);
						LogUtil.d(TAG, "Restart request from current index " + index + " when call uploadFile() function.");
						startRequestThread(requestRunnable);
					}
				}
			}
		}
		
		return uploadRequest;
	}
	
	protected void handleRequestMessage(Message msg) {
		// Runs on the main looper; total and index are taken before any removal below, and index
		// is -1 if the request has already left the queue.
		UploadRequest uploadRequest = (UploadRequest) msg.obj;
		int total = mWorkList.size();
		int index = mWorkList.indexOf(uploadRequest);
		
		switch (msg.what) {
		case MESSAGE_START:
			if(mListener != null)mListener.onUploadStart(uploadRequest, total, index);
			break;
			
		case MESSAGE_PROGRESS:
			if(mListener != null)mListener.onUploadProgressChanged(uploadRequest, total, index, msg.arg1);
			break;
			
		case MESSAGE_CANCELLED:
			if(mListener != null)mListener.onUploadCancel(uploadRequest, total, index);
			handleCancelled(uploadRequest, total, index);
			break;
			
		case MESSAGE_SUCCESS:
			if(mListener != null)mListener.onUploadSuccess(uploadRequest, total, index);
			finishRequestAndRunNext(uploadRequest);
			break;
			
		case MESSAGE_FAILED:
			// A failure without a code is reported as NOT_DEFINED_ERROR, and its text is looked up
			// here on the main thread.
			ErrorCode errCode = uploadRequest.errorCode != null ? uploadRequest.errorCode : ErrorCode.NOT_DEFINED_ERROR;
			String errMessage = errCode.getLocalizedMessage(getContext());
			postFailed(uploadRequest, total, index, errCode, errMessage);
			break;
			
		case MESSAGE_FINISHED:
			break;
		}
	}
	
	protected void handleCancelled(UploadRequest uploadRequest, int total, int index) {
		// Three cases: cancel-all ends the run, cancelling the current request moves on, and
		// cancelling any other request only removes it.
		if(mCancelledAll) {
			postCancelAll();
			
		} else if(mCurrentRequestRunnable != null 
				&& uploadRequest == mCurrentRequestRunnable.uploadRequest) {
			int nextIndex = index + 1;
			if(nextIndex < mWorkList.size()) {
				// The next entry is read before removal shifts the list. For example, cancelling
				// current B in [A, B, C] fetches C, leaves [A, C] and starts C.
				UploadRequest nextUploadRequest = mWorkList.get(nextIndex);
				mWorkList.remove(uploadRequest);
				mWorkMap.remove(uploadRequest);
				RequestRunnable nextRequestRunnable = mWorkMap.get(nextUploadRequest);
				if(nextRequestRunnable == null) {
					nextRequestRunnable = new RequestRunnable(mContext, nextUploadRequest, mMultipartListener);
					mWorkMap.put(nextUploadRequest, nextRequestRunnable);
				}
				startRequestThread(nextRequestRunnable);
				
			} else {
				mWorkList.remove(uploadRequest);
				mWorkMap.remove(uploadRequest);
				postFinished();
			}
			
		} else {
			// A request other than the current one is dropped, and the listener gets the new total
			// and the current request's new position, or 0 when there is no current request.
			mWorkList.remove(uploadRequest);
			mWorkMap.remove(uploadRequest);
			
			UploadRequest currentUploadRequest = null;
			if(mCurrentRequestRunnable != null) {
				currentUploadRequest = mCurrentRequestRunnable.uploadRequest;
			}
			int totalWorker = mWorkList.size();
			int currentIndex = 0;
			if(currentUploadRequest != null) {
				currentIndex = mWorkList.indexOf(currentUploadRequest);
			}
			if(mListener != null)mListener.onUploadStatusChanged(currentUploadRequest, totalWorker, currentIndex);
		}
	}
	
	protected void postFinished() {
		inactiveRunning();
		// The listener gets the list before clear swaps in a new one, so the entries it receives
		// stay readable; postCancelAll does the same with isCancelled true.
		if(mListener != null)mListener.onUploadFinish(mWorkList, false);
		clear();
	}
	
	protected void postCancelAll() {
		inactiveRunning();
		if(mListener != null)mListener.onUploadFinish(mWorkList, true);
		clear();
	}
	
	protected void postFailed(UploadRequest uploadRequest, int total, int index, ErrorCode errCode, String errMessage) {
		if(mListener != null)mListener.onUploadFailure(uploadRequest, total, index, errCode, errMessage);
		// Stopping leaves the failed entry in the queue as FAILED, so restart or the next
		// uploadFile resumes from it. Otherwise the run moves on as after a success, and during a
		// cancel-all that ends in postCancelAll.
		if(mStopOnFail && !mCancelledAll) {
			inactiveRunning();
			if(mListener != null)mListener.onUploadStop(uploadRequest, total, index);
		} else {
			finishRequestAndRunNext(uploadRequest);
		}
	}
	
	/**
	 * 업로드 실패시 업로드를 중단함. 기본값 true.
	 * @return
	 */
	public boolean isStopOnFail() {
		return mStopOnFail;
	}
	
	/**
	 * 업로드 실패시 업로드를 중단함. 기본값 true.
	 * @param stopOnFail
	 */
	public void setStopOnFail(boolean stopOnFail) {
		this.mStopOnFail = stopOnFail;
	}
	
	public boolean isRunning() {
		return mRunning;
	}
	
	protected void activeRunning() {
		mRunning = true;
	}
	
	protected void inactiveRunning() {
		mRunning = false;
	}
	
	protected void finishRequestAndRunNext(UploadRequest uploadRequest) {
		// If the request is no longer queued, indexOf gives -1 and the run restarts at index 0.
		// With 3 entries, finishing index 2 gives nextIndex 3 and postFinished.
		int index = mWorkList.indexOf(uploadRequest);
		int nextIndex = index + 1;
		
		if(mCancelledAll) {
			postCancelAll();
			
		} else if(nextIndex >= mWorkList.size()) {
			postFinished();
			
		} else {
			runRequest(nextIndex);
		}
	}
	
	protected void runRequest(int index) {
		// Out-of-range indexes are only logged, so the running flag and current runnable are left
		// as they were.
		if(0 <= index && index < mWorkList.size()) {
			UploadRequest uploadRequest = mWorkList.get(index);
			if(uploadRequest != null) {
				RequestRunnable requestRunnable = mWorkMap.get(uploadRequest);
				// A runnable is created when the map has none for the entry.
				if(requestRunnable == null) {
					requestRunnable = new RequestRunnable(mContext, uploadRequest, mMultipartListener);
				}
				startRequestThread(requestRunnable);
				
			} else {
				LogUtil.e(TAG, "Not found uploadRequest matching index. run index: " + index);
			}
			
		} else {
			LogUtil.e(TAG, "Out of bounds. run index: " + index + " worker size: " + mWorkList.size());
		}
	}
	
	protected synchronized void startRequestThread(RequestRunnable requestRunnable) {
		// Clearing the flag first lets a runnable cancelled earlier run again on restart; running
		// and current are set before the thread starts so callbacks from it find them in place.
		requestRunnable.clearCancel();
		activeRunning();
		mCurrentRequestRunnable = requestRunnable;
		new Thread(mCurrentRequestRunnable).start();
	}
	
	protected final void postStatus(UploadRequest uploadRequest, int status) {
		// what carries the status and obj the request; delivery happens on the main looper through
		// MessageHandler.
		Message message = mHandler.obtainMessage(status, uploadRequest);
		message.sendToTarget();
	}
	
	protected final void postProgress(UploadRequest uploadRequest, int status, int progress) {
		// Progress is dropped once cancelAll has been called; arg1 carries the progress value.
		if(!mCancelledAll) {
			Message message = mHandler.obtainMessage(status, uploadRequest);
			message.arg1 = progress;
			message.sendToTarget();
		}
	}
	
	/**
	 * Called from handleRequestMessage on the main looper, except onUploadReady and, when
	 * cancelAll runs while idle, onUploadFinish, which run on the thread that called uploadFile or
	 * cancelAll.
	 */
	public static interface FileUploadListener {
		/**
		 * 저장소와 서버에 쓰기를 위한 업로드 준비 과정을 알린다.</br>
		 * 큐에는 전체 등록된 업로드 작업이 상태에 상관없이 모두 들어있다.
		 * @param currentRequest
		 * @param total
		 * @param index
		 */
		public void onUploadReady(UploadRequest currentRequest, int total, int index);
		
		/**
		 * 업로드가 시작됨.
		 * @param currentRequest 현재 업로드 요청
		 * @param index 전체 업로드 요청 중 현재 업로드 요청의 순서
		 * @param total 전체 업로드 요청 개수
		 */
		public void onUploadStart(UploadRequest currentRequest, int total, int index);
		
		/**
		 * 업로드 진행정도.
		 * @param currentRequest 현재 업로드 요청
		 * @param progress 현재 업로드 진행정도
		 * @param index 전체 업로드 요청 중 현재 업로드 요청의 순서
		 * @param total 전체 업로드 요청 개수
		 */
		public void onUploadProgressChanged(UploadRequest currentRequest, int total, int index, int progress);
		
		/**
		 * 전체 업로드 요청의 갯수 및 순서가 변경됨을 알림.
		 * @param currentRequest
		 * @param total
		 * @param index
		 */
		public void onUploadStatusChanged(UploadRequest currentRequest, int total, int index);
		
		/**
		 * 업로드 성공.
		 * @param currentRequest 현재 업로드 요청
		 * @param index 전체 업로드 요청 중 현재 업로드 요청의 순서
		 * @param total 전체 업로드 요청 개수
		 */
		public void onUploadSuccess(UploadRequest currentRequest, int total, int index);
		
		/**
		 * 업로드 취소.
		 * @param currentRequest 현재 업로드 요청
		 * @param index 전체 업로드 요청 중 현재 업로드 요청의 순서
		 * @param total 전체 업로드 요청 개수
		 */
		public void onUploadCancel(UploadRequest currentRequest, int total, int index);
		
		/**
		 * 업로드 실패.
		 * @param currentRequest 현재 업로드 요청
		 * @param index 전체 업로드 요청 중 현재 업로드 요청의 순서
		 * @param total 전체 업로드 요청 개수
		 * @param errorCode 에러 코드
		 */
		public void onUploadFailure(UploadRequest currentRequest, int total, int index, ErrorCode errorCode, String errorMessage);
		
		/**
		 * 업로드 실패시 업로드 중단.
		 * @param currentRequest 현재 업로드 요청
		 * @param index 전체 업로드 요청 중 현재 업로드 요청의 순서
		 * @param total 전체 업로드 요청 개수
		 */
		public void onUploadStop(UploadRequest currentRequest, int total, int index);
		
		/**
		 * 전체 업로드 작업 끝남. 성공과 실패를 구분하지 않음. (모두 요청만 하면 끝남).
		 * @param uploads 전체 업로드를 위한 업로드 요청 리스트
		 * @param isCancelled
		 */
		public void onUploadFinish(ArrayList<UploadRequest> uploads, boolean isCancelled);
	}
	
	/**
	 * Written to UploadRequest.status by uploadFile and the multipart callbacks; restart and
	 * uploadFile read SUCCESS and FAILED to choose where to resume.
	 */
	public static enum UploadStatus {
		/**
		 * 대기
		 */
		PENDING,
		
		/**
		 * 수행 중
		 */
		RUNNING,
		
		/**
		 * 성공
		 */
		SUCCESS,
		
		/**
		 * 실패
		 */
		FAILED,
		
		/**
		 * 취소
		 */
		CANCELED,
		
		/**
		 * 중지(업로드를 수행하지 않음. )
		 */
		STOP,
	}
	
	/**
	 * The caller fills url, fieldName, file and parameters; the uploader writes seq, status,
	 * errorCode and response. Identity is used both as the map key and in indexOf.
	 */
	public static class UploadRequest {
		public Object tag;
		public String fieldName;
		public File file;
		public Map<String, String> parameters;
		public String url;
		public String response;
		public int seq;
		public UploadStatus status;
		public ErrorCode errorCode;
		public Bitmap thumbnail;
	}
	
	/**
	 * Performs one upload on a worker thread. cancel and run share this object's monitor, so a
	 * cancel either stops the request before it is published or finds it and cancels it.
	 */
	private static class RequestRunnable implements Runnable {
		private Context context;
		private UploadRequest uploadRequest;
		private MultipartRequest multipartRequest;
		private MultipartRequestListener multipartRequestListener;
		private boolean isCancelled;
		
		public RequestRunnable(Context context, UploadRequest uploadRequest, MultipartRequestListener multipartRequestListener) {
			this.context = context;
			this.uploadRequest = uploadRequest;
			this.multipartRequestListener = multipartRequestListener;
		}
		
		public boolean isCancelled() {
			return isCancelled;
		}
		
		/**
		 * With no multipart request built yet, nothing needs aborting, so the cancellation is
		 * reported straight through onCancelled on the calling thread.
		 */
		public synchronized void cancel() {
			if(!isCancelled) {
				isCancelled = true;
				if(multipartRequest != null) {
					multipartRequest.cancel();
				}
				
				else if(multipartRequestListener != null) {
					multipartRequestListener.onCancelled(uploadRequest);
				}
			}
		}
		
		public void clearCancel() {
			this.isCancelled = false;
		}
		
		@Override
		public void run() {
			// Nothing is posted here, because the earlier cancel already reported onCancelled.
			if(isCancelled) {
				LogUtil.e(TAG, "Cancelled before run. " + (uploadRequest.file != null ? uploadRequest.file.getAbsolutePath() : ""));
				
			} else {
				try {
					MultipartRequest request = new MultipartRequest(context, uploadRequest.url, multipartRequestListener, uploadRequest);
					// Checking and publishing under the same lock as cancel covers the gap between
					// construction and assignment: an earlier cancel makes run return without
					// sending, and a later one finds multipartRequest to cancel.
					synchronized (this) {
						if(isCancelled) {
							return;
						}
						multipartRequest = request;
					}
					// Device fields are added first, then the caller's parameters, then the file
					// part, before the request is sent.
					multipartRequest.addParameter("os", DeviceUtil.getOS());
					multipartRequest.addParameter("osVersion", DeviceUtil.getOSVersion());
					multipartRequest.addParameter("appVersion", DeviceUtil.getVersionName(context));
					if(uploadRequest.parameters != null) {
						Set<Entry<String,String>> entries = uploadRequest.parameters.entrySet();
						for (Entry<String, String> entry : entries) {
							multipartRequest.addParameter(entry.getKey(), entry.getValue());
						}
					}
					multipartRequest.addFile(uploadRequest.fieldName, uploadRequest.file);
					multipartRequest.request();
				
				} catch (Throwable e) {
					multipartRequest = null;
					LogUtil.e(TAG, "Error on upload file: " + (uploadRequest.file != null ? uploadRequest.file.getAbsolutePath() : ""), e);
					// Throwables other than RequestException are reported to the listener as
					// NOT_DEFINED_ERROR; a RequestException produces no onFailed call from here.
					if(multipartRequestListener != null && !(e instanceof RequestException)) {
						multipartRequestListener.onFailed(uploadRequest, ErrorCode.NOT_DEFINED_ERROR);
					}
				}
			}
		}
	}
	
	private static class MessageHandler extends Handler {
		FileUploader fileUploader;
		
		public MessageHandler(FileUploader fileUploader) {
			// Bound to the main looper, so handleRequestMessage runs on the main thread whichever
			// thread posted the message.
			super(Looper.getMainLooper());
			this.fileUploader = fileUploader;
		}
		@Override
		public void handleMessage(Message msg) {
			if(fileUploader != null) {
				fileUploader.handleRequestMessage(msg);
			}
		}
	}
}

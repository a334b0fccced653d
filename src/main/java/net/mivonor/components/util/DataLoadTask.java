package net.mivonor.components.util;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import net.mivonor.net.ErrorCode;
import net.mivonor.util.LogUtil;

/**
 * loadData runs in the background and reports through setData, setErrCode and setErrMessage. Its
 * result goes to the listener on the main thread.
 */
public abstract class DataLoadTask extends AsyncTask<Void, Integer, Boolean>{
	
	public enum RequestType {
		ACTION_LOAD,
		DATA_LOAD,
		PAGE_LOAD,
	}
	
	public interface RequestListener{
		/** 통신 성공시 호출. 
		 * caller : 호출하는 주체.
		 * requestType : 메소드로 요청한 항목.
		 * uri : 요청 uri
		 * option : id, page 등의 옵션
		 * data : 가져온 데이터.
		 * */
		public void onSuccessLoadRequest(Object caller, RequestType requestType, String uri, HashMap option, Object data);
		
		/** 통신 에러시 호출. 
		 * caller : 호출하는 주체.
		 * errCode : 에러 코드 리턴.
		 * errMsg : 에러 메시지.
		 * requestType : 메소드로 요청한 항목.
		 * uri : 요청 uri
		 * option : id, page 등의 옵션
		 * data : 가져온 데이터.
		 * */
		public void onErrorLoadRequest(Object caller, ErrorCode errCode, String errMsg, RequestType requestType, String uri, HashMap option, Object data);
		
		/** 요청 취소시 호출. 
		 * caller : 호출하는 주체.
		 * requestType : 메소드로 요청한 항목.
		 * uri : 요청 uri
		 * option : id, page 등의 옵션
		 * */
		public void onCancelledLoadData(Object caller, RequestType requestType, String uri, HashMap option);
	}
	
	public static String TAG = "DataLoadTask";
	
	/**
	 * The context and caller are held weakly, so a pending task doesn't keep them alive. Callbacks
	 * may receive a null caller.
	 */
	private WeakReference<Context> contextReference;
	//요청을 호출한 주체.
	private WeakReference<Object> callerReference;
	
	//리스너
	private Object listener;
	
	//호출할 uri
	private String uri;
	//옵션 앤 데이터
	private RequestType requestType;
	private HashMap option;
	//기타 필요 데이터.
	private Object data;
	//에러 코드
	private ErrorCode errCode = ErrorCode.NOT_DEFINED_ERROR;
	//에러 메시지
	private String errMessage;
	
	
	public DataLoadTask(Context context, String uri, Object caller, RequestListener l) {
		this(context, uri,caller,  l, RequestType.ACTION_LOAD, null);
	}
	
	public DataLoadTask(Context context, String _uri, Object _caller, RequestListener l, RequestType _requestType, HashMap _option) {
		// A listener that is a Context is wrapped weakly, and any other listener is held strongly.
		// This is why the field is an Object and getListener unwraps it.
		if(l instanceof Context) {
			// RequestListener 가 Context일 경우 WeakReference를 사용.
			this.listener = new WeakReference<RequestListener>(l);
		} else {
			this.listener = l;
		}
		
		this.contextReference = new WeakReference<Context>(context);
		
		this.callerReference = new WeakReference<Object>(_caller);
		
		this.uri = _uri;
		this.requestType = _requestType;
		this.option = _option;
	}
	
	/**
	 * Return true for success. Without setErrCode, a failure is reported as NOT_DEFINED_ERROR.
	 */
	public abstract boolean loadData(String uri);
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return loadData(uri);
	}
	
	@Override
	protected void onCancelled() {
		RequestListener l = getListener();
		if(l != null) {
			// AsyncTask skips onPostExecute after cancellation, so this is the only callback a
			// cancelled task sends.
			l.onCancelledLoadData(callerReference.get(), requestType, uri, option);
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		RequestListener l = getListener();
		if(l != null) {
			if(result)	{
				//성공을 했을 경우.
				l.onSuccessLoadRequest(callerReference.get(), requestType, uri, option, data);
			} else {
				//결과값이 fail 일 경우.
				if(errMessage == null || errMessage.length() == 0) {
					//errMessage를 직접 설정하지 않았을 경우 Error Code 를 사용.
					Context context = contextReference.get();
					// A null or empty errMessage is filled from the error code, localized only if
					// the context is still alive.
					if(context != null) {
						errMessage = errCode.getLocalizedMessage(context);
					} else {
						errMessage = errCode.getErrorMessage();
					}
				}
				
				l.onErrorLoadRequest(callerReference.get(), errCode, errMessage, requestType, uri, option, data);
			}
		} else {
			// With no listener, or one already collected, the result is dropped and only logged.
			LogUtil.e(TAG, "Listener is null. Request uri is " + uri);
		}
	}
	
	public Context getContext() {
		return contextReference.get();
	}
	
	/**
	 * Returns null once a weakly held listener has been collected.
	 */
	public RequestListener getListener() {
		Object listener = this.listener;
		if(listener instanceof WeakReference) {
			WeakReference listenerRef = (WeakReference) listener;
			return (RequestListener) listenerRef.get();
		} else {
			return (RequestListener) listener;
		}
	}
	
	/**
	 * @return the requestType
	 */
	public RequestType getRequestType() {
		return requestType;
	}

	/**
	 * @param requestType the requestType to set
	 */
	public void setRequestType(RequestType requestType) {
		this.requestType = requestType;
	}

	/**
	 * @return the uri
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * @param uri the uri to set
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}

	/**
	 * @return the option
	 */
	public HashMap getOption() {
		return option;
	}

	/**
	 * @param option the option to set
	 */
	public void setOption(HashMap option) {
		this.option = option;
	}

	/**
	 * @return the data
	 */
	public Object getData() {
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(Object data) {
		this.data = data;
	}
	

	/**
	 * @return the errCode
	 */
	public ErrorCode getErrCode() {
		return errCode;
	}

	/**
	 * @param errCode the errCode to set
	 */
	public void setErrCode(ErrorCode errCode) {
		this.errCode = errCode;
	}

	/**
	 * @return the errMessage
	 */
	public String getErrMessage() {
		return errMessage;
	}

	/**
	 * @param errMessage the errMessage to set
	 */
	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}

}

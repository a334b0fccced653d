/*
 * Defines the outcome codes that network requests report, each carrying a fixed English text, and
 * maps each code to a localized string resource looked up through ComponentManager. Callers such
 * as FileUploader call getLocalizedMessage with a Context when they need text to show. If the
 * lookup throws or yields null, the built-in text is returned instead, so the method does not
 * return null.
 */
package net.mivonor.net;

import android.content.Context;

import net.mivonor.R;
import net.mivonor.manager.ComponentManager;
import net.mivonor.util.LogUtil;

public enum ErrorCode {
	SUCCESS("Response success."),
	NOT_DEFINED_ERROR("Not defined error."),
	NOT_CONNECTED("Your device is not connected to a network. Connect to a network and try again."),
	TIMEOUT("Timeout occurred."),
	CANCELLED("Request is cancelled."),
	INTERNAL_SERVER_ERROR("Internal server error is occurred."),
	BAD_REQUEST("Bad Request ( The data is invalid. )."),
	BAD_RESPONSE("Bad Response ( The data is invalid. )."),
	NOT_FOUND_DATA("Not found data."),
	RESPONSE_FAILURE("Response failure."),
	RECEIVED_FAILURE_MESSAGE("Received failure message from server."),
	AUTH_NEEDED("Authentication is needed."),
	INVALID_USER("Invalid user."),
	INVALID_ACCESS_TOKEN("The access token provided is invalid.")
	;
	
	/**
	 * Fixed English text given to each constant; it is the fallback for getLocalizedMessage.
	 */
	private final String errorMessage;
	
	ErrorCode(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * 사용자에게 보여줄 지역화된 에러 메세지.</br>
	 * 만일 지역화된 메세지가 없을 경우 {@link #getErrorMessage()} 의 메세지를 반환한다.
	 * @param context
	 * @return
	 */
	public String getLocalizedMessage(Context context) {
		// Starts null so that a failed or empty lookup falls through to the built-in text below; a
		// constant with no case in the switch also keeps null and so gets its built-in text.
		String message = null;
		try {
			switch(this) {
			case SUCCESS:
				message = ComponentManager.getInstance().getServiceLocalizedText(context, R.string.api_err_success);
				break;
				
			case NOT_DEFINED_ERROR:
				message = ComponentManager.getInstance().getServiceLocalizedText(context, R.string.api_err_not_defined_error);
				break;
				
			case NOT_CONNECTED:
				message = ComponentManager.getInstance().getServiceLocalizedText(context, R.string.api_err_not_connected);
				break;
				
			case TIMEOUT:
				message = ComponentManager.getInstance().getServiceLocalizedText(context, R.string.api_err_timeout);
				break;
				
			case CANCELLED:
				message = ComponentManager.getInstance().getServiceLocalizedText(context, R.string.api_err_cancelled);
				break;
				
			case INTERNAL_SERVER_ERROR:
				message = ComponentManager.getInstance().getServiceLocalizedText(context, R.string.api_err_internal_server);
				break;
				
			case BAD_REQUEST:
				message = ComponentManager.getInstance().getServiceLocalizedText(context, R.string.api_err_bad_request);
				break;
				
			case BAD_RESPONSE:
				message = ComponentManager.getInstance().getServiceLocalizedText(context, R.string.api_err_bad_response);
				break;
				
			case NOT_FOUND_DATA:
				message = ComponentManager.getInstance().getServiceLocalizedText(context, R.string.api_err_not_found_data);
				break;
				
			case RESPONSE_FAILURE:
				message = ComponentManager.getInstance().getServiceLocalizedText(context, R.string.api_err_response_failure);
				break;
				
			case RECEIVED_FAILURE_MESSAGE:
				message = ComponentManager.getInstance().getServiceLocalizedText(context, R.string.api_err_received_failure_message);
				break;
				
			case AUTH_NEEDED:
				message = ComponentManager.getInstance().getServiceLocalizedText(context, R.string.api_err_auth_needed);
				break;
				
			case INVALID_USER:
				message = ComponentManager.getInstance().getServiceLocalizedText(context, R.string.api_err_invalid_user);
				break;
				
			case INVALID_ACCESS_TOKEN:
				message = ComponentManager.getInstance().getServiceLocalizedText(context, R.string.api_err_invalid_access_token);
				break;
			}
			
		} catch(Throwable e) {
			// Any Throwable from the singleton or the resource lookup is logged and swallowed, so
			// this method does not throw on lookup failure.
			LogUtil.e("ComponentManager", "Fail to get localized string for error " + this, e);
		}
		
		// For example, if the lookup for TIMEOUT returns null or throws, the result is "Timeout
		// occurred.".
		if(message == null) {
			message = getErrorMessage();
		}
		return message;
	}
}

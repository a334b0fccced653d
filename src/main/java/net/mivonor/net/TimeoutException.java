/*
 * Marks a timed-out request as a RequestException; both constructors only hand message and cause
 * upward.
 */
package net.mivonor.net;

/**
 * The request timed out.
 */
public class TimeoutException extends RequestException {
	private static final long serialVersionUID = 1L;

	public TimeoutException(String detailMessage) {
		super(detailMessage);
	}

	public TimeoutException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}

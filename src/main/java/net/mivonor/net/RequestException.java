package net.mivonor.net;

/**
 * Thrown when a request fails. ServerException, NetworkException and TimeoutException narrow it
 * down.
 */
public class RequestException extends Exception {
	private static final long serialVersionUID = 1L;

	public RequestException(String detailMessage) {
		super(detailMessage);
	}

	public RequestException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}

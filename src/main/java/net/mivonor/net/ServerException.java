package net.mivonor.net;

/**
 * The server answered with an error status.
 */
public class ServerException extends RequestException {
	private static final long serialVersionUID = 1L;

	public ServerException(String detailMessage) {
		super(detailMessage);
	}

	public ServerException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}

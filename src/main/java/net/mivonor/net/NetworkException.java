package net.mivonor.net;

/**
 * The device is not connected to a network.
 */
public class NetworkException extends RequestException {
	private static final long serialVersionUID = 1L;

	public NetworkException(String detailMessage) {
		super(detailMessage);
	}

	public NetworkException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}

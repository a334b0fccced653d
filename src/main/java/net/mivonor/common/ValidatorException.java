package net.mivonor.common;

/**
 * Validate 과정에서 에러가 발생했을 때 사용하기 위한 Exception
 */
public class ValidatorException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValidatorException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Keeps the underlying cause, so a validation failure can be chained to it.
	 */
	public ValidatorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}

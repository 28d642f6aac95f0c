package com.garteno.sdgb.utils.common.entity;

/**
 * Why an image could not be got: the exception that stopped it, or null when the data could not be
 * decoded.
 */
public class FailedReason {
	private final Throwable cause;

	public FailedReason(Throwable cause) {
		this.cause = cause;
	}

	public Throwable getCause() {
		return cause;
	}
}

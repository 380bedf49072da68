/*
 * Unlike the public fields, dateEnd is read through getDateEnd, and as a boxed Long it is null
 * when unset.
 */
package com.fenvolia.trial;

/**
 * The trial server's answer: on success the trial's end date (ms since the epoch), otherwise why
 * it refused.
 */
public class ResponseTrial {
	public boolean success;
	public String errorMessage;
	private Long dateEnd;

	public Long getDateEnd() {
		return dateEnd;
	}
}

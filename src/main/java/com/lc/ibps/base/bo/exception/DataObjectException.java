/*
 * Unchecked error the tests expect when form validation of a data object fails, carrying the
 * resolved message.
 */
package com.lc.ibps.base.bo.exception;

public class DataObjectException extends RuntimeException {

	public DataObjectException(String message) {
		super(message);
	}
}

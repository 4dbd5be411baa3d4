/*
 * Unchecked error for BO rule failures, such as an unsupported save mode, a missing definition or
 * malformed JSON.
 */
package com.lc.ibps.base.bo.exception;

public class BoBaseException extends RuntimeException {

	public BoBaseException(String message) {
		super(message);
	}
}

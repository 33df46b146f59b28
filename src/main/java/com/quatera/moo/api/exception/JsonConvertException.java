/*
 * Unchecked wrapper that carries a JSON conversion failure as its cause.
 */
package com.quatera.moo.api.exception;

public class JsonConvertException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JsonConvertException(Throwable cause) {
		super(cause);
    }
}

package com.weldero.cem.otds;

import com.weldero.cem.otds.datamodel.ErrorResponse;

/**
 * Exception that signals an error specific to the named rest API.
 *
 */
public class OtdsRestApiException extends Exception {

	/**
	 * Create a new instance
	 * @param message A message describing the problem.
	 * @param cause The {@link Throwable} cause of the problem, which may be {@code null}.
	 */
	public OtdsRestApiException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public OtdsRestApiException(final String message) {
		// Leaves the cause null.
		this(message, null);
	}
	
	public OtdsRestApiException(final Throwable cause) {
		// Takes its message from the cause; a null cause gives a null message.
		this((cause != null ? cause.getMessage() : null), cause);
	}
	
	public OtdsRestApiException(final ErrorResponse errorResponse) {
		this(errorResponseString(errorResponse));
	}
	
	/**
	 * Create a friendly error message describing an {@link ErrorResponse}. 
	 */
	private static String errorResponseString(final ErrorResponse errorResponse) {
    	// Example message: "OTDSWS returned 404 [NOT_FOUND] message text". A null errorResponse
    	// throws NullPointerException.
    	StringBuilder builder = new StringBuilder();
    	
    	builder.append("OTDSWS returned " + errorResponse.getHttpStatus());
    	builder.append(" [" + errorResponse.getStatus() + "]");
    	builder.append(" " + errorResponse.getError());

    	return builder.toString();
	}
}

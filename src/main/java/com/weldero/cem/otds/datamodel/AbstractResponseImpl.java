package com.weldero.cem.otds.datamodel;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Base of the responses: holds the HTTP status of the call that produced the response.
 */
public abstract class AbstractResponseImpl implements Response {

    /**
     * Set by the caller after the call; stays 0 until then.
     */
    private int httpStatus;

    @Override
    public int getHttpStatus() {
        return httpStatus;
    }

    /**
     * Kept out of JSON so the status is set by the caller and not read from the body.
     */
    @JsonIgnore
    @Override
    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    /**
     * ErrorResponse overrides this with false; a subclass that does not override it reports
     * success.
     */
    @JsonIgnore
    @Override
    public boolean isNonError() {
        return true;
    }
}

package com.weldero.cem.otds.datamodel;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * The error body the server returns with a failed call: its status and the error text.
 */
public class ErrorResponse extends AbstractResponseImpl {

    /**
     * The status as written in the body. It can differ from httpStatus, which the caller sets.
     */
    private int status;
    private String error;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @JsonIgnore
    @Override
    public boolean isNonError() {
        return false;
    }
}

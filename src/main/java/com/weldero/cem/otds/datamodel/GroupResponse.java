package com.weldero.cem.otds.datamodel;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * A Group that also carries the HTTP status of the call that produced it.
 */
public class GroupResponse extends Group implements Response {

    /**
     * Mirrors AbstractResponseImpl, because this class already extends Group and cannot extend
     * that base too.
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

    @JsonIgnore
    @Override
    public boolean isNonError() {
        return true;
    }
}

/*
 * Contract for responses that carry an HTTP status and an error check.
 */
package com.weldero.cem.otds.datamodel;

public interface Response {
    public int getHttpStatus();

    public void setHttpStatus(int httpStatus);

    public boolean isNonError();
}

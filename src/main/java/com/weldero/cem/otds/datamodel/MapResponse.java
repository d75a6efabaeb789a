package com.weldero.cem.otds.datamodel;

import java.util.HashMap;

/**
 * A response whose JSON object is kept as a map of its fields.
 */
public class MapResponse extends HashMap<String, Object> implements Response {

    private static final long serialVersionUID = 1L;

    /**
     * Kept beside the map entries, not among them, so get and put never see it.
     */
    private int httpStatus;

    @Override
    public int getHttpStatus() {
        return httpStatus;
    }

    @Override
    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    @Override
    public boolean isNonError() {
        return true;
    }
}

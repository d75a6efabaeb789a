/*
 * Plain bean of seven string fields that describe an exception the server reports, each with a
 * getter and a setter and no checks; every field starts null and stays null until its setter is
 * called.
 */
package com.weldero.cem.otds.datamodel;

/**
 * An exception reported inside a TicketResponse; the fields follow the JSON keys of the example
 * there.
 */
public class DsException {

    private String actionCode;
    private String actionData;
    private String actionText;
    private String errorCode;
    /**
     * The lower-case c is kept in the accessors too, getExceptionclass and setExceptionclass, so a
     * bean mapper sees the property as exceptionclass; changing the case in the accessors changes
     * that property name.
     */
    private String exceptionclass;
    private String exceptionExtendedInformation;
    private String exceptionText;

    public String getActionCode() {
        return actionCode;
    }

    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }

    public String getActionData() {
        return actionData;
    }

    public void setActionData(String actionData) {
        this.actionData = actionData;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getExceptionclass() {
        return exceptionclass;
    }

    public void setExceptionclass(String exceptionclass) {
        this.exceptionclass = exceptionclass;
    }

    public String getExceptionExtendedInformation() {
        return exceptionExtendedInformation;
    }

    public void setExceptionExtendedInformation(String exceptionExtendedInformation) {
        this.exceptionExtendedInformation = exceptionExtendedInformation;
    }

    public String getExceptionText() {
        return exceptionText;
    }

    public void setExceptionText(String exceptionText) {
        this.exceptionText = exceptionText;
    }
}

/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no package registry serves:
 * the outcome attached to every AMapLocation. Error code 0 means the fix succeeded; any other
 * code means the location fields hold no position and the message says why.
 */
package com.amap.api.location;

public class AMapLocException extends Exception {

    private final int mErrorCode;

    AMapLocException(int errorCode, String errorMessage) {
        super(errorMessage);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}

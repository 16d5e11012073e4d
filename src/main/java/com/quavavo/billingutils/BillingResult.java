package com.quavavo.billingutils;

/**
 * The outcome of a call to the store: its response code (OK or the failure) and a message that
 * says what happened.
 */
public class BillingResult {
    public static final int OK = 0;

    private int mResponse;
    private String mMessage;

    public BillingResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == OK;
    }
}

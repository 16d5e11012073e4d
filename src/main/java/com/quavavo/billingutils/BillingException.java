/*
 * Checked exception that carries a BillingResult; every constructor funnels into the
 * (BillingResult, Exception) form, which uses the result's message as the exception message and
 * keeps the result for getResult().
 */
package com.quavavo.billingutils;

public class BillingException extends Exception {
   
    private BillingResult mResult;
    
    public BillingException(BillingResult r) {
        this(r, null);
    }
    
    public BillingException(int response, String message) {
        this(new BillingResult(response, message));
    }
    
    public BillingException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    
    public BillingException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    public BillingResult getResult() {
        return mResult;
    }
}

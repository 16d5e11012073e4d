package com.quavavo.billingutils;

/**
 * One purchase as the store reports it (Security.verifyDeveloperPayload takes one). The store's
 * purchase flow that fills it is not joined yet.
 */
public class Purchase {
}

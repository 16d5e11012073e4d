/*
 * A checked exception that carries only a message, with no fields of its own.
 */
package com.quavavo.billingutils;

public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}

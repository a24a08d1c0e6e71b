/*
 * Wraps a failure and reuses its message; a null cause gives none.
 */
package com.tapsdk.tapad.exceptions;

public class AdException extends Exception {
    public AdException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}

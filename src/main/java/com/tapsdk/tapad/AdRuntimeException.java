/*
 * Final unchecked exception that carries only a message, with no cause.
 */
package com.tapsdk.tapad;

public final class AdRuntimeException extends RuntimeException {
    public AdRuntimeException(String message) {
        super(message);
    }
}

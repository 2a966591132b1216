/*
 * Base checked exception for this communication layer. The cause constructor copies the cause's
 * message, so a null cause throws NullPointerException, and getCause returns the stored field.
 */
package com.gartaria.android.device.api.protocol.exception;

public class GartaRiaComException extends Exception {
    private Throwable cause;

    public GartaRiaComException() {
        super("Unknown exception");
    }

    public GartaRiaComException(String msg) {
        super(msg);
    }

    public GartaRiaComException(Throwable cause) {
        this(cause.getMessage());
        this.cause = cause;
    }

    public Throwable getCause() {
        return this.cause;
    }

}

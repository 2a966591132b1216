/*
 * Checked timeout error with three message forms: a fixed default, the caller's text, or the
 * duration. For example, 3000 gives "Timeout of 3000 milliseconds".
 */
package com.gartaria.android.device.api.protocol.exception;

/***
 * Exception occured when time out
 */
public class TimeOutException extends GartaRiaComException {
    private static final long serialVersionUID = 1L;

    public TimeOutException() {
        super("Timeout !");
    }

    public TimeOutException(String msg) {
        super(msg);
    }

    public TimeOutException(long timeoutMilli) {
        super("Timeout of " + timeoutMilli + " milliseconds");
    }
}

package com.dravibex.nfc.plugin;

/**
 * Error sent back to the JavaScript side: a code and a message.
 */
public class NfcPluginError {
    private final int code;
    private final String message;

    /**
     * Both fields are final, so an error's code and message never change once it is built.
     */
    public NfcPluginError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

package com.gartaria.android.core.versionning;

/**
 * Raised when an GartaRia version string cannot be parsed. The no-argument form is for a null
 * input string.
 */
public class InvalidGartaRiaVersionFormat extends Exception {

    public InvalidGartaRiaVersionFormat(String message) {
        super("Invalid gartaria version format: " + message);
    }

    public InvalidGartaRiaVersionFormat() {
        super("Invalid gartaria version. Empty string");
    }
}

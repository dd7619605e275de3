/*
 * Stand-in for the Pgyer feedback SDK's missing-activity error (not served by any registry).
 */
package com.pgyersdk.screenshot.exception;

public class NoActivityException extends Exception {
    public NoActivityException(String message) {
        super(message);
    }
}

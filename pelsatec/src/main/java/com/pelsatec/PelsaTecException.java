/*
 * Unchecked exception the plug-in uses to report a task failure, optionally with a cause.
 */
package com.pelsatec;

public class PelsaTecException extends RuntimeException {
    public PelsaTecException(String message) {
        super(message);
    }

    public PelsaTecException(String message, Throwable cause) {
        super(message, cause);
    }
}

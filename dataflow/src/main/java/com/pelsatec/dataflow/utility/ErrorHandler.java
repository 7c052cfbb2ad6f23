package com.pelsatec.dataflow.utility;

/**
 * Objects that implement this interface can be used as error handlers.
 */
public interface ErrorHandler {
    /**
     * Handles errors that cause internal warnings.
     * @param info - diagnostic information or short description of the warning.
     * @param exception - exception object that describes the error if any.
     */
    void logWarning(String info, Exception exception);
}

package com.pelsatec.exception;

import com.pelsatec.PelsaTecException;

import org.jetbrains.annotations.NotNull;

/** The java(.exe) configured to run the analyzer core cannot be executed. */
public class PelsaTecInvalidJavaException extends PelsaTecException {
    public PelsaTecInvalidJavaException(final @NotNull String message, final @NotNull String javaPath) {
        super(message);
    }
}

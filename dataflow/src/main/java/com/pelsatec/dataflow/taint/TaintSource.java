/*
 * Wraps the element where taint starts. The private constructor forces use of the factory, which
 * accepts only an invocation, a parameter or an executable.
 */
package com.pelsatec.dataflow.taint;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtParameter;

public class TaintSource {
    private final CtElement element;

    private TaintSource(CtElement source) {
        element = source;
    }

    public CtElement getElement() {
        return element;
    }

    /**
     * Any other element type throws IllegalArgumentException naming its class. A null source fails
     * with NullPointerException while the message is built, because instanceof is false for null.
     */
    public static TaintSource createFromElement(CtElement source) {
        if (
            !(source instanceof CtInvocation)
            && !(source instanceof CtParameter)
            && !(source instanceof CtExecutable)
        ) {
            throw new IllegalArgumentException(
                "source must be CtInvocation, CtExecutable, CtParameter. Not "
                    + source.getClass()
            );
        }
        return new TaintSource(source);
    }
}

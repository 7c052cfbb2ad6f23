package com.pelsatec.dataflow.taint.stategy;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtVariableReference;

/**
 * Base class for strategy, which wants to use {@link TaintWalker}
 */
public abstract class TaintWalkerStrategy {

    /**
     * Determines if given element is a taint source
     *
     * @param element current {@link CtElement} that used to further determine whether it's a source
     * @param status  current {@link InterproceduralStatus}
     * @return true    in case of it's a source
     */
    public abstract boolean isSource(CtElement element, InterproceduralStatus status);

    /**
     * Determines is given reference sanitized or not
     *
     * @param element current {@link CtElement} that owns a reference
     * @param ref     {@link CtVariableReference} that we need to check
     * @return true in case of reference already sanitized, else false
     */
    public abstract boolean isSanitized(CtElement element, CtVariableReference<?> ref);

    /**
     * Determines if the current search should consider the reversal of the branch exit direction.
     *
     * <p>
     * This is used to handle cases where a negated logical expression is used. For example, consider the code below:
     * <pre>{@code
     * if (!StringUtils.isNumber(param)) throw new Exception;
     * [...]
     * Integer.parse(param)  // is safe
     * }</pre>
     * In this scenario, if a conditional branch exits on one side, it should be considered valid on the other side.
     *
     * @param element the {@link CtElement} representing the current element in the AST
     * @return true if the search direction and its safety should be reversed, otherwise false
     */
    public abstract boolean isBranchDirectionReversed(CtElement element);

    /**
     * Determines is a given method is considered as string concatenation method
     *
     * @param method a method, which may be considered as concatenation method
     * @return true in case when provided method is string concatenation method, else false
     */
    public abstract boolean isStringConcatenationMethod(CtInvocation<?> method);

    /**
     * Specifies whether only strings data should be explored.
     */
    public abstract boolean isStringsOnly();
}

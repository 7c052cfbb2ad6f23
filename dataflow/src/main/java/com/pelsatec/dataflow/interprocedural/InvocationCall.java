/*
 * Represents a callsite at a method invocation, chained to the callsite it was reached from. It
 * reports descending traversal and no tainted parameter position.
 */
package com.pelsatec.dataflow.interprocedural;

import com.pelsatec.dataflow.call.MethodSignature;
import com.pelsatec.dataflow.taint.TaintArgumentFlag;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtInvocation;

public class InvocationCall extends CallSite<CtInvocation<?>> {
    private final CtInvocation<?> invocation;
    private final CallSite<?> caller;

    private InvocationCall(CtInvocation<?> invocation, CallSite<?> caller) {
        this.invocation = invocation;
        this.caller = caller;
    }

    /**
     * Returns null instead of building a callsite when isValid fails. Every instance therefore
     * wraps an invocation whose declaration had resolved, which getExecutableFromCall relies on.
     */
    @Nullable
    public static InvocationCall createIfValid(CtInvocation<?> invocation, CallSite<?> caller) {
        if (isValid(invocation)) {
            return new InvocationCall(invocation, caller);
        } else {
            return null;
        }
    }

    /**
     * Requires the invocation, its executable reference and that reference's declaration all to be
     * non-null; a null invocation is rejected rather than throwing.
     */
    public static boolean isValid(CtInvocation<?> invocation) {
        return invocation != null && invocation.getExecutable() != null && invocation.getExecutable().getDeclaration() != null;
    }

    @Override
    public CtInvocation<?> get() {
        return invocation;
    }

    @Override
    public CallSite<?> getParent() {
        return caller;
    }

    @Override
    public MethodSignature getSignature() {
        return MethodSignature.of(invocation);
    }

    @Override
    @Nullable
    public TaintArgumentFlag getDirection() {
        return TaintArgumentFlag.TRAVERSAL_DESC;
    }

    @Override
    @Nullable
    public Integer getParameterPos() {
        return null;
    }

    @Override
    public String toString() {
        return "InvocationCall{" +
                "invocation=" + invocation +
                ", caller=" + caller +
                '}';
    }
}

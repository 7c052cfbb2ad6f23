package com.pelsatec.dataflow.interprocedural;

import com.pelsatec.dataflow.call.MethodSignature;
import com.pelsatec.dataflow.taint.TaintArgumentFlag;

import org.apache.commons.lang3.NotImplementedException;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtExecutable;

public abstract class CallSite<T> {
    /**
     * Returns `generic` node at this callsite
     */
    public abstract T get();

    /**
     * Returns parent callsite
     */
    public abstract CallSite<?> getParent();

    /**
     * Returns signature of this callsite
     */
    public abstract MethodSignature getSignature();

    /**
     * Returns direction of this callsite
     * Taint direction is going from startValue to this callsite
     */
    @Nullable
    public abstract TaintArgumentFlag getDirection();

    /**
     * Returns tainted argument position
     */
    @Nullable
    public abstract Integer getParameterPos();

    /**
     * Returns executable at this callsite or null if executable is unreachable.
     * Valid {@link T} may have no executable at this callsite in case of fields or unresolved invocations
     *
     * @return CtExecutable<?> or null
     */
    public CtExecutable<?> getExecutableFromCall() {
        if (get() instanceof CtExecutable) {
            return (CtExecutable<?>) get();
        }

        // fixme: we should improve that possible InvocationCall can have no CtExecutable
        if (get() instanceof spoon.reflect.code.CtInvocation) {
            return ((CtInvocation<?>) get()).getExecutable().getDeclaration();
        }

        throw new NotImplementedException("You should add another CallSite type: " + getClass().getSimpleName());
    }
}

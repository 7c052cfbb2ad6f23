/*
 * Represents the root callsite where an analysis begins at an executable. It has no parent,
 * direction or parameter position, so a getParent walk that reaches it ends with null.
 */
package com.pelsatec.dataflow.interprocedural;

import com.pelsatec.dataflow.call.MethodSignature;
import com.pelsatec.dataflow.taint.TaintArgumentFlag;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.declaration.CtExecutable;

public class StartCall extends CallSite<CtExecutable<?>> {
    private final CtExecutable<?> executable;

    public StartCall(CtExecutable<?> executable) {
        this.executable = executable;
    }

    @Override
    public CtExecutable<?> get() {
        return executable;
    }

    /**
     * A null parent marks the top of the callsite chain, so code walking getParent must stop on
     * it.
     */
    @Override
    public CallSite<?> getParent() {
        return null;
    }

    @Override
    public MethodSignature getSignature() {
        return MethodSignature.of(executable);
    }

    @Override
    @Nullable
    public TaintArgumentFlag getDirection() {
        return null;
    }

    @Override
    @Nullable
    public Integer getParameterPos() {
        return null;
    }

    @Override
    public String toString() {
        return "StartCall{" +
                "executable=" + executable +
                '}';
    }
}

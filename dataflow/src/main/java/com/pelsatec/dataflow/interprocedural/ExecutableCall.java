/*
 * Represents a callsite that enters a called executable, linking back to the caller's callsite and
 * recording which parameter carries the taint. Callsites chain through getParent, and this one
 * always reports ascending traversal.
 */
package com.pelsatec.dataflow.interprocedural;

import com.pelsatec.dataflow.call.MethodSignature;
import com.pelsatec.dataflow.taint.TaintArgumentFlag;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.declaration.CtExecutable;

public class ExecutableCall extends CallSite<CtExecutable<?>> {
    private final CallSite<?> caller;
    private final CtExecutable<?> executable;
    private final MethodSignature method;
    private final int parameterPos;

    public ExecutableCall(CallSite<?> caller, CtExecutable<?> executable, MethodSignature method, int parameterPos) {
        this.caller = caller;
        this.executable = executable;
        this.method = method;
        this.parameterPos = parameterPos;
    }

    /**
     * Returns the signature given to the constructor, which can differ from getSignature, because
     * that one is rebuilt from the executable on every call.
     */
    public MethodSignature getMethod() {
        return method;
    }

    @NotNull
    @Override
    public Integer getParameterPos() {
        return parameterPos;
    }

    @Override
    public CtExecutable<?> get() {
        return executable;
    }

    @Override
    public CallSite<?> getParent() {
        return caller;
    }

    @Override
    public MethodSignature getSignature() {
        return MethodSignature.of(executable);
    }

    @Override
    public TaintArgumentFlag getDirection() {
        return TaintArgumentFlag.TRAVERSAL_ASC;
    }

    @Override
    public String toString() {
        return "ExecutableCall{" +
                "caller=" + caller +
                ", executable=" + executable +
                ", method=" + method +
                ", parameterPos=" + parameterPos +
                '}';
    }
}

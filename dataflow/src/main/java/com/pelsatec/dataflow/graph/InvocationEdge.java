/*
 * A call-graph edge that also keeps the invocation expression behind the call, giving access to
 * the call site.
 */
package com.pelsatec.dataflow.graph;

import spoon.reflect.code.CtAbstractInvocation;

public class InvocationEdge extends SimpleEdge.Call {
    private final CtAbstractInvocation<?> invocation;

    public InvocationEdge(CtAbstractInvocation<?> invocation) {
        this.invocation = invocation;
    }

    public CtAbstractInvocation<?> getInvocation() {
        return invocation;
    }
}

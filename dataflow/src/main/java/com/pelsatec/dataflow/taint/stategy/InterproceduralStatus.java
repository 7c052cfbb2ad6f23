package com.pelsatec.dataflow.taint.stategy;

import com.pelsatec.dataflow.interprocedural.CallSite;
import com.pelsatec.dataflow.interprocedural.ExecutableReturn;
import com.pelsatec.dataflow.interprocedural.InvocationCall;

/**
 * Direction of the passage between methods
 */
public enum InterproceduralStatus {
    /**
     * From call to declaration.
     */
    DOWNWARD,
    /**
     * From declaration.
     */
    UPWARD;


    /**
     * Finds traversal direction by {@link CallSite}
     *
     * @param site the {@link CallSite} instance
     * @return direction
     */
    public static InterproceduralStatus getFromCallSite(CallSite<?> site) {
        CallSite<?> current = (site instanceof ExecutableReturn) ? site.getParent().getParent() : site;
        return (current instanceof InvocationCall) ? DOWNWARD : UPWARD;
    }
}

/*
 * Marks a return into an executable by type alone; it inherits all state and the ascending
 * direction from ExecutableCall unchanged.
 */
package com.pelsatec.dataflow.interprocedural;

import com.pelsatec.dataflow.call.MethodSignature;

import spoon.reflect.declaration.CtExecutable;

public class ExecutableReturn extends ExecutableCall {
    public ExecutableReturn(CallSite<?> caller, CtExecutable<?> executable, MethodSignature method, int parameterPos) {
        super(caller, executable, method, parameterPos);
    }
}

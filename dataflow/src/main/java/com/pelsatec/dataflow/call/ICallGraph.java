/*
 * Defines the queries on a call graph: callers and callees of an invocation or executable,
 * resolved to source executables, and the raw call edges between or around signatures.
 */
package com.pelsatec.dataflow.call;

import com.pelsatec.dataflow.graph.SimpleEdge;

import java.util.List;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtExecutable;

public interface ICallGraph {

    List<CtExecutable<?>> getCallers(CtInvocation<?> invocation);

    List<CtExecutable<?>> getCalls(CtInvocation<?> invocation);

    List<CtExecutable<?>> getCallers(CtExecutable<?> executable);

    List<CtExecutable<?>> getCalls(CtExecutable<?> executable);

    List<SimpleEdge.Call> getEdgesBetween(MethodSignature source, MethodSignature target);

    List<SimpleEdge.Call> getOutgoingEdges(MethodSignature source);

    List<SimpleEdge.Call> getIncomingEdges(MethodSignature source);

}

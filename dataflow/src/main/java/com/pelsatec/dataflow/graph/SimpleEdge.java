/*
 * Typed views of a jgrapht edge's endpoints through unchecked casts, so a wrong T fails only where
 * the result is used; Call fixes T to MethodSignature.
 */
package com.pelsatec.dataflow.graph;

import com.pelsatec.dataflow.call.MethodSignature;

import org.jgrapht.graph.DefaultEdge;

public class SimpleEdge<T> extends DefaultEdge {
    @SuppressWarnings("unchecked")
    public T getTargetNode() {
        return (T) getTarget();
    }

    @SuppressWarnings("unchecked")
    public T getSourceNode() {
        return (T) getSource();
    }

    public static class Call extends SimpleEdge<MethodSignature> { }
}

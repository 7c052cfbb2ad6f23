/*
 * A global cache that hands out one DefUseChainEdge per source-target pair, so chains connecting
 * the same two elements share one edge object. Both maps compare keys by identity, so equal but
 * distinct elements get separate edges, and entries persist until clear is called.
 */
package com.pelsatec.dataflow.defuse.chain;

import com.pelsatec.dataflow.defuse.element.ChainElement;

import java.util.IdentityHashMap;
import java.util.Map;

public class EdgeCollection {
    private static final EdgeCollection INSTANCE = new EdgeCollection();

    private EdgeCollection() {

    }

    public static EdgeCollection getInstance() {
        return INSTANCE;
    }

    private final Map<ChainElement, Map<ChainElement, DefUseChainEdge>> edges = new IdentityHashMap<>();

    public DefUseChainEdge getEdge(ChainElement source, ChainElement target) {
        if (!edges.containsKey(source)) {
            edges.put(source, new IdentityHashMap<>());
        }

        Map<ChainElement, DefUseChainEdge> edgesFromSource = edges.get(source);
        if (!edgesFromSource.containsKey(target)) {
            edgesFromSource.put(target, new DefUseChainEdge());
        }

        return edges.get(source).get(target);
    }

    public void clear() {
        edges.clear();
    }
}

/*
 * Records, for each chain element, which variables have already been visited and at which ones
 * traversal stopped. The two facts are kept in independent maps that share the same lookup and
 * insert helpers. Nothing is ever removed, and access is not synchronized.
 */
package com.pelsatec.dataflow.taint.cache;

import com.pelsatec.dataflow.defuse.element.ChainElement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import spoon.reflect.declaration.CtVariable;

public class TaintVisitedChainElements {
    private final Map<ChainElement, Set<CtVariable<?>>> visitedHistory = new HashMap<>();
    private final Map<ChainElement, Set<CtVariable<?>>> stopTraversalPlace = new HashMap<>();

    public boolean isVisited(ChainElement element, CtVariable<?> variable) {
        return contains(visitedHistory, element, variable);
    }

    /**
     * An element with no recorded set counts as not containing the variable.
     */
    private boolean contains(Map<ChainElement, Set<CtVariable<?>>> history, ChainElement element, CtVariable<?> variable) {
        Set<CtVariable<?>> variables = history.get(element);
        if (variables == null) {
            return false;
        }
        return variables.contains(variable);
    }

    public void setVisited(ChainElement element, CtVariable<?> variable) {
        add(visitedHistory, element, variable);
    }

    private void add(Map<ChainElement, Set<CtVariable<?>>> history, ChainElement element, CtVariable<?> variable) {
        // Creates the set on first use; adding the same variable again leaves it unchanged.
        history.computeIfAbsent(element, k -> new HashSet<>());
        history.get(element).add(variable);
    }

    public boolean isStopTraversalPlace(ChainElement element, CtVariable<?> variable) {
        return contains(stopTraversalPlace, element, variable);
    }

    public void setStopTraversalPlace(ChainElement element, CtVariable<?> variable) {
        add(stopTraversalPlace, element, variable);
    }
}

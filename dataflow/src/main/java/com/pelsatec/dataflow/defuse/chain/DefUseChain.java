/*
 * Describes a def-use chain as a directed graph of ChainElements joined by DefUseChainEdges,
 * rooted at one first element, owned by one variable, and linked to the parent chains it depends
 * on.
 */
package com.pelsatec.dataflow.defuse.chain;

import com.pelsatec.dataflow.defuse.element.ChainElement;

import java.io.Serializable;
import java.util.Collection;

import org.jetbrains.annotations.Nullable;
import org.jgrapht.Graph;

import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtVariableReference;

public interface DefUseChain extends Serializable, Graph<ChainElement, DefUseChainEdge> {
    ChainElement getFirstChainElement();

    Collection<DefUseChain> getParents();

    CtVariable<?> getOwnerVariable();

    CtVariableReference<?> getOwnerVariableReference();

    /**
     * Returns null when no vertex matches the element.
     */
    @Nullable
    ChainElement find(CtElement element);

    boolean haveSameBeginning(DefUseChain o);

    @Nullable
    CtElement getDefaultExpression();

    Graph<ChainElement, DefUseChainEdge> getDirectedGraph();
}

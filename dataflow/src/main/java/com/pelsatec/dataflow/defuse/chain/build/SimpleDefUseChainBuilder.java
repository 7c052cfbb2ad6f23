/*
 * Grows one def-use chain while tracking the path of most recently added elements, so each new use
 * is linked from the latest one. Edge objects come from the shared EdgeCollection.
 * addElementsFromOtherChain copies a reachable part of another chain and registers this chain as a
 * parent of completed chains that start at the copied elements.
 */
package com.pelsatec.dataflow.defuse.chain.build;

import com.pelsatec.dataflow.defuse.DefUseGraph;
import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.defuse.chain.DefUseChainEdge;
import com.pelsatec.dataflow.defuse.chain.DefUseChainImpl;
import com.pelsatec.dataflow.defuse.chain.EdgeCollection;
import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.utility.SetSortUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtVariable;

public class SimpleDefUseChainBuilder {
    private final static EdgeCollection edgeCollection = EdgeCollection.getInstance();
    private final DefUseChainImpl result;
    /**
     * Never empty: the constructor adds the start element and stepBack always keeps at least one.
     */
    private final List<ChainElement> lastAddedElements;

    public SimpleDefUseChainBuilder(CtVariable<?> owner, ChainElement element, @Nullable CtElement defaultExpression) {
        lastAddedElements = new ArrayList<>();
        lastAddedElements.add(element);
        result = new DefUseChainImpl(element, owner, defaultExpression);
    }

    @NotNull
    public DefUseChainImpl getResult() {
        return result;
    }

    public ChainElement getLastAddedElement() {
        return lastAddedElements.get(lastAddedElements.size() - 1);
    }

    public void stepBack() {
        if (lastAddedElements.size() > 1) {
            lastAddedElements.remove(lastAddedElements.size() - 1);
        }
    }

    public CtVariable<?> getVariable() {
        return result.getOwnerVariable();
    }

    /**
     * Starting at A, addVertex(B) and addVertex(C) give edges A to B and B to C with path [A, B,
     * C]; after stepBack, addVertex(D) adds the edge B to D.
     */
    public void addVertex(ChainElement element) {
        result.addVertex(element);
        ChainElement last = getLastAddedElement();
        DefUseChainEdge edge = edgeCollection.getEdge(last, element);
        result.addEdge(last, element, edge);
        lastAddedElements.add(element);
    }

    /**
     * Links lastElement to each given vertex, then copies, level by level, the other chain's edges
     * whose source has the same getNode value as a frontier vertex. Only vertices not yet in this
     * chain enter the next frontier, so the loop ends once nothing new is added, even on cycles.
     * The path of last-added elements is left unchanged.
     */
    public void addElementsFromOtherChain(ChainElement lastElement, DefUseChain other, List<ChainElement> vertexes, DefUseGraph completedChains) {
        vertexes.forEach(vertex -> {
                    result.addVertex(vertex);
                    result.addEdge(lastElement, vertex, edgeCollection.getEdge(getLastAddedElement(), vertex));
                    addParentToTargetChains(completedChains, vertex);
                }
        );

        do {
            List<ChainElement> nextVertexes = new ArrayList<>();
            for (ChainElement currentVertex : vertexes) {
                // Edges are sorted before filtering, so targets are visited in a fixed order.
                SetSortUtils.sortedListOfDefUseEdges(other.edgeSet()).stream()
                        .filter(edge -> edge.getSource().getNode().equals(currentVertex.getNode()))
                        .map(DefUseChainEdge::getTarget)
                        .forEach(target -> {
                            boolean added = result.addVertex(target);
                            result.addEdge(currentVertex, target, edgeCollection.getEdge(currentVertex, target));
                            addParentToTargetChains(completedChains, target);
                            if (added) {
                                nextVertexes.add(target);
                            }
                        });
            }
            vertexes = nextVertexes;
        } while (!vertexes.isEmpty());
    }

    /**
     * Searches the completed chains of every variable and makes this builder's chain a parent of
     * each DefUseChainImpl whose first element equals start.
     */
    private void addParentToTargetChains(DefUseGraph completedChains, ChainElement start) {
        completedChains.getVariables().stream()
                .map(completedChains::getChains)
                .flatMap(Collection::stream)
                .filter(chain -> chain.getFirstChainElement().equals(start))
                .filter(DefUseChainImpl.class::isInstance)
                .map(DefUseChainImpl.class::cast)
                .forEach(chain -> chain.addParent(result));
    }

    public void addParent(DefUseChainImpl parent) {
        result.addParent(parent);
    }
}

package com.pelsatec.dataflow.taint.iterator;

import com.pelsatec.dataflow.defuse.chain.DefUseChainEdge;
import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.utility.SetSortUtils;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;

import org.jgrapht.Graph;
import org.jgrapht.traverse.AbstractGraphIterator;

/**
 * Simplified version of a depth-first search iterator
 */
public class SimpleDFSIterator extends AbstractGraphIterator<ChainElement, DefUseChainEdge> {

    private final Stack<ChainElement> stack = new Stack<>();
    private final Set<ChainElement> visited = Collections.newSetFromMap(new IdentityHashMap<>());


    /**
     * Constructor of a class.
     *
     * @param graph graph
     * @param start start vertex
     */
    public SimpleDFSIterator(Graph<ChainElement, DefUseChainEdge> graph, ChainElement start) {
        super(graph);
        stack.add(start);
    }

    /**
     * hasNext method for Iterator
     */
    @Override
    public boolean hasNext() {
        // a vertex added twice before it was visited is returned once
        while (!stack.isEmpty() && visited.contains(stack.peek())) {
            stack.pop();
        }
        return !stack.isEmpty();
    }

    /**
     * next method for Iterator
     */
    @Override
    public ChainElement next() {
        if (!hasNext()) {
            throw new NoSuchElementException("No more nodes to traverse.");
        }

        ChainElement current = stack.pop();
        if (visited.add(current)) {
            for (DefUseChainEdge edge : SetSortUtils.sortedListOfDefUseEdges(graph.incomingEdgesOf(current))) {
                ChainElement neighbour = edge.getSource();
                if (!visited.contains(neighbour)) {
                    stack.add(neighbour);
                }
            }
        }

        return current;
    }
}

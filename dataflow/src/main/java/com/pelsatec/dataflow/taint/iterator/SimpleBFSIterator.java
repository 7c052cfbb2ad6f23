package com.pelsatec.dataflow.taint.iterator;

import com.pelsatec.dataflow.defuse.chain.DefUseChainEdge;
import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.utility.SetSortUtils;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Set;

import org.jgrapht.Graph;
import org.jgrapht.traverse.AbstractGraphIterator;

/**
 * Simplified version of a breadth-first search iterator
 */
public class SimpleBFSIterator extends AbstractGraphIterator<ChainElement, DefUseChainEdge> {

    private final Queue<ChainElement> queue = new LinkedList<>();
    private final Set<ChainElement> visited = Collections.newSetFromMap(new IdentityHashMap<>());


    /**
     * Constructor of a class.
     *
     * @param graph graph
     * @param start start vertex
     */
    public SimpleBFSIterator(Graph<ChainElement, DefUseChainEdge> graph, ChainElement start) {
        super(graph);
        queue.add(start);
    }

    /**
     * hasNext method for Iterator
     */
    @Override
    public boolean hasNext() {
        // a vertex added twice before it was visited is returned once
        while (!queue.isEmpty() && visited.contains(queue.peek())) {
            queue.poll();
        }
        return !queue.isEmpty();
    }

    /**
     * next method for Iterator
     */
    @Override
    public ChainElement next() {
        if (!hasNext()) {
            throw new NoSuchElementException("No more nodes to traverse.");
        }

        ChainElement current = queue.poll();
        if (visited.add(current)) {
            for (DefUseChainEdge edge : SetSortUtils.sortedListOfDefUseEdges(graph.incomingEdgesOf(current))) {
                ChainElement neighbour = edge.getSource();
                if (!visited.contains(neighbour)) {
                    queue.add(neighbour);
                }
            }
        }
        return current;
    }
}

package com.pelsatec.dataflow.traversal;

import fr.inria.controlflow.ControlFlowEdge;
import fr.inria.controlflow.ControlFlowNode;

import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Set;

import org.jgrapht.Graph;
import org.jgrapht.traverse.AbstractGraphIterator;

/**
 * This class is for Depth-First-Search path searching alg.
 * We embedded the simple search alg to JGrapht library.
 * We don't have any guarantees that the code has a fast search of any path.
 * I.e we have all of the guarantees of DFS alg which is lays below.
 * That's why in cases when the path cannot be found this search pace will be equal to the count od edges in paths.
 */

public class DFSAnyPath {
    private final Graph<ControlFlowNode, ControlFlowEdge> graph;
    private final ControlFlowNode startVertex;
    private final ControlFlowNode endVertex;

    public DFSAnyPath(Graph<ControlFlowNode, ControlFlowEdge> graph, ControlFlowNode startVertex, ControlFlowNode endVertex) {
        this.graph = graph;
        this.startVertex = startVertex;
        this.endVertex = endVertex;
    }

    public boolean hasPath() {
        SimpleDFSIterator iterator = new SimpleDFSIterator(graph, startVertex);
        while (iterator.hasNext()) {
            ControlFlowNode current = iterator.next();
            // If we reach the specified end vertex, return true
            if (current == endVertex) {
                return true;
            }
        }
        // If we finish traversal without finding the end vertex, return false
        return false;
    }

    private static class SimpleDFSIterator extends AbstractGraphIterator<ControlFlowNode, ControlFlowEdge> {
        private final Deque<ControlFlowNode> stack = new LinkedList<>();
        private final Set<ControlFlowNode> visited = Collections.newSetFromMap(new IdentityHashMap<>());

        private SimpleDFSIterator(Graph<ControlFlowNode, ControlFlowEdge> graph, ControlFlowNode startVertex) {
            super(graph);
            stack.push(startVertex);
        }

        @Override
        public boolean hasNext() {
            return !stack.isEmpty();
        }

        @Override
        public ControlFlowNode next() {
            if (!hasNext()) {
                throw new NoSuchElementException("No more nodes to traverse.");
            }

            ControlFlowNode current = stack.pop(); // Pop the top element of the stack

            // Process the current node if it hasn't been visited
            if (visited.add(current)) {
                // Add all direct neighbors of the current node (using outgoing edges if directed)
                for (ControlFlowEdge edge : graph.outgoingEdgesOf(current)) {
                    ControlFlowNode neighbor = edge.getTargetNode();
                    if (!visited.contains(neighbor)) {
                        stack.push(neighbor);
                    }
                }
            }
            return current;
        }
    }
}

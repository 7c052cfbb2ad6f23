/*
 * Records how taint analysis spread between nodes, usually executables, as a directed graph rooted
 * at the start node. Each node has a NodeInfo that holds taint flags and, per argument number, the
 * directions it was reached in. connect adds nodes and edges while walking, markIncomingWithFlag
 * pushes a flag backwards to every predecessor, and TaintedIterator then walks forward from the
 * start over the nodes that carry source flags.
 */
package com.pelsatec.dataflow.taint;

import com.pelsatec.dataflow.graph.SimpleEdge;
import com.pelsatec.dataflow.utility.SetSortUtils;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.jgrapht.graph.DefaultDirectedGraph;

import spoon.reflect.declaration.CtExecutable;

public class TaintPath<T> {
    private static class Edge extends SimpleEdge<CtExecutable<?>> {
    }

    /**
     * Breadth-first walk from the start node. The start node is returned whatever its flags are,
     * but a successor is queued only if it has LEADS_TO_SOURCE or CONTAINS_SOURCE and was not
     * queued before.
     */
    public class TaintedIterator implements Iterator<T> {
        private final Queue<T> queue = new LinkedList<>();
        private final Set<T> queuedNodes = new HashSet<>();

        private TaintedIterator(T initial) {
            queue.add(initial);
        }

        @Override
        public boolean hasNext() {
            return !queue.isEmpty();
        }

        @Override
        public T next() {
            // Queue.remove throws NoSuchElementException on an empty queue, so check hasNext
            // first.
            T node = queue.remove();

            for (var edge : SetSortUtils.sortedListOfNamed(
                tree.outgoingEdgesOf(node),
                SimpleEdge::getSourceNode
            )) {
                T target = (T) edge.getTargetNode();
                if (!nodes.containsKey(target)) {
                    continue;
                }
                if (!nodes.get(target).hasFlag(TaintFlag.LEADS_TO_SOURCE)
                    && !nodes.get(target).hasFlag(TaintFlag.CONTAINS_SOURCE)
                ) {
                    continue;
                }

                if (queuedNodes.contains(target)) {
                    continue;
                }

                queue.add(target);
                queuedNodes.add(target);
            }
            return node;
        }
    }

    /**
     * Holds the traversed arguments of the method being processed and its flags.
     */
    private static class NodeInfo {
        /**
         * A null key holds flags that are not tied to an argument; the two-argument
         * hasBeenTraversedWithArgumentFlag looks up this key.
         */
        Map<Integer, EnumSet<TaintArgumentFlag>> arguments = new IdentityHashMap<>();
        EnumSet<TaintFlag> flags = EnumSet.noneOf(TaintFlag.class);

        /**
         * The first flag for a parameter creates its set, and later flags are added to that set.
         */
        public void addArgumentFlag(@Nullable Integer parameter, TaintArgumentFlag flag) {
            if (!arguments.containsKey(parameter)) {
                arguments.put(parameter, EnumSet.of(flag));
            } else {
                arguments.get(parameter).add(flag);
            }
        }

        public void addFlag(TaintFlag flag) {
            flags.add(flag);
        }

        public boolean hasFlag(TaintFlag flag) {
            return flags.contains(flag);
        }

        public boolean hasArgumentFlag(@Nullable Integer parameter, TaintArgumentFlag flag) {
            if (!arguments.containsKey(parameter)) {
                return false;
            }
            return arguments.get(parameter).contains(flag);
        }
    }

    /**
     * A JGraphT DefaultDirectedGraph keeps at most one edge per ordered pair, so repeating connect
     * for the same pair adds no second edge.
     */
    private final DefaultDirectedGraph<T, Edge> tree = new DefaultDirectedGraph<>(Edge.class);

    private final Map<T, NodeInfo> nodes = new IdentityHashMap<>();

    private final T start;

    public TaintPath(T start) {
        this.start = start;
        tree.addVertex(start);
        nodes.put(start, new NodeInfo());
    }

    /**
     * Example: with A already in the tree, connect(A, B, TRAVERSAL_DESC, 1) adds B, records {1:
     * [TRAVERSAL_DESC]} for it, and adds the edge A to B. If from is not in the tree, to is still
     * recorded, but with no edge it cannot be reached from the start.
     */
    public void connect(
        T from,
        T to,
        TaintArgumentFlag flag,
        Integer argumentNumber
    ) {
        if (!nodes.containsKey(to)) {
            nodes.put(to, new NodeInfo());
            tree.addVertex(to);
        }

        nodes.get(to).addArgumentFlag(argumentNumber, flag);
        if (tree.containsVertex(from)) {
            tree.addEdge(from, to);
        }
    }

    public boolean hasBeenTraversedWithArgumentFlag(T node, TaintArgumentFlag flag) {
        return hasBeenTraversedWithArgumentFlag(node, null, flag);
    }

    public boolean hasBeenTraversedWithArgumentFlag(T node, @Nullable Integer argumentNumber, TaintArgumentFlag flag) {
        NodeInfo meta = nodes.get(node);

        // An unknown node or a null flag gives false instead of throwing.
        if (meta == null || flag == null) {
            return false;
        }

        return meta.hasArgumentFlag(argumentNumber, flag);
    }

    /**
     * Breadth-first over incoming edges: each predecessor that lacks the flag gets it and is
     * queued. A node that is already flagged is not expanded again, so cycles end. Example: with
     * edges S to A to B, markIncomingWithFlag(B, LEADS_TO_SOURCE) flags A and then S, and B itself
     * stays unflagged.
     */
    public void markIncomingWithFlag(T node, TaintFlag flag) {
        Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        Queue<T> toTraverse = new LinkedList<>();
        toTraverse.add(node);
        while (!toTraverse.isEmpty()) {
            T vertex = toTraverse.poll();

            for (var edge : SetSortUtils.sortedListOfNamed(
                tree.incomingEdgesOf(vertex),
                SimpleEdge::getSourceNode
            )) {
                T src = (T) edge.getSourceNode();
                if (hasBeenTraversedWithFlag(src, flag)) {
                    continue;
                }
                if (visited.contains(src)) {
                    continue;
                }

                toTraverse.add(src);
                addFlag(src, flag);
            }
        }
    }

    public boolean hasBeenTraversedWithFlag(T node, TaintFlag flag) {
        return nodes.containsKey(node) && nodes.get(node).hasFlag(flag);
    }

    /**
     * A null flag is ignored. A node that was never added throws RuntimeException, so add it with
     * the constructor or connect first.
     */
    public void addFlag(T node, @Nullable TaintFlag flag) {
        if (flag == null) {
            return;
        }

        if (!nodes.containsKey(node)) {
            throw new RuntimeException("Node doesn't exist in graph");
        }
        nodes.get(node).addFlag(flag);
    }

    /**
     * Each call starts a new walk from the start node with its own queue.
     */
    public TaintedIterator createIterator() {
        return new TaintedIterator(start);
    }
}

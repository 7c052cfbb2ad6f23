/*
 * Turns unordered sets from the dataflow analysis into lists with a fixed order, so callers visit
 * edges, nodes and elements in a repeatable order. Each public method copies its set into a new
 * ArrayList and sorts it with one of the comparators declared at the bottom. Named elements and
 * call edges are ordered by simple name. Def-use edges, control-flow nodes and chain elements are
 * ordered by a node id. The input set itself is not reordered.
 */
package com.pelsatec.dataflow.utility;

import com.pelsatec.dataflow.defuse.chain.DefUseChainEdge;
import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.graph.SimpleEdge;

import fr.inria.controlflow.ControlFlowNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import spoon.reflect.declaration.CtNamedElement;

public final class SetSortUtils {

    private SetSortUtils() {
        //not called
    }

    /**
     * List.sort is stable, so elements that compare equal keep the order in which the set iterated
     * them.
     */
    public static <T> List<T> sortedListOf(Set<T> set, Comparator<? super T> comparator) {
        List<T> list = new ArrayList<>(set);
        list.sort(comparator);
        return list;
    }

    public static List<SimpleEdge.Call> sortedListOfCalls(Set<SimpleEdge.Call> set) {
        return sortedListOf(set, SIMPLE_EDGE_CALL_COMPARATOR);
    }

    public static <T extends CtNamedElement> List<T> sortedListOfNamed(Set<T> set) {
        return sortedListOf(set, NAMED_ELEMENT_COMPARATOR);
    }

    /**
     * Sorts any type by the named element that the selector returns. The selector is applied to
     * both sides of every comparison, so it runs many times on large sets.
     */
    public static <T> List<T> sortedListOfNamed(Set<T> set,
                                                Function<T, CtNamedElement> selector) {
        return sortedListOf(set,
                (o1, o2) -> NAMED_ELEMENT_COMPARATOR.compare(selector.apply(o1), selector.apply(o2)));
    }

    public static List<DefUseChainEdge> sortedListOfDefUseEdges(Set<DefUseChainEdge> set) {
        return sortedListOf(set, DEF_USE_CHAIN_EDGE_COMPARATOR);
    }

    public static List<ControlFlowNode> sortedListOfNodes(Set<ControlFlowNode> set) {
        return sortedListOf(set, CONTROL_FLOW_NODE_COMPARATOR);
    }

    public static List<ChainElement> sortedListOfElements(Set<ChainElement> set) {
        return sortedListOf(set, CHAIN_ELEMENT_COMPARATOR);
    }

    /**
     * These static fields are assigned during class initialization, which completes before any
     * static method above can run, so declaring them last does not leave them null.
     */
    private static final Comparator<SimpleEdge.Call> SIMPLE_EDGE_CALL_COMPARATOR =
            Comparator.comparing(call -> call.getSourceNode().getSimpleName());

    /**
     * String comparison is case-sensitive, so "Zeta" sorts before "alpha".
     */
    private static final Comparator<? super CtNamedElement> NAMED_ELEMENT_COMPARATOR =
            Comparator.comparing(CtNamedElement::getSimpleName);

    /**
     * Orders edges by the id of their source's node, ascending. Sources with ids 7, 3 and 5 put
     * the edges in the order 3, 5, 7, and edges that share a source node tie.
     */
    private static final Comparator<DefUseChainEdge> DEF_USE_CHAIN_EDGE_COMPARATOR =
            Comparator.comparingInt(defUseChainEdge -> defUseChainEdge.getSource().getNode().getId());

    private static final Comparator<ControlFlowNode> CONTROL_FLOW_NODE_COMPARATOR =
            Comparator.comparingInt(ControlFlowNode::getId);

    private static final Comparator<ChainElement> CHAIN_ELEMENT_COMPARATOR =
            Comparator.comparingInt(el -> el.getNode().getId());
}

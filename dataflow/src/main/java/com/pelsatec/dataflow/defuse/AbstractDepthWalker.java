package com.pelsatec.dataflow.defuse;

import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.ControlFlowNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * An abstract implementation of the graph traversal, using the depth-first search algorithm.
 */
public abstract class AbstractDepthWalker {
    /**
     * Current path descending along graph nodes.
     * <br/>
     * The graph may contain loop structures.
     */
    private final List<ControlFlowNode> path = new ArrayList<>();

    /**
     * Reflection of the {@link #path} field.
     * The elements of list shows number of the own verified edges.
     * <br/>
     * This path reflection allows to implement the depth-first search traversing algorithm.
     */
    private final List<Integer> verifiedEdgeCounters = new ArrayList<>();

    /**
     * Current visited node.
     */
    private ControlFlowNode currentNode = null;

    /**
     * All visited nodes
     */
    private final Set<ControlFlowNode> visitedNodes = new HashSet<>();

    /**
     * @return Last visited node in the {@link #path}
     */
    private ControlFlowNode getLastVisitedNode() {
        return path.get(path.size() - 1);
    }

    /**
     * @return Number of verified edges (of number of the child nodes)
     */
    private int getCountOfVerifiedEdges() {
        return verifiedEdgeCounters.get(verifiedEdgeCounters.size() - 1);
    }

    /**
     * Removes last elements in the {@link #path}, and corresponding element in the {@link #verifiedEdgeCounters}
     */
    private void removeLast() {
        path.remove(path.size() - 1);
        verifiedEdgeCounters.remove(verifiedEdgeCounters.size() - 1);
    }

    /**
     * Corresponds to {@link #removeLast()} method.
     * Adds element to the {@link #path}, and corresponding element in the {@link #verifiedEdgeCounters}
     * @param currentNode that will be added
     * @param verifiedEdgeCount that will be added
     */
    private void addToPath(ControlFlowNode currentNode, int verifiedEdgeCount) {
        path.add(currentNode);
        verifiedEdgeCounters.add(verifiedEdgeCount);
    }

    /**
     * @return current node
     */
    public ControlFlowNode getCurrentNode() {
        return currentNode;
    }

    /**
     * Tries to go to the next child of the {@link #currentNode}.
     * In the successful character, {@link #path} increases.
     * @return flag with result of the operation: {@code true} if increases {@link #path}.
     */
    private boolean findNextNode() {

        int notVerifiedEdgeIndex = getCountOfVerifiedEdges();
        List<ControlFlowNode> nextNodes = getAllNextNodes();

        if (notVerifiedEdgeIndex == nextNodes.size()) return false; // graph edges are over

        ControlFlowNode newNode = nextNodes.get(notVerifiedEdgeIndex);
        removeLast();
        addToPath(currentNode, notVerifiedEdgeIndex + 1);
        addToPath(newNode, 0);

        return true;
    }

    /**
     * @return all child nodes. It adjusts loops structure.
     */
    protected List<ControlFlowNode> getAllNextNodes() {
        List<ControlFlowNode> nextNodes = new ArrayList<>();
        for (ControlFlowNode nextNode : currentNode.next()) {
            // if contains - mean it is edge or follow statement in loop structure
            if (path.contains(nextNode)) {
                ControlFlowNode unboxedLoop = unboxLoop(nextNode);
                if (unboxedLoop != null) {
                    nextNodes.add(unboxedLoop);
                }
            } else nextNodes.add(nextNode);

        }
        return nextNodes;
    }

    /**
     * An edge in a graph can asure the structure of the fragment in which it is located.
     * This method allows to check follow structure and return next edge if possible
     *
     * @param loopNode - loop edge in graph, that contains in the {@link #path}
     *
     * @return graph node if it possible to transient entire "loop-structure" represented by follow edge, else {@code null}
     */
    @Nullable
    private ControlFlowNode unboxLoop(ControlFlowNode loopNode) {
        return loopNode.next()
                .stream()
                .filter(vertex -> !path.contains(vertex))
                .findFirst()
                .orElse(null);
    }

    /**
     * Algorithm of the concrete graph traversal using the structure's fields.
     * At point, where was enter to the node, you can execute some algorithm (it is {@link #onEnterNode()} method),
     * and then the same for exit (it is {@link #onExitNode()} method)
     * @param graph that will be traversed
     */
    protected final void walk(ControlFlowGraph graph) {
        ControlFlowNode startNode = graph.vertexSet().iterator().next();
        addToPath(startNode, 0);

        boolean enteringNode = true;
        do { // while exists unverified edges
            currentNode = getLastVisitedNode();

            if (visitedNodes.contains(currentNode) && enteringNode) {
                onEnterVisitedNode();
                removeLast();
                enteringNode = false; 
                continue;
            }
            
            if(enteringNode){
                onEnterNode();
                visitedNodes.add(currentNode);
            }

            enteringNode = findNextNode();

            if (!enteringNode) {
                onExitNode();
                removeLast();
            }
        } while (!path.isEmpty());
    }

    protected abstract void onEnterNode();
    protected abstract void onExitNode();
    protected abstract void onEnterVisitedNode();

}

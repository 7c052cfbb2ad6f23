// Stand-in for Spoon's control-flow module (fr.inria.controlflow), which no registry here serves:
// the control-flow graph of one executable; its first vertex is the BEGIN node.
package fr.inria.controlflow;

import java.util.List;
import java.util.stream.Collectors;

import org.jgrapht.graph.DefaultDirectedGraph;

import spoon.reflect.declaration.CtElement;

public class ControlFlowGraph extends DefaultDirectedGraph<ControlFlowNode, ControlFlowEdge> {
    public ControlFlowGraph() {
        super(ControlFlowEdge.class);
    }

    public ControlFlowNode findNode(CtElement statement) throws NotFoundException {
        return vertexSet().stream()
                .filter(node -> node.getStatement() == statement)
                .findFirst()
                .orElseThrow(() -> new NotFoundException("No control-flow node for " + statement));
    }

    public List<ControlFlowNode> findNodesOfKind(BranchKind kind) {
        return vertexSet().stream().filter(node -> node.getKind() == kind).collect(Collectors.toList());
    }
}

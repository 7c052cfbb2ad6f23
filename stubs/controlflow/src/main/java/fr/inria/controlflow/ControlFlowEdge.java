// Stand-in for Spoon's control-flow module (fr.inria.controlflow), which no registry here serves:
// an edge of a ControlFlowGraph.
package fr.inria.controlflow;

import org.jgrapht.graph.DefaultEdge;

public class ControlFlowEdge extends DefaultEdge {
    public ControlFlowNode getTargetNode() {
        return (ControlFlowNode) getTarget();
    }
}

// Stand-in for Spoon's control-flow module (fr.inria.controlflow), which no registry here serves:
// the naive way exceptions flow: any statement of a try body may throw, so each leads to every catch of that try.
package fr.inria.controlflow;

import java.util.List;

public class NaiveExceptionControlFlowStrategy {
    void connectToCatches(ControlFlowGraph graph, List<ControlFlowNode> tryBody, List<ControlFlowNode> catches) {
        for (ControlFlowNode node : tryBody) {
            if (node.getStatement() != null) {
                catches.forEach(catchNode -> graph.addEdge(node, catchNode));
            }
        }
    }
}

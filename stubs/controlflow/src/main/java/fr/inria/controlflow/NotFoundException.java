// Stand-in for Spoon's control-flow module (fr.inria.controlflow), which no registry here serves:
// thrown by ControlFlowGraph.findNode when no node holds the statement.
package fr.inria.controlflow;

public class NotFoundException extends Exception {
    public NotFoundException(String message) {
        super(message);
    }
}

// Stand-in for Spoon's control-flow module (fr.inria.controlflow), which no registry here serves:
// thrown by ControlFlowBuilder for a return inside a try that has a finally block, which it does not model.
package fr.inria.controlflow;

public class UnsupportedReturnException extends RuntimeException {
    public UnsupportedReturnException(String message) {
        super(message);
    }
}

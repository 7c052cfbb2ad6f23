// Stand-in for Spoon's control-flow module (fr.inria.controlflow), which no registry here serves:
// the kinds of control-flow nodes the project tests, and those ControlFlowBuilder makes.
package fr.inria.controlflow;

public enum BranchKind {
    /** Entry of the executable: the first vertex of the graph. */
    BEGIN,
    /** The one exit of the executable. */
    EXIT,
    /** A statement that does not branch. */
    STATEMENT,
    /** The condition of an if or a loop, the selector of a switch: one outgoing edge per way on. */
    BRANCH,
    BLOCK_BEGIN,
    BLOCK_END,
    /** Where ways join: after an if, a loop, a switch or a try, and at the start of a case. */
    CONVERGE,
    /** Start of a try statement. */
    TRY
}

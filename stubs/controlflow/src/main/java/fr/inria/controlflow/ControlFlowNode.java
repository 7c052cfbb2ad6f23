// Stand-in for Spoon's control-flow module (fr.inria.controlflow), which no registry here serves:
// a node of a ControlFlowGraph, made by ControlFlowBuilder.
package fr.inria.controlflow;

import java.util.List;
import java.util.stream.Collectors;

import spoon.reflect.declaration.CtElement;

public class ControlFlowNode {
    private final int id;
    private final BranchKind kind;
    private final CtElement statement;
    private final ControlFlowGraph parent;

    ControlFlowNode(int id, BranchKind kind, CtElement statement, ControlFlowGraph parent) {
        this.id = id;
        this.kind = kind;
        this.statement = statement;
        this.parent = parent;
    }

    /** Position of the node in the order the builder made them, which follows the source. */
    public int getId() {
        return id;
    }

    public BranchKind getKind() {
        return kind;
    }

    /**
     * The statement of the node; for a BRANCH node its condition (or switch selector), for a catch its variable;
     * null for the nodes without one (BEGIN, EXIT, BLOCK_BEGIN, BLOCK_END, CONVERGE, TRY).
     */
    public CtElement getStatement() {
        return statement;
    }

    /** The nodes this one leads to, in the order the edges were added: an if condition leads to its then branch first. */
    public List<ControlFlowNode> next() {
        return parent.outgoingEdgesOf(this).stream().map(ControlFlowEdge::getTargetNode).collect(Collectors.toList());
    }

    @Override
    public String toString() {
        return id + " " + kind + (statement == null ? "" : " " + statement);
    }
}

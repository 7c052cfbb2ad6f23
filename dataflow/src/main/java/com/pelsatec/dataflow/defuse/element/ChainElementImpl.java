/*
 * The default chain element holds one control-flow node, exposes its statement, and answers chain
 * questions from the edges that the given chain has at this instance. No equals is defined, so two
 * wrappers of the same node are separate vertices.
 */
package com.pelsatec.dataflow.defuse.element;

import com.pelsatec.dataflow.defuse.chain.DefUseChain;

import fr.inria.controlflow.BranchKind;
import fr.inria.controlflow.ControlFlowNode;

import java.util.ArrayList;
import java.util.List;

import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.visitor.CtScanner;

public class ChainElementImpl implements ChainElement {

    private final ControlFlowNode controlFlowNode;

    protected ChainElementImpl(ControlFlowNode cfgNode) {
        controlFlowNode = cfgNode;
    }

    @Override
    public CtElement getElement() {
        return controlFlowNode.getStatement();
    }

    @Override
    public ControlFlowNode getNode() {
        return controlFlowNode;
    }

    @Override
    public String toString() {
        return getNode().toString();
    }

    @Override
    public List<CtVariableAccess<?>> getVariableUsages(CtVariable<?> owner) {
        var res = new ArrayList<CtVariableAccess<?>>();

        // Scans the whole statement and keeps every read and write whose declaration equals the
        // owner, in scan order.
        new CtScanner() {
            @Override
            public <T> void visitCtVariableRead(CtVariableRead<T> variableRead) {
                if(variableRead.getVariable().getDeclaration().equals(owner)) {
                    res.add(variableRead);
                }
            }

            @Override
            public <T> void visitCtVariableWrite(CtVariableWrite<T> write) {
                if(write.getVariable().getDeclaration().equals(owner)) {
                    res.add(write);
                }
            }
        }.scan(getElement());

        // Callers are expected to pass a variable this element touches; with assertions on, an
        // element without such an access fails here.
        assert !res.isEmpty();

        return res;
    }

    @Override
    public boolean isFirstNode(DefUseChain graph) {
        return graph.incomingEdgesOf(this).isEmpty();
    }

    @Override
    public boolean isLastNode(DefUseChain graph) {
        return graph.outgoingEdgesOf(this).isEmpty();
    }

    @Override
    public boolean isBegin() {
        return controlFlowNode.getKind() == BranchKind.BEGIN;
    }
}

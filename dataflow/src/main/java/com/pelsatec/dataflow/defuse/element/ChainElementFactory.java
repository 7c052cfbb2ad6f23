/*
 * Wraps a control-flow node: a statement whose direct parent is a CtIf gets the if-aware element,
 * and every other node, statementless ones included, gets the plain one.
 */
package com.pelsatec.dataflow.defuse.element;

import fr.inria.controlflow.ControlFlowNode;

import spoon.reflect.code.CtIf;

public class ChainElementFactory {
    public static ChainElement create(ControlFlowNode node) {
        if(node.getStatement() != null && node.getStatement().getParent() instanceof CtIf) {
            return new ChainElementIfImpl(node);
        }

        return new ChainElementImpl(node);
    }
}

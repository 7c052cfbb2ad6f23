/*
 * Defines a vertex of a def-use chain: it wraps one control-flow node and its statement, collects
 * the accesses of a given variable inside that statement, and reports whether it starts or ends a
 * chain.
 */
package com.pelsatec.dataflow.defuse.element;

import com.pelsatec.dataflow.defuse.chain.DefUseChain;

import fr.inria.controlflow.ControlFlowNode;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtVariable;

public interface ChainElement extends Serializable {
    @Nullable
    CtElement getElement();

    ControlFlowNode getNode();

    List<CtVariableAccess<?>> getVariableUsages(CtVariable<?> variable);

    boolean isFirstNode(DefUseChain graph);
    boolean isLastNode(DefUseChain graph);
    boolean isBegin();
}

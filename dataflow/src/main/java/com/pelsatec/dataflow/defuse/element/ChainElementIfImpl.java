/*
 * A chain element for a node whose statement sits directly under an if; for a variable it returns
 * the condition operands that read it.
 */
package com.pelsatec.dataflow.defuse.element;

import fr.inria.controlflow.ControlFlowNode;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.filter.TypeFilter;

public class ChainElementIfImpl extends ChainElementImpl {

    protected ChainElementIfImpl(ControlFlowNode cfgNode) {
        super(cfgNode);
    }

    /**
     * The factory builds this type only for a node with a statement, so here the value is not
     * null.
     */
    @Override @NotNull
    public CtElement getElement() {
        return super.getElement();
    }

    @NotNull
    public List<CtElement> getOperands(@NotNull CtVariableReference<?> variable) {

        // Each read of the variable yields one entry, so two reads give two operands; references
        // are matched with equals.
        return getElement().getElements(new TypeFilter<>(CtVariableRead.class))
            .stream()
            .filter(x -> x.getVariable().equals(variable))
            .map(ChainElementIfImpl::getOperand)
            .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Climbs from a read to the outermost ancestor still directly under an operator or the if: in
     * if (a.size() > 0) the read of a becomes a.size().
     */
    @NotNull
    private static CtElement getOperand(@NotNull CtElement el) {

        while (
            !(el.getParent() instanceof CtBinaryOperator)
            &&
            !(el.getParent() instanceof CtUnaryOperator)
            &&
            !(el.getParent() instanceof CtIf)) {
            el = el.getParent();
        }

        return el;
    }
}

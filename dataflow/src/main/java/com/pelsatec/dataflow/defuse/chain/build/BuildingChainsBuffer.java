/*
 * Keeps, per variable, a stack of chain builders whose top is the variable's current version: a
 * new definition is pushed, and popping it exposes the previous version again. A key stays only
 * while its stack is non-empty, so hasVariable means a current builder exists.
 */
package com.pelsatec.dataflow.defuse.chain.build;

import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.utility.SetSortUtils;

import fr.inria.controlflow.ControlFlowNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.declaration.CtVariable;

public class BuildingChainsBuffer {
    private final Map<CtVariable<?>, Deque<SimpleDefUseChainBuilder>> chainsBuffer;

    public BuildingChainsBuffer() {
        chainsBuffer = new HashMap<>();
    }

    /**
     * The stack is looked up without a null check, so callers test hasVariable first.
     */
    public void addUsing(CtVariable<?> variable, ChainElement element) {
        chainsBuffer.get(variable).getFirst().addVertex(element);
    }

    public void addNewVersion(SimpleDefUseChainBuilder newVersion) {
        CtVariable<?> variable = newVersion.getVariable();
        chainsBuffer.computeIfAbsent(variable, k -> new ArrayDeque<>());
        chainsBuffer.get(variable).push(newVersion);
    }

    /**
     * Undoes the top builder's last step only when that step was made at the given node;
     * otherwise, or when the variable has no stack, nothing changes.
     */
    public void stepBack(CtVariable<?> variable, ControlFlowNode node) {
        Optional.ofNullable(chainsBuffer.get(variable))
                .map(Deque::getFirst)
                .filter(chainBuilder -> chainBuilder.getLastAddedElement().getNode().equals(node))
                .ifPresent(SimpleDefUseChainBuilder::stepBack);
    }

    @Nullable
    public SimpleDefUseChainBuilder pop(CtVariable<?> variable) {
        Deque<SimpleDefUseChainBuilder> deque = chainsBuffer.get(variable);
        if (deque == null) {
            return null;
        }
        // getFirst is the element that push inserted last, so the most recent version is returned.
        SimpleDefUseChainBuilder result = deque.getFirst();
        deque.pop();
        if (deque.isEmpty()) {
            chainsBuffer.remove(variable);
        }
        return result;
    }

    @Nullable
    public SimpleDefUseChainBuilder get(CtVariable<?> variable) {
        Deque<SimpleDefUseChainBuilder> deque = chainsBuffer.get(variable);
        if (deque == null) {
            return null;
        }
        return deque.getFirst();
    }

    public boolean hasVariable(CtVariable<?> variable) {
        return chainsBuffer.containsKey(variable);
    }

    public List<CtVariable<?>> getVariables() {
        // Returns the keys through SetSortUtils rather than in hash order.
        return SetSortUtils.sortedListOfNamed(chainsBuffer.keySet());
    }

    public void clear() {
        chainsBuffer.clear();
    }
}

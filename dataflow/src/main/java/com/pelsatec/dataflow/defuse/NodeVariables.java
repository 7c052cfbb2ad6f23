/*
 * Collects what one scanned statement does to variables: which ones it writes, reads, reads
 * without impact, and initializes, plus an expression per variable recorded through
 * addDefaultExpression. Scanners fill it through the add methods, and chain builders read it back
 * through the getters, which return sorted lists instead of raw hash-set order.
 */
package com.pelsatec.dataflow.defuse;

import com.pelsatec.dataflow.utility.SetSortUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtVariable;

public class NodeVariables {
    private final Set<CtVariable<?>> writeVariables;
    private final Set<CtVariable<?>> readVariables;
    private final Set<CtVariable<?>> nonImpactVariables;
    private final Set<CtVariable<?>> initializeVariables;
    /**
     * Kept apart from the sets: a variable may have an entry here without being in any set, and a
     * stored value may be null.
     */
    private final Map<CtVariable<?>, CtElement> defaultExpressions;

    public NodeVariables() {
        writeVariables = new HashSet<>();
        readVariables = new HashSet<>();
        initializeVariables = new HashSet<>();
        nonImpactVariables = new HashSet<>();
        defaultExpressions = new HashMap<>();
    }

    public List<CtVariable<?>> getInitializeVariables() {
        return SetSortUtils.sortedListOfNamed(initializeVariables);
    }

    public List<CtVariable<?>> getWriteVariables() {
        return SetSortUtils.sortedListOfNamed(writeVariables);
    }

    public List<CtVariable<?>> getReadVariables() {
        return SetSortUtils.sortedListOfNamed(readVariables);
    }

    public List<CtVariable<?>> getNonImpactVariables() {
        return SetSortUtils.sortedListOfNamed(nonImpactVariables);
    }

    /**
     * Returns null both when no entry exists and when null was stored for the variable, so callers
     * cannot tell these cases apart.
     */
    @Nullable
    public CtElement getDefaultExpression(CtVariable<?> variable) {
        return defaultExpressions.get(variable);
    }

    public void addRead(CtVariable<?> variable) {
        readVariables.add(variable);
    }

    public void addNonImpactRead(CtVariable<?> variable) {
        nonImpactVariables.add(variable);
    }

    public void addWrite(CtVariable<?> variable) {
        writeVariables.add(variable);
    }

    public void addInitialize(CtVariable<?> variable) {
        initializeVariables.add(variable);
    }

    /**
     * A second call for the same variable replaces the earlier expression.
     */
    public void addDefaultExpression(CtVariable<?> variable, @Nullable CtElement defaultExpression) {
        defaultExpressions.put(variable, defaultExpression);
    }
}

package com.pelsatec.dataflow.defuse;

import com.pelsatec.dataflow.defuse.chain.DefUseChain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtVariableReference;

/**
 * Structure for storing {@link DefUseChain}s and allowing to deal with them efficiently
 * {@link DefUseGraphBuilder build logic}
 */
public class DefUseGraph {
    // keyed by identity: two variables of the same name, type and initializer in different scopes are equal elements
    private final Map<CtVariable<?>, List<DefUseChain>> defUseChains = new IdentityHashMap<>();

    public void addChain(DefUseChain chain) {
        CtVariable<?> variable = chain.getOwnerVariable();
        if (!defUseChains.containsKey(variable)) {
            defUseChains.put(variable, new ArrayList<>());
        }
        defUseChains.get(variable).add(chain);
    }

    /**
     * Give all chain assigned to variable
     *
     * @param variable owner of chain
     * @return all known chains or empty list if none known
     */
    public List<DefUseChain> getChains(@NotNull CtVariable<?> variable) {
        List<DefUseChain> chains = defUseChains.get(variable);
        return chains != null ? chains : Collections.emptyList();
    }

    /**
     * Finds the chains of the reference's declaration, or, where it has none, of the variable whose reference equals it
     */
    public List<DefUseChain> getChains(@NotNull CtVariableReference<?> reference) {
        CtVariable<?> declaration = reference.getDeclaration();
        if (declaration != null) {
            return getChains(declaration);
        }
        CtVariable<?> variable = defUseChains.keySet().stream()
                .filter(v -> v.getReference().equals(reference))
                .findFirst().orElse(null);
        return variable != null ? getChains(variable) : Collections.emptyList();
    }

    public Set<CtVariable<?>> getVariables() {
        return defUseChains.keySet();
    }
}

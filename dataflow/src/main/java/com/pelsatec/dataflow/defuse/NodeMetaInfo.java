package com.pelsatec.dataflow.defuse;

import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.defuse.chain.build.BuildingChainsBuffer;
import com.pelsatec.dataflow.defuse.chain.build.SimpleDefUseChainBuilder;
import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.defuse.element.ChainElementFactory;

import fr.inria.controlflow.ControlFlowNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.declaration.CtVariable;

/**
 * What the def-use walk keeps about one control-flow node, so that the chains of another path that reaches
 * the node again can be joined to the usages found after it the first time.
 */
public class NodeMetaInfo {
    private final ChainElement chainElement;
    private NodeVariables nodeVariables = new NodeVariables();

    /**
     * Chain version of each variable right after the node, when the walk first entered it.
     */
    private final Map<CtVariable<?>, SimpleDefUseChainBuilder> snapshot = new HashMap<>();

    /**
     * For each variable of the {@link #snapshot}: the usages that come first after the node, each with a chain
     * that holds it (and so the usages after it).
     */
    private final Map<CtVariable<?>, Map<ChainElement, DefUseChain>> lastAddedElements = new HashMap<>();

    public NodeMetaInfo(ControlFlowNode node) {
        chainElement = ChainElementFactory.create(node);
    }

    public ChainElement getChainElement() {
        return chainElement;
    }

    public NodeVariables getNodeVariables() {
        return nodeVariables;
    }

    public void addSnapshot(BuildingChainsBuffer buffer, NodeVariables variables) {
        nodeVariables = variables;
        buffer.getVariables().forEach(variable -> snapshot.put(variable, buffer.get(variable)));
    }

    /**
     * Called when the walk leaves the node: all its next nodes have been left already.
     */
    public void saveInfoAboutLastAddedElements(Map<ControlFlowNode, NodeMetaInfo> nodes, List<ControlFlowNode> nextNodes) {
        snapshot.forEach((variable, builder) -> {
            Map<ChainElement, DefUseChain> usages = new LinkedHashMap<>();
            nextNodes.forEach(next -> usages.putAll(nodes.get(next).getUsagesFrom(variable, builder.getResult())));
            lastAddedElements.put(variable, usages);
        });
    }

    /**
     * Called when the walk reaches the node again: the chain each variable has on this path gets the usages
     * that the variable has from here on.
     */
    public void generateSubgraph(BuildingChainsBuffer buffer, DefUseGraph result) {
        for (CtVariable<?> variable : buffer.getVariables()) {
            SimpleDefUseChainBuilder builder = buffer.get(variable);
            getUsagesFrom(variable, builder.getResult()).forEach((usage, chain) ->
                    builder.addElementsFromOtherChain(builder.getLastAddedElement(), chain, List.of(usage), result));
        }
    }

    /**
     * The first usages of the variable's value that reaches this node: the node itself when it reads the
     * variable, none when it only writes it, else those after it.
     *
     * @param incoming a chain of the value that reaches the node, used when the node both reads and writes it
     */
    @NotNull
    private Map<ChainElement, DefUseChain> getUsagesFrom(CtVariable<?> variable, DefUseChain incoming) {
        boolean defines = nodeVariables.getWriteVariables().contains(variable)
                || nodeVariables.getInitializeVariables().contains(variable);
        if (nodeVariables.getReadVariables().contains(variable) || nodeVariables.getNonImpactVariables().contains(variable)) {
            SimpleDefUseChainBuilder passing = snapshot.get(variable);
            return Map.of(chainElement, defines || passing == null ? incoming : passing.getResult());
        }
        return defines ? Collections.emptyMap() : lastAddedElements.getOrDefault(variable, Collections.emptyMap());
    }
}

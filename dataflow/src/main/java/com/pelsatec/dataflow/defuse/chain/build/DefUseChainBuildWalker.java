/*
 * Builds def-use chains for one executable by walking its control flow graph. Each parameter gets
 * an open chain at the graph's first vertex. On entering a node, its statement is scanned, uses
 * are appended to the current chains, writes and initializations push new chain versions, and a
 * snapshot goes to the node's NodeMetaInfo. On exiting a node, the versions it pushed are popped
 * into the result and its reads step back, while onEnterVisitedNode delegates to the stored meta
 * info.
 */
package com.pelsatec.dataflow.defuse.chain.build;

import com.pelsatec.dataflow.defuse.AbstractDepthWalker;
import com.pelsatec.dataflow.defuse.DefUseGraph;
import com.pelsatec.dataflow.defuse.DefUseScanner;
import com.pelsatec.dataflow.defuse.NodeMetaInfo;
import com.pelsatec.dataflow.defuse.NodeVariables;
import com.pelsatec.dataflow.defuse.element.ChainElement;

import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.ControlFlowNode;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtVariableReference;

public class DefUseChainBuildWalker extends AbstractDepthWalker {
    private final Map<ControlFlowNode, NodeMetaInfo> nodes;
    private final DefUseGraph result;
    private final BuildingChainsBuffer buildingChainsBuffer;
    /**
     * Passed to every scanner, so reference-to-variable lookups are shared across nodes.
     */
    private final Map<CtVariableReference<?>, CtVariable<?>> referenceCtVariableMap;

    public DefUseChainBuildWalker(Map<ControlFlowNode, NodeMetaInfo> nodes) {
        // Created once, so repeated process calls return the same DefUseGraph, and each call adds
        // its chains to it.
        result = new DefUseGraph();
        buildingChainsBuffer = new BuildingChainsBuffer();
        referenceCtVariableMap = new HashMap<>();
        this.nodes = nodes;
    }

    public DefUseGraph process(ControlFlowGraph cfg, CtExecutable<?> executable) {
        buildingChainsBuffer.clear();
        // The parameter chains start at the element of whichever vertex the vertex set's iterator
        // yields first.
        ChainElement startNode = nodes.get(cfg.vertexSet().iterator().next()).getChainElement();
        executable
                .getParameters()
                .forEach(parameter ->
                        buildingChainsBuffer.addNewVersion(
                                new SimpleDefUseChainBuilder(parameter, startNode, null)));
        walk(cfg);
        // Takes each parameter's current builder after the walk and adds its chain to the result.
        executable
                .getParameters()
                .forEach(parameter ->
                        result.addChain(
                                buildingChainsBuffer.get(parameter).getResult()));

        return result;
    }

    @Override
    protected void onEnterNode() {
        ControlFlowNode currentNode = getCurrentNode();
        NodeVariables vars = findVariables(currentNode.getStatement());
        NodeMetaInfo nodeMetaInfo = nodes.get(currentNode);
        ChainElement element = nodeMetaInfo.getChainElement();

        // Uses are attached before addWriting and addCreating push new versions, so reads land on
        // the version that was current before this statement. The snapshot is taken last, after
        // all pushes.
        addNonImpactReading(element, vars);
        addReading(element, vars);
        addWriting(element, vars);
        addCreating(element, vars);

        nodeMetaInfo.addSnapshot(buildingChainsBuffer, vars);
    }

    private NodeVariables findVariables(@Nullable CtElement element) {
        DefUseScanner scanner = new DefUseScanner(referenceCtVariableMap);
        scanner.scan(element);
        return scanner.getResult();
    }

    /**
     * Variables written at this node are skipped here and handled in addWriting; variables without
     * an open chain are ignored.
     */
    private void addNonImpactReading(ChainElement element, NodeVariables allVariablesInNode) {
        allVariablesInNode.getNonImpactVariables().stream()
                .filter(variable -> !allVariablesInNode.getWriteVariables().contains(variable))
                .filter(buildingChainsBuffer::hasVariable)
                .forEach(variable -> buildingChainsBuffer.addUsing(variable, element));
    }

    private void addReading(ChainElement element, NodeVariables allVariablesInNode) {
        allVariablesInNode.getReadVariables().stream()
                .filter(variable -> !allVariablesInNode.getWriteVariables().contains(variable))
                .filter(buildingChainsBuffer::hasVariable)
                .forEach(variable -> buildingChainsBuffer.addUsing(variable, element));
    }

    /**
     * For y = x + y, the old y chain gets this element and becomes a parent of the new y chain,
     * and the current x chain is added as another parent. Variables with no open chain are not
     * versioned.
     */
    private void addWriting(ChainElement element, NodeVariables allVariablesInNode) {
        for (CtVariable<?> variable : allVariablesInNode.getWriteVariables()) {
            if (!buildingChainsBuffer.hasVariable(variable)) {
                continue;
            }
            SimpleDefUseChainBuilder newChain = new SimpleDefUseChainBuilder(variable, element, allVariablesInNode.getDefaultExpression(variable));

            if (buildingChainsBuffer.hasVariable(variable) && allVariablesInNode.getReadVariables().contains(variable)) {
                buildingChainsBuffer.get(variable)
                        .addVertex(element);
                newChain.addParent(buildingChainsBuffer.get(variable).getResult());
            }

            for (CtVariable<?> readVariable : allVariablesInNode.getReadVariables()) {
                if (!readVariable.equals(variable) && buildingChainsBuffer.hasVariable(readVariable)) {
                    newChain.addParent(buildingChainsBuffer.get(readVariable).getResult());
                }
            }
            buildingChainsBuffer.addNewVersion(newChain);
        }
    }

    /**
     * Unlike a write, an initialized variable always gets a new chain, seeded with its own default
     * expression. For int z = a + b, the new chain takes the current chains of a and b as parents,
     * plus those of any variable written here.
     */
    private void addCreating(ChainElement element, NodeVariables allVariablesInNode) {
        for (CtVariable<?> variable : allVariablesInNode.getInitializeVariables()) {
            SimpleDefUseChainBuilder newChain = new SimpleDefUseChainBuilder(variable, element, variable.getDefaultExpression());
            allVariablesInNode.getReadVariables().stream()
                    .filter(buildingChainsBuffer::hasVariable)
                    .forEach(readVariable -> newChain.addParent(buildingChainsBuffer.get(readVariable).getResult()));

            allVariablesInNode.getWriteVariables().stream()
                    .filter(buildingChainsBuffer::hasVariable)
                    .forEach(writeVariable -> newChain.addParent(buildingChainsBuffer.get(writeVariable).getResult()));

            buildingChainsBuffer.addNewVersion(newChain);
        }
    }

    @Override
    protected void onExitNode() {
        // Meta info is saved before popping, so it sees the builders as they stand when this node
        // is left.
        nodes.get(getCurrentNode()).saveInfoAboutLastAddedElements(nodes, getAllNextNodes());
        NodeVariables vars = nodes.get(getCurrentNode()).getNodeVariables();
        // Pops the versions this node pushed for initialized and written variables, moving their
        // chains into the result.
        vars.getInitializeVariables().stream()
                .filter(buildingChainsBuffer::hasVariable)
                .forEach(variable -> result.addChain(buildingChainsBuffer.pop(variable).getResult()));
        vars.getWriteVariables().stream()
                .filter(buildingChainsBuffer::hasVariable)
                .forEach(variable -> result.addChain(buildingChainsBuffer.pop(variable).getResult()));

        // Read chains step back only if their last element came from this node, so a later path
        // links from the previous element.
        vars.getReadVariables().stream()
                .filter(buildingChainsBuffer::hasVariable)
                .forEach(variable -> buildingChainsBuffer.stepBack(variable, getCurrentNode()));
        vars.getNonImpactVariables().stream()
                .filter(buildingChainsBuffer::hasVariable)
                .forEach(variable -> buildingChainsBuffer.stepBack(variable, getCurrentNode()));
    }

    @Override
    protected void onEnterVisitedNode() {
        // Unlike onEnterNode, nothing is scanned or pushed here; the node's stored meta info
        // receives the open chains and the result graph.
        nodes.get(getCurrentNode()).generateSubgraph(buildingChainsBuffer, result);
    }
}

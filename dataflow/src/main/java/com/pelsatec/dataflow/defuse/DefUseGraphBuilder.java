/*
 * Builds the def-use graph of one executable: it wraps every control-flow node in a NodeMetaInfo,
 * lets DefUseChainBuildWalker traverse the graph to produce the result, then clears the shared
 * EdgeCollection instance.
 */
package com.pelsatec.dataflow.defuse;

import com.pelsatec.dataflow.defuse.chain.EdgeCollection;
import com.pelsatec.dataflow.defuse.chain.build.DefUseChainBuildWalker;

import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.ControlFlowNode;

import java.util.HashMap;
import java.util.Map;

import spoon.reflect.declaration.CtExecutable;

public class DefUseGraphBuilder {
    private DefUseGraph result;

    public void build(ControlFlowGraph cfg, CtExecutable<?> executable) {
        Map<ControlFlowNode, NodeMetaInfo> nodes = new HashMap<>();
        cfg.vertexSet().forEach(node -> nodes.put(node, new NodeMetaInfo(node)));
        DefUseChainBuildWalker walker = new DefUseChainBuildWalker(nodes);
        result = walker.process(cfg, executable);
        // Finalization:
        EdgeCollection.getInstance().clear();
    }

    /**
     * Null until build runs; each build replaces it.
     */
    public DefUseGraph getResult() {
        return result;
    }
}

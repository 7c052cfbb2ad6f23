/*
 * Gives a walker the graphs of one executable at a time: update swaps in that executable's
 * control-flow and def-use graphs from the shared model, and the call graph is always read
 * straight from the model.
 */
package com.pelsatec.dataflow.taint;

import com.pelsatec.dataflow.call.ICallGraph;
import com.pelsatec.dataflow.defuse.DefUseGraph;
import com.pelsatec.dataflow.graph.GraphModelImpl;

import fr.inria.controlflow.ControlFlowGraph;

import spoon.reflect.declaration.CtExecutable;

public class GraphProvider {
    private final GraphModelImpl graphModel;
    private ControlFlowGraph cfg;
    private DefUseGraph dug;

    public GraphProvider(GraphModelImpl graphModel) {
        this.graphModel = graphModel;
    }

    /**
     * Call this before the two getters below; until then both fields are null, and each later call
     * replaces both graphs together.
     */
    public void update(CtExecutable<?> executable) {
        cfg = graphModel.getControlGraph(executable);
        dug = graphModel.getDefUseGraph(executable);
    }

    public ControlFlowGraph getControlFlowGraph() {
        return cfg;
    }

    public DefUseGraph getDefUseGraph() {
        return dug;
    }

    public ICallGraph getCallGraph() {
        return graphModel.getCallGraph();
    }
}

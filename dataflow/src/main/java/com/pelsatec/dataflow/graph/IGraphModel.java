package com.pelsatec.dataflow.graph;

import com.pelsatec.dataflow.call.ICallGraph;
import com.pelsatec.dataflow.defuse.DefUseGraph;

import fr.inria.controlflow.ControlFlowGraph;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.declaration.CtExecutable;

public interface IGraphModel extends Serializable {
    /**
     * Get DefUse graph linked to current method
     * @param method CtExecutable object representing the method
     * @return null if method is invalid or graph is not created,
     * corresponding DefUse graph otherwise
     */
    @Nullable
    DefUseGraph getDefUseGraph(CtExecutable<?> method);

    /**
     * Get CFG linked to current method
     * @param method CtExecutable object representing the method
     * @return null if method is invalid or graph is not created,
     * corresponding CFG otherwise
     */
    @Nullable
    ControlFlowGraph getControlGraph(CtExecutable<?> method);

    /**
     * Get call graph for the project
     * @return call graph for the project
     */
    ICallGraph getCallGraph();
}

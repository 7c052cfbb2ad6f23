/*
 * Builds and caches, per method signature, the control-flow graph and the def-use graph of an
 * executable, and holds one call graph. A request for either graph builds both on first use, the
 * def-use graph from the finished CFG, and stores them together; a lock serialises lookups and
 * builds. When a build is skipped or fails, nothing is cached and null is returned, so the next
 * request tries again.
 */
package com.pelsatec.dataflow.graph;

import com.pelsatec.dataflow.DataFlowLocator;
import com.pelsatec.dataflow.call.CallGraph;
import com.pelsatec.dataflow.call.ICallGraph;
import com.pelsatec.dataflow.call.MethodSignature;
import com.pelsatec.dataflow.defuse.DefUseGraph;
import com.pelsatec.dataflow.defuse.DefUseGraphBuilder;
import com.pelsatec.dataflow.utility.ErrorHandler;

import fr.inria.controlflow.ControlFlowBuilder;
import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.NaiveExceptionControlFlowStrategy;
import fr.inria.controlflow.UnsupportedReturnException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;

public class GraphModelImpl implements IGraphModel {

    private static final Logger logger
        = LoggerFactory.getLogger(GraphModelImpl.class);

    /**
     * Both maps share keys: a signature is added to both or to neither.
     */
    private final Map<MethodSignature, ControlFlowGraph> controlGraphs
        = new HashMap<>();
    private final Map<MethodSignature, DefUseGraph> defuseGraphs
        = new HashMap<>();
    private final ICallGraph callGraph = new CallGraph();
    /**
     * Guards both maps; the call graph is not accessed under it.
     */
    private final ReentrantLock lock = new ReentrantLock();

    @Override @Nullable
    public DefUseGraph getDefUseGraph(CtExecutable<?> method) {
        return getGraph(method, defuseGraphs);
    }

    @Override @Nullable
    public ControlFlowGraph getControlGraph(CtExecutable<?> method) {
        return getGraph(method, controlGraphs);
    }

    @Nullable
    private <G> G getGraph(
        CtExecutable<?> executable,
        Map<MethodSignature, G> graphs
    ) {
        MethodSignature signature = MethodSignature.of(executable);
        if (signature == null)
            return null;

        try {
            lock.lock();

            // Checking one map is enough because both are filled in the same step.
            if (!graphs.containsKey(signature)) {
                buildExecutableGraphs(executable, signature);
            }
            return graphs.get(signature);
        } finally {
            lock.unlock();
        }
    }

    private void buildExecutableGraphs(
        CtExecutable<?> executable,
        MethodSignature signature
    ) {
        if (executable == null || signature == null)
            return;
        // Abstract and native methods have no body to build a graph from.
        if (executable instanceof CtMethod) {
            if (((CtMethod<?>) executable).isAbstract()
                || ((CtMethod<?>) executable).isNative())
                return;
        }

        // The puts come after both builds, so a failure in the def-use step leaves no lone CFG
        // cached.
        try {
            ControlFlowGraph cfg = buildControlFlowGraph(executable);

            DefUseGraph dug = buildDefUseGraph(executable, cfg);

            controlGraphs.put(signature, cfg);
            defuseGraphs.put(signature, dug);
        } catch (UnsupportedReturnException ex) {
            logger.error(
                "Found unsupported return statement inside a try-catch-finally block in the method: {}",
                executable.getSimpleName()
            );
        } catch (RuntimeException ex) {
            logger.error("Exception on dataflow build: ", ex);
            DataFlowLocator.get(ErrorHandler.class)
                .logWarning(executable.getSignature(), ex);
        }
    }

    private ControlFlowGraph buildControlFlowGraph(CtExecutable<?> executable) {
            ControlFlowBuilder cfgBuilder = new ControlFlowBuilder();
            cfgBuilder
                .setExceptionControlFlowStrategy(new NaiveExceptionControlFlowStrategy());

            cfgBuilder.build(executable);
            return cfgBuilder.getResult();
    }

    private DefUseGraph buildDefUseGraph(
        CtExecutable<?> executable,
        ControlFlowGraph cfg
    ) {
            // The builder takes the CFG of the same executable, which is why the CFG is built
            // first.
            DefUseGraphBuilder duGraphBuilder = new DefUseGraphBuilder();
            duGraphBuilder.build(cfg, executable);
            return duGraphBuilder.getResult();
    }

    @Override
    public ICallGraph getCallGraph() {
        return callGraph;
    }
}

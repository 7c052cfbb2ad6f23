/*
 * Walks a Spoon source model and records in a shared call graph the calls made by each method and
 * constructor the scan reaches. A scanner descends from the root package. Each method or
 * constructor is turned into a MethodSignature and passed to the CallGraphBuilder, which writes
 * into the call graph owned by the GraphModelImpl. Bodies of anonymous classes and lambdas are not
 * descended into. A failure on one executable is logged and reported to ErrorHandler, and the scan
 * moves on to the next element.
 */
package com.pelsatec.dataflow;

import com.pelsatec.dataflow.call.CallGraphBuilder;
import com.pelsatec.dataflow.call.MethodSignature;
import com.pelsatec.dataflow.graph.GraphModelImpl;
import com.pelsatec.dataflow.graph.IGraphModel;
import com.pelsatec.dataflow.utility.ErrorHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.reflect.CtModel;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtNewClass;
import spoon.reflect.declaration.CtConstructor;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.visitor.CtScanner;

public class DataFlowLauncher {

    /**
     * Set once by getInstance, so every caller shares one launcher and one graph model; repeated
     * buildDataFlow calls add to the same graph rather than starting a fresh one.
     */
    private static DataFlowLauncher launcher;
    private final CallGraphBuilder callGraphBuilder;
    private final GraphModelImpl graphModel = new GraphModelImpl();

    private DataFlowLauncher() {
        // The builder writes into the same call graph the model exposes, so edges it adds are
        // visible through getGraphModel.
        callGraphBuilder = new CallGraphBuilder(graphModel.getCallGraph());
    }

    public IGraphModel getGraphModel() {
        return this.graphModel;
    }

    private static final Logger logger = LoggerFactory.getLogger(DataFlowLauncher.class);

    public IGraphModel buildDataFlow(CtModel model) {
        CtScanner scanner = new CtScanner() {
            @Override
            public <T> void visitCtMethod(CtMethod<T> method) {
                // The graph is built before the super call descends into the body, so methods of
                // nested types inside this one are visited afterwards.
                buildGraph(method);
                super.visitCtMethod(method);
            }

            @Override
            public <T> void visitCtConstructor(CtConstructor<T> constructor) {
                buildGraph(constructor);
                super.visitCtConstructor(constructor);
            }

            // anonymous classes are not traversed
            @Override
            public <T> void visitCtNewClass(CtNewClass<T> newClass) {
            }

            // lambdas are not traversed
            @Override
            public <T> void visitCtLambda(CtLambda<T> lambda) {
            }
        };
        // Scanning from the root package reaches every package and type of the model.
        scanner.scan(model.getRootPackage());
        // Returns the shared model, which also holds results of earlier builds.
        return getGraphModel();
    }

    private void buildGraph(CtExecutable<?> executable) {
        try {
            MethodSignature signature = MethodSignature.of(executable);
            // A null signature means the executable has no enclosing CtType.
            if (signature == null) {
                logger.error(executable.getSimpleName() + " method type is not found");
                return;
            }
            callGraphBuilder.buildCallGraph(executable, signature);
        } catch (RuntimeException ex) {
            logger.error("Exception on dataflow build: ", ex);
            DataFlowLocator.get(ErrorHandler.class).logWarning(executable.getSignature(), ex);
        }
    }

    public static DataFlowLauncher getInstance() {
        if (launcher == null) {
            launcher = new DataFlowLauncher();
        }
        return launcher;
    }

}

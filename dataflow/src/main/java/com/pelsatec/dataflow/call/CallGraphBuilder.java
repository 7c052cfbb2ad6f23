/*
 * Adds one executable's outgoing calls to a CallGraph. The executable becomes a vertex. Each
 * method or constructor invocation in its body becomes an edge to the invoked signature, labelled
 * with an InvocationEdge that holds the invocation. Calls into java.* types and anonymous-class
 * creations are skipped, and executables recognised as empty constructors get no vertex at all.
 */
package com.pelsatec.dataflow.call;

import com.pelsatec.dataflow.graph.InvocationEdge;

import java.util.List;
import java.util.Optional;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtNewClass;
import spoon.reflect.code.CtTypeAccess;
import spoon.reflect.declaration.CtConstructor;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.visitor.filter.TypeFilter;

public class CallGraphBuilder {

    private CallGraph callGraph;

    public CallGraphBuilder(ICallGraph callGraph) {
        // The cast means the builder only works with a CallGraph instance.
        this.callGraph = (CallGraph) callGraph;
    }

    public void buildCallGraph(CtExecutable<?> exe, MethodSignature signature) {
        if (isEmptyConstructor(exe)) {
            return;
        }

        // The vertex is added before the body check, so abstract and interface methods still
        // appear as nodes with no outgoing edges.
        callGraph.addVertex(signature);
        // method without body
        if (exe.getBody() == null) {
            return;
        }

        // getElements searches all descendants, so invocations nested in arguments, lambdas or
        // local class bodies are all attributed to this executable.
        List<CtAbstractInvocation<?>> invocationList = exe.getBody().getElements(new TypeFilter<>(CtAbstractInvocation.class));
        for (CtAbstractInvocation<?> inv : invocationList) {
            if (inv instanceof CtNewClass || ((inv instanceof CtInvocation) && ((CtInvocation) inv).getTarget() != null && isStandardJavaPackage((CtInvocation) inv))) {
                continue;
            }
            MethodSignature invType = MethodSignature.of(inv);
            // This second check also drops invocations whose declaring type is unknown, and
            // catches java.* calls that have no explicit target.
            if (invType == null || invType.getQualifiedName().startsWith("java.")) {
                continue;
            }

            callGraph.addVertex(invType);
            // Each call site gets its own InvocationEdge, so calling the same method twice yields
            // two parallel edges.
            callGraph.addEdge(signature, invType, new InvocationEdge(inv));
        }
    }

    private boolean isStandardJavaPackage(CtInvocation<?> inv) {
        // True when the invoked executable is declared in a java.* type, or when the target is a
        // static type access on one, as in Math.max(a, b).
        return inv.getExecutable() != null && inv.getExecutable().getDeclaringType() != null && inv.getExecutable().getDeclaringType().getQualifiedName().startsWith("java.") || (inv.getTarget() instanceof CtTypeAccess && ((CtTypeAccess) inv.getTarget()).getAccessedType().getQualifiedName().startsWith("java."));
    }

    //detect method like: public SequenceBuilder() {super();}
    private boolean isEmptyConstructor(CtExecutable<?> exe) {
        // Matches either a no-argument constructor with an empty body, or a body whose single
        // statement is a no-argument invocation named <init>, such as super() or this().
        return (exe instanceof CtConstructor && exe.getParameters().isEmpty() && exe.getBody().getStatements().isEmpty()) || Optional.of(exe).filter(e -> e.getBody() != null).filter(e -> e.getBody().getStatements().size() == 1).map(e -> e.getBody().getStatements()).filter(s -> s.get(0) instanceof CtInvocation).map(s -> (CtInvocation<?>) s.get(0)).filter(i -> i.getArguments().isEmpty()).filter(i -> i.getExecutable().getSimpleName().equals("<init>")).isPresent();
    }

}

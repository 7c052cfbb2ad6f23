/*
 * Holds the call graph as a JGraphT directed pseudograph, with MethodSignature vertices and
 * SimpleEdge.Call edges, so self-calls and repeated calls between the same pair can both be
 * stored. Edge queries return lists ordered by SetSortUtils. Caller and callee queries turn the
 * signatures at the far end of each edge back into Spoon executables. They do this by resolving
 * the signature's qualified type name inside the queried element's root package and keeping the
 * members whose own signature is equal. Signatures of types absent from the source model
 * contribute nothing to those results.
 */
package com.pelsatec.dataflow.call;

import com.pelsatec.dataflow.graph.SimpleEdge;
import com.pelsatec.dataflow.utility.SetSortUtils;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jgrapht.graph.DirectedPseudograph;

import spoon.reflect.CtModelImpl;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtPackage;
import spoon.reflect.declaration.CtType;

public class CallGraph extends DirectedPseudograph<MethodSignature, SimpleEdge.Call> implements ICallGraph {

    public CallGraph() {
        super(SimpleEdge.Call.class);
    }

    private MethodSignature createSignature(CtElement el) {
        // An invocation is keyed by its declaring type reference and an executable by its
        // enclosing type; any null result, including an invocation with no declaring type, ends in
        // the exception.
        MethodSignature signature = (el instanceof CtInvocation) ? MethodSignature.of((CtInvocation) el) : ((el instanceof CtExecutable) ? MethodSignature.of((CtExecutable<?>) el) : null);
        if (signature == null) {
            throw new IllegalArgumentException("el must be either CtInvocation or CtExecutable");
        }
        return signature;
    }

    private List<CtExecutable<?>> getCallers(CtElement el) {
        List<SimpleEdge.Call> incomingEdges = getIncomingEdges(createSignature(el));

        // Resolution happens in the root package of the element's own model, so the element must
        // be attached to a model.
        CtPackage rootPackage = el.getParent(CtModelImpl.CtRootPackage.class);

        // An identity-based set adds an executable reached through several parallel edges only
        // once, while still keeping separate elements that compare equal.
        Set<CtExecutable<?>> executableSet = Collections.newSetFromMap(new IdentityHashMap<>());
        incomingEdges.forEach(e -> {
            collectExecutablesFromClass(e.getSourceNode(), rootPackage, executableSet);
        });

        return SetSortUtils.sortedListOfNamed(executableSet);
    }

    @Override
    public List<CtExecutable<?>> getCallers(CtInvocation<?> invocation) {
        return getCallers((CtElement) invocation);
    }

    @Override
    public List<CtExecutable<?>> getCallers(CtExecutable<?> executable) {
        return getCallers((CtElement) executable);
    }


    private List<CtExecutable<?>> getCalls(CtElement el) {
        List<SimpleEdge.Call> outgoingEdges = getOutgoingEdges(createSignature(el));
        CtPackage rootPackage = el.getParent(CtModelImpl.CtRootPackage.class);
        Set<CtExecutable<?>> executableSet = Collections.newSetFromMap(new IdentityHashMap<>());
        outgoingEdges.forEach(e -> {
            collectExecutablesFromClass(e.getTargetNode(), rootPackage, executableSet);
        });
        return SetSortUtils.sortedListOfNamed(executableSet);
    }

    @Override
    public List<CtExecutable<?>> getCalls(CtInvocation<?> invocation) {
        return getCalls((CtElement) invocation);
    }

    @Override
    public List<CtExecutable<?>> getCalls(CtExecutable<?> executable) {
        return getCalls((CtElement) executable);
    }

    @Override
    public List<SimpleEdge.Call> getEdgesBetween(MethodSignature source, MethodSignature target) {
        return SetSortUtils.sortedListOfCalls(getAllEdges(source, target));
    }

    @Override
    public List<SimpleEdge.Call> getOutgoingEdges(MethodSignature source) {
        // JGraphT throws for edge queries on a vertex not in the graph, so an unknown signature
        // yields an empty list instead.
        return containsVertex(source) ? SetSortUtils.sortedListOfCalls(outgoingEdgesOf(source)) : Collections.emptyList();
    }

    @Override
    public List<SimpleEdge.Call> getIncomingEdges(MethodSignature source) {
        return containsVertex(source) ? SetSortUtils.sortedListOfCalls(incomingEdgesOf(source)) : Collections.emptyList();
    }

    private void collectExecutablesFromClass(MethodSignature methodSignature, CtPackage rootPackage, Set<CtExecutable<?>> executableSet) {
        CtType<?> ctClass = getTypeFromFullName(methodSignature.getQualifiedName(), rootPackage);
        if (ctClass == null) { // can be null if there is no such class in the source code. i.e. this is a library class
            return;
        }
        // Every member executable whose signature is equal is kept; because parameters are
        // compared by simple type name, overloads differing only in the package of a parameter
        // type all match.
        executableSet.addAll(ctClass.getTypeMembers().stream().filter(x -> x instanceof CtExecutable).map(x -> (CtExecutable<?>) x).filter(x -> methodSignature.equals(MethodSignature.of(x))).collect(Collectors.toList()));
    }

    /**
     * For a name like "a.b.Outer$Inner", packs is [a, b, Outer$Inner]; the loop walks packages a
     * then b from the root, then typeName [Outer, Inner] finds Outer and its member type Inner.
     */
    private CtType<?> getTypeFromFullName(String name, CtPackage rootPackage) {
        String[] packs = name.split("\\.");
        CtPackage ctPackage = rootPackage;
        for (int i = 0; i < packs.length - 1; ++i) {
            // Once a package segment is missing, ctPackage stays null and the method returns null
            // below.
            if (ctPackage != null) {
                ctPackage = ctPackage.getPackage(packs[i]);
            }
        }
        if (ctPackage == null) {
            return null;
        }
        String[] typeName = packs[packs.length - 1].split("\\$");
        CtType<?> ctType = ctPackage.getType(typeName[0]);
        if (ctType == null) {
            return null;
        }
        for (int i = 1; i < typeName.length; ++i) {
            String type = typeName[i];
            Optional<?> optional = ctType.getTypeMembers().stream().filter(x -> x instanceof CtType).map(x -> (CtType<?>) x).filter(x -> x.getSimpleName().equals(type)).findAny();
            if (optional.isPresent()) {
                ctType = (CtType<?>) optional.get();
            }
        }
        return ctType;
    }

}

/*
 * Implements a def-use chain as a jgrapht directed graph that is its own vertex and edge store, so
 * getDirectedGraph returns the object itself. The constructor inserts the start element, so a new
 * chain holds that one vertex. Builders then add vertices and edges and attach parent chains
 * through addParent.
 */
package com.pelsatec.dataflow.defuse.chain;

import com.pelsatec.dataflow.defuse.element.ChainElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jgrapht.graph.DefaultDirectedGraph;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtStatement;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtVariableReference;

public class DefUseChainImpl
        extends DefaultDirectedGraph<ChainElement, DefUseChainEdge>
        implements DefUseChain {

    private final CtVariable<?> owner;
    private final ChainElement start;
    private final CtElement defaultExpression;
    /**
     * Parent chains are kept in insertion order, and the list does not reject duplicates.
     */
    private final List<DefUseChain> parents;

    public DefUseChainImpl(ChainElement element, CtVariable<?> owner, @Nullable CtElement defaultExpression) {
        super(DefUseChainEdge.class);
        this.parents = new ArrayList<>();
        this.owner = owner;
        start = element;
        this.defaultExpression = defaultExpression;
        // The start must already be a vertex so that edges leaving it can be added, because
        // jgrapht requires both endpoints of an edge to be vertices.
        super.addVertex(element);
    }

    @Override
    @Nullable
    public CtElement getDefaultExpression() {
        return defaultExpression;
    }

    @Override
    public ChainElement getFirstChainElement() {
        return start;
    }

    @Override
    public Collection<DefUseChain> getParents() {
        return parents;
    }

    @Override
    public CtVariable<?> getOwnerVariable() {
        return owner;
    }

    public void addParent(@SuppressWarnings("NullableProblems") DefUseChain parent) {
        parents.add(parent);
    }

    /**
     * Maps the element to its statement, then checks whether any vertex's element sits on that
     * same statement, compared by identity, moving outward one enclosing statement at a time. For
     * an expression inside an if statement that lies directly in a block, the if is tried first;
     * if no vertex sits on it, the next parent is the block, the loop stops and null is returned.
     * Vertices with no element are skipped.
     */
    @Override
    @Nullable
    public ChainElement find(CtElement element) {
        CtElement parentStatement;
        if (element instanceof CtStatement) {
            parentStatement = element;
        } else {
            parentStatement = element.getParent(CtStatement.class);
        }

        // Walk up the enclosing statements until a block is reached
        while (!(parentStatement instanceof CtBlock<?>)) {
            for (ChainElement node : vertexSet()) {
                CtElement el = node.getElement();
                if (el == null) {
                    continue;
                }
                CtElement elementParent;
                if (el instanceof CtStatement) {
                    elementParent = el;
                } else {
                    elementParent = el.getParent(CtStatement.class);
                }
                if (parentStatement == elementParent) {
                    return node;
                }
            }
            parentStatement = parentStatement.getParent(CtStatement.class);
        }
        return null;
    }

    @Override
    public boolean haveSameBeginning(DefUseChain o) {
        // Compares the start elements with equals, not by identity.
        return getFirstChainElement().equals(o.getFirstChainElement());
    }

    @Override
    public CtVariableReference<?> getOwnerVariableReference() {
        if (getOwnerVariable() instanceof CtLocalVariable<?>) {
            return ((CtLocalVariable<?>) getOwnerVariable()).getReference();
        }
        if (getOwnerVariable() instanceof CtParameter<?>) {
            return ((CtParameter<?>) getOwnerVariable()).getReference();
        }
        // Only local variables and parameters yield a reference here; any other owner, such as a
        // field, throws.
        throw new IllegalStateException("Owner variable has wrong type: " + getOwnerVariable().getType());
    }

    @Override
    public DefaultDirectedGraph<ChainElement, DefUseChainEdge> getDirectedGraph() {
        return this;
    }
}

/*
 * Declares the data-flow queries a Spoon visitor exposes over a model: finding a variable's
 * usages, usage chains and default expressions, evaluating expressions as doubles, scanning taint
 * from a start element with a walk strategy and a cache of visited taint, and checking whether
 * method calls occur on every control-flow path. Because it extends CtVisitor, an implementation
 * can also be run as a visitor over the model.
 */
package com.pelsatec.dataflow.java;

import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.cache.TaintCache;
import com.pelsatec.dataflow.taint.stategy.TaintWalkerStrategy;
import com.pelsatec.dataflow.utility.InvocationWrapper;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.CtVisitor;

public interface DataFlow extends CtVisitor {
    List<CtElement> getAllDefaultExpressions(CtVariableReference<?> reference);

    double evaluateDouble(CtExpression<?> expression);

    void scanUsages(CtElement startFrom, CtVariableReference<?> ref, CtExecutable<?> method, UsageVisitor visitor);

    /**
     * The result is nullable, so callers must check it before use.
     */
    @Nullable
    TaintResult scanTaint(CtElement start, TaintWalkerStrategy strategy, TaintCache visitedTaint);

    List<CtElement> getVariableUsages(CtVariable<?> variable, CtElement context, CtExecutable<?> enclosingMethod);

    CtElement getVariableExpression(CtVariable<?> variable, CtElement element, CtExecutable<?> enclosingMethod);

    /**
     * Takes the variable to find plus a context element and an enclosing executable, the same
     * arguments as getVariableUsages and getVariableExpression, so the three can be queried
     * together.
     */
    List<CtElement> getVariableUsageChainWithElement(CtVariable<?> variableToFind, CtElement context,
            CtExecutable<?> enclosingMethod);

    boolean methodCallsFromAllControlFlowPaths(CtMethod<?> method, CtStatement methodCallStatement,
            CtVariableReference<?> variable, List<InvocationWrapper> methodInv, List<InvocationWrapper> methodInvEnd);

    List<CtElement> getReachableUsages(CtVariableReference<?> ref, Predicate<CtVariableReference<?>> check);

    List<CtVariableAccess<?>> getAllVariableUsages(CtVariableReference<?> var);

    int getSameInvocationsCount(CtInvocation<?> invocation);

    void setNode(CtElement node);

    void exitNode(CtElement node);

    /**
     * Nullable, so callers must handle the case of no current executable.
     */
    @Nullable
    CtExecutable<?> getCurrentMethod();
}

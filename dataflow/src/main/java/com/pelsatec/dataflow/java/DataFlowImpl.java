/*
 * Answers data-flow questions about Spoon model elements by pulling def-use graphs, control flow
 * graphs and the call graph from the injected graph model. As a visitor it keeps a stack of
 * enclosing executables through setNode and exitNode, and scanTaint and getCurrentMethod read the
 * innermost one, so setNode must run for an executable before its contents are taint-scanned and
 * exitNode after. Most queries find the enclosing executable, fetch its DefUseGraph and pick the
 * variable's chains, answering a missing graph with an empty list, NaN or null. getReachableUsages
 * combines chain usages, simple aliases and a breadth-first walk of the control flow graph.
 */
package com.pelsatec.dataflow.java;

import com.pelsatec.PelsaTecException;
import com.pelsatec.dataflow.call.MethodSignature;
import com.pelsatec.dataflow.defuse.DefUseGraph;
import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.graph.IGraphModel;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.TaintSupervisor;
import com.pelsatec.dataflow.taint.cache.TaintCache;
import com.pelsatec.dataflow.taint.stategy.TaintWalkerStrategy;
import com.pelsatec.dataflow.traversal.CFGMethodInvocationChecker;
import com.pelsatec.dataflow.utility.InvocationWrapper;
import com.pelsatec.dataflow.utility.SetSortUtils;

import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.ControlFlowNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtNewClass;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtSynchronized;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.cu.SourcePosition;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.CtAbstractVisitor;
import spoon.reflect.visitor.filter.VariableAccessFilter;

public class DataFlowImpl extends CtAbstractVisitor implements DataFlow {

    /**
     * Source of every graph used here; it is also handed to the TaintSupervisor and
     * CFGMethodInvocationChecker created per call.
     */
    private final IGraphModel graphModel;
    private CtElement currentNode;
    /**
     * Passed unchanged to each TaintSupervisor that scanTaint creates.
     */
    private final Consumer<CtExecutable<?>> annotationSetter;

    public DataFlowImpl(@NotNull IGraphModel graphModel, Consumer<CtExecutable<?>> annotationSetter) {
        this.annotationSetter = annotationSetter;
        this.graphModel = graphModel;
    }

    /**
     * Stack of executables entered through setNode, innermost last; lambdas are pushed too, so
     * while inside one the lambda is the innermost entry.
     */
    private final Deque<CtExecutable<?>> currentExecutable = new ArrayDeque<>();

    @Override
    public List<CtElement> getAllDefaultExpressions(CtVariableReference<?> reference) {
        // Collects the default expression of every chain of the reference in its enclosing
        // executable, skipping chains that have none; no executable or no graph gives an empty
        // list.
        CtExecutable<?> executable = reference.getParent(CtExecutable.class);
        if (executable == null) {
            return Collections.emptyList();
        }

        DefUseGraph graph = graphModel.getDefUseGraph(executable);
        if (graph == null) {
            return Collections.emptyList();
        }

        List<DefUseChain> chains = graph.getChains(reference);
        List<CtElement> defaultExpressions = new LinkedList<>();
        for (DefUseChain chain : chains) {
            CtElement defaultExpression = chain.getDefaultExpression();
            if (defaultExpression != null) {
                defaultExpressions.add(defaultExpression);
            }
        }

        return defaultExpressions;
    }

    @Override
    public double evaluateDouble(CtExpression<?> expression) {
        // NaN is the "cannot be computed" result, used both for a missing executable or graph and
        // by the graph-based overload.
        CtExecutable<?> executable = expression.getParent(CtExecutable.class);
        if (executable == null) {
            return Double.NaN;
        }

        DefUseGraph graph = graphModel.getDefUseGraph(executable);
        if (graph == null) {
            return Double.NaN;
        }

        return evaluateDouble(expression, graph);
    }

    /**
     * Folds literals, unary and binary arithmetic, and variables with a single definition into a
     * double; e.g. with int a = 2; evaluating a + 1 resolves a to its one chain's default
     * expression 2 and returns 3.0.
     */
    public double evaluateDouble(CtExpression<?> expression, DefUseGraph graph) {

        // Spoon's partial evaluation folds constant subexpressions first; the result replaces the
        // argument so every later check sees the folded form.
        expression = expression.partiallyEvaluate();
        // Only literals whose value is a Number pass; boolean, string, char and null literals fall
        // through the remaining checks to NaN.
        Optional<Double> doubleOptional = Optional.of(expression)
                .filter(x -> x instanceof CtLiteral)
                .map(x -> (CtLiteral<?>) x)
                .map(CtLiteral::getValue)
                .filter(Number.class::isInstance)
                .map(x -> (Number) x)
                .map(Number::doubleValue);

        if (doubleOptional.isPresent()) {
            return doubleOptional.get();
        }

        if (expression instanceof CtUnaryOperator) {
            CtUnaryOperator<?> unaryOperator = (CtUnaryOperator<?>) expression;
            double value = evaluateDouble(unaryOperator.getOperand(), graph);
            // A NaN operand is returned at once, so NaN propagates through unary chains.
            if (Double.isNaN(value)) {
                return value;
            }

            // Only negation and pre-increment/decrement change the value; post-increment/decrement
            // and every other unary kind return the operand's value unchanged.
            switch (unaryOperator.getKind()) {
                case NEG:
                    return -value;
                case PREDEC:
                    return value - 1.;
                case PREINC:
                    return value + 1.;
                default:
                    return value;
            }
        }

        if (expression instanceof CtBinaryOperator) {
            CtBinaryOperator<?> operator = (CtBinaryOperator<?>) expression;
            // Both sides are evaluated even when one is NaN; PLUS and MINUS then propagate NaN
            // through ordinary double arithmetic.
            double first = evaluateDouble(operator.getLeftHandOperand(), graph);
            double second = evaluateDouble(operator.getRightHandOperand(), graph);
            switch (operator.getKind()) {
                case PLUS:
                    return first + second;
                case MINUS:
                    return first - second;
                case MUL:
                    // Math.abs(x) < Double.MIN_VALUE holds only for ±0.0, so a zero operand yields
                    // exactly 0.0 even when the other side is NaN or infinite: 0 * NaN returns
                    // 0.0, not NaN.
                    if (Math.abs(first) < Double.MIN_VALUE || Math.abs(second) < Double.MIN_VALUE) {
                        return 0.;
                    } else {
                        return first * second;
                    }
                // Division, remainder, comparisons and all other binary kinds yield NaN.
                default:
                    return Double.NaN;
            }
        }

        if (expression instanceof CtVariableAccess) {
            CtVariableReference<?> variableReference = ((CtVariableAccess<?>) expression).getVariable();
            List<DefUseChain> chains = graph.getChains(variableReference);
            // Zero or several chains means the variable has no definition or several, so no single
            // value exists; only one chain is followed recursively through its default expression.
            if (chains.size() != 1) {
                return Double.NaN;
            }

            CtElement defaultExpression = chains.get(0).getDefaultExpression();
            // A default expression that is not a CtExpression falls through to NaN.
            if (defaultExpression instanceof CtExpression<?>) {
                return evaluateDouble((CtExpression<?>) defaultExpression, graph);
            }
        }

        return Double.NaN;
    }

    /**
     * @param el         - element to start scan
     * @param variable   - variable to scan
     * @param executable - scan elements in this executable
     * @param visitor    - callback interface
     */
    @Override
    public void scanUsages(CtElement el, CtVariableReference<?> variable, CtExecutable<?> executable,
                           UsageVisitor visitor) {
        // Without a def-use graph for the executable the visitor is never called; otherwise
        // UsageVisitor.scan does the walk and the callbacks.
        DefUseGraph defUseGraph = graphModel.getDefUseGraph(executable);
        if (defUseGraph != null) {
            visitor.scan(defUseGraph, el, variable);
        }
    }

    /**
     * @param el           - element to taint scan
     * @param ruleStrategy - rule strategy with its state
     * @param cache        - cache of taint results
     * @return taint result, or null if no scan was done
     */
    @Override
    public TaintResult scanTaint(CtElement el, TaintWalkerStrategy ruleStrategy, TaintCache cache) {
        // Null means no scan: nothing entered yet, innermost executable is a lambda, or the
        // element lies in an anonymous class creation; otherwise a fresh TaintSupervisor scans
        // within the innermost executable.
        if (currentExecutable.isEmpty() || currentExecutable.getLast() instanceof CtLambda
                || el.getParent(CtNewClass.class) != null) {
            return null;
        }

        return new TaintSupervisor(graphModel, ruleStrategy, annotationSetter)
                .scanTaint(el, currentExecutable.getLast(), cache);
    }

    /**
     * @param variable   - variable to get usages of
     * @param expression - default expression the chain of this variable begins from
     * @return list of usages
     */
    @Override
    public List<CtElement> getVariableUsages(@NotNull CtVariable<?> variable, @NotNull CtElement expression,
                                            @NotNull CtExecutable<?> method) {
        // Gathers elements of every chain whose default expression is the same object as
        // expression; several matching chains are concatenated, duplicates included.
        List<CtElement> usages = new ArrayList<>();
        DefUseGraph du = graphModel.getDefUseGraph(method);
        if (du == null) {
            return Collections.emptyList();
        }

        List<DefUseChain> chains = du.getChains(variable);

        for (DefUseChain chain : chains) {
            if (chain.getDefaultExpression() == expression) {
                // skip(1) drops whatever vertex the set yields first, so the result depends on
                // vertexSet's iteration order.
                usages.addAll(chain.vertexSet().stream().skip(1).map(ChainElement::getElement).
                        collect(Collectors.toList()));
            }
        }

        return usages;
    }

    @Override
    @Nullable
    public CtElement getVariableExpression(CtVariable<?> variable, CtElement element, CtExecutable<?> method) {
        // Null when the method has no graph or no chain of the variable contains element.
        DefUseChain chain = getVariableDefUseChain(variable, element, method);
        return chain != null ? chain.getDefaultExpression() : null;
    }

    @Override
    public List<CtElement> getVariableUsageChainWithElement(CtVariable<?> variable, CtElement expectedElement,
                                                     CtExecutable<?> method) {
        // For each chain containing expectedElement by identity, appends all non-begin elements in
        // SetSortUtils order; an element shared by several matching chains is added once per
        // chain.
        DefUseGraph du = graphModel.getDefUseGraph(method);
        if (du == null) {
            return Collections.emptyList();
        }

        List<CtElement> usages = new ArrayList<>();
        List<DefUseChain> chains = du.getChains(variable);

        for (DefUseChain chain : chains) {
            Set<ChainElement> vertexSet = chain.vertexSet();
            if (vertexSet.stream().anyMatch(chainElement -> chainElement.getElement() == expectedElement)) {
                for (ChainElement chainElement : SetSortUtils.sortedListOfElements(vertexSet)) {
                    if (chainElement.isBegin()) {
                        continue;
                    }
                    usages.add(chainElement.getElement());
                }
            }
        }

        return usages;
    }

    @Override
    public boolean methodCallsFromAllControlFlowPaths(CtMethod<?> method, CtStatement initStatement, CtVariableReference<?> initElem,
                                                      List<InvocationWrapper> invWrap,
                                                      List<InvocationWrapper> invObjPass) {
        // Delegates to a new CFGMethodInvocationChecker built from the graph model and both
        // invocation lists.
        return new CFGMethodInvocationChecker(graphModel, invWrap, invObjPass)
                .methodCallsFromAllControlFlowPaths(method, initStatement, initElem);
    }

    @Override
    public List<CtVariableAccess<?>> getAllVariableUsages(CtVariableReference<?> reference) {
        // Empty when the reference has no declaration or no graph exists; otherwise walks each
        // chain of the declaration in sorted order, skipping begin elements and the declaration
        // itself, and collects the accesses to the variable inside each element.
        DefUseGraph du = graphModel.getDefUseGraph(reference.getParent(CtExecutable.class));
        if (reference.getDeclaration() == null || du == null) {
            return Collections.emptyList();
        }

        LinkedList<CtVariableAccess<?>> result = new LinkedList<>();
        CtVariable<?> variable = reference.getDeclaration();

        for (DefUseChain chain : du.getChains(variable)) {
            for (ChainElement el : SetSortUtils.sortedListOfElements(chain.vertexSet())) {
                if (el.isBegin() || el.getElement() == variable) {
                    continue;
                }

                result.addAll(el.getVariableUsages(variable));
            }
        }

        return result;
    }

    @Override
    public int getSameInvocationsCount(CtInvocation<?> invocation) {
        // Number of incoming call-graph edges on the invoked method's signature.
        return graphModel.getCallGraph().getIncomingEdges(MethodSignature.of(invocation)).size();
    }

    @Override
    public List<CtElement> getReachableUsages(CtVariableReference<?> variableReference,
                                              Predicate<CtVariableReference<?>> filter) {
        // Returns statements that use the variable or a simple alias, reachable in the control
        // flow graph after the reference's statement and accepted by filter; any step that cannot
        // be resolved returns an empty list.
        CtMethod method = variableReference.getParent(CtMethod.class);
        if (method == null) {
            return Collections.emptyList();
        }

        CtVariable<?> variable = variableReference.getDeclaration();
        if (variable == null) {
            return Collections.emptyList();
        }

        CtStatement statement = variableReference.getParent(CtStatement.class);
        if (statement == null) {
            return Collections.emptyList();
        }

        // References inside lambdas, synchronized blocks or anonymous class creations are not
        // analysed.
        if (statement.getParent(CtExecutable.class) instanceof CtLambda) {
            return Collections.emptyList();
        }

        if (statement.getParent(CtSynchronized.class) != null) {
            return Collections.emptyList();
        }

        if (statement.getParent(CtNewClass.class) != null) {
            return Collections.emptyList();
        }

        ControlFlowGraph cfg = graphModel.getControlGraph(method);
        if (cfg == null) {
            return Collections.emptyList();
        }

        // The file of the first statement in the graph is compared by reference with the
        // statement's file; if they differ the graph does not describe this statement and the
        // result is empty.
        Optional<SourcePosition> cfgPosition = cfg.vertexSet().stream().filter(cfn -> cfn.getStatement() != null).
                findFirst().map(ControlFlowNode::getStatement).map(CtElement::getPosition);
        SourcePosition position = statement.getPosition();
        if (cfgPosition.isPresent() && cfgPosition.get().getFile() != position.getFile()) {
            return Collections.emptyList();
        }

        // The chain containing the reference itself is used, so its default expression picks which
        // definition's usages are collected.
        DefUseChain variableChain = getVariableDefUseChain(variable, variableReference, method);
        if (variableChain == null) {
            return Collections.emptyList();
        }

        CtElement defaultExpression = variableChain.getDefaultExpression();
        List<CtElement> usages = getVariableUsages(variable, defaultExpression, method);

        // Get aliases that were getting access to variable. Find usages of these aliases
        List<CtVariable<?>> aliases = usages.stream()
                .filter(CtLocalVariable.class::isInstance)
                .map(CtLocalVariable.class::cast)
                .filter(local -> local.getAssignment() instanceof CtVariableRead<?>)
                .map(local -> (CtVariable<?>) local)
                .collect(Collectors.toList());

        // Second alias source: assignments y = <variable read> whose target resolves to a
        // declaration; the first source is local variables initialised by a variable read.
        aliases.addAll(
                usages.stream()
                        .filter(CtAssignment.class::isInstance)
                        .map(CtAssignment.class::cast)
                        .filter(assignment -> assignment.getAssignment() instanceof CtVariableRead<?>)
                        .filter(assignment -> assignment.getAssigned() instanceof CtVariableAccess<?>)
                        .map(assignment -> ((CtVariableAccess<?>) assignment.getAssigned()).getVariable().getDeclaration())
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList())
        );

        // Alias usages come from the chain starting at each alias's declared default expression
        // and are merged by identity, so each element appears once.
        for (CtVariable<?> alias : aliases) {
            for (CtElement usage : getVariableUsages(alias, alias.getDefaultExpression(), method)) {
                if (usages.stream().noneMatch(u -> u == usage)) {
                    usages.add(usage);
                }
            }
        }

        ChainElement chainElement = variableChain.find(statement);
        if (chainElement == null) {
            // The statement must lie in the chain found above; otherwise the graph is inconsistent
            // and PelsaTecException is raised.
            throw new PelsaTecException(String.format("Could not find node for element %s", statement));
        }

        ControlFlowNode node = chainElement.getNode();
        // The definition node stops the breadth-first walk, so paths looping back past the
        // definition are not followed further.
        ControlFlowNode defaultExpressionNode = variableChain.getFirstChainElement().getNode();

        // Breadth-first search from the statement's successors; nodesAfter holds every node
        // reached by at least one edge, so the statement's own node is included only when a loop
        // leads back to it, as in while (c) { use(x); }.
        Set<ControlFlowNode> nodesAfter = new HashSet<>();
        Queue<ControlFlowNode> nodesToVisit = new ArrayDeque<>();
        nodesToVisit.add(node);

        while (!nodesToVisit.isEmpty()) {
            List<ControlFlowNode> next = nodesToVisit.poll().next();
            for (ControlFlowNode toAdd : next) {
                // Already-seen nodes and the definition node are not queued, though addAll below
                // still records the definition node as reached.
                if (toAdd == defaultExpressionNode || nodesAfter.contains(toAdd)) {
                    continue;
                }

                nodesToVisit.add(toAdd);
            }

            nodesAfter.addAll(next);
        }

        // Keeps, in SetSortUtils order, reachable statements that are identical to a collected
        // usage.
        List<CtElement> reachableUsages = SetSortUtils.sortedListOfNodes(nodesAfter).stream()
                .map(ControlFlowNode::getStatement).filter(Objects::nonNull)
                .filter(stmt -> usages.stream().anyMatch(usage -> usage == stmt))
                .collect(Collectors.toList());

        // Check alias usages and filter them if they do not match filter
        aliases.add(variable);
        // For the variable and each alias, a reachable usage is dropped if any access to that
        // variable inside it fails the filter; for parameters the caller's reference is matched
        // instead of the declaration's reference.
        for (CtVariable<?> alias : aliases) {
            Iterator<CtElement> iterator = reachableUsages.iterator();
            while (iterator.hasNext()) {
                CtElement reachableUsage = iterator.next();
                CtVariableReference<?> reference = alias instanceof CtParameter ? variableReference :
                        alias.getReference();
                List<CtVariableAccess<?>> variableUsages = reachableUsage.getElements(
                        new VariableAccessFilter(reference));
                boolean remove = false;
                for (CtVariableAccess<?> variableUsage : variableUsages) {
                    if (!filter.test(variableUsage.getVariable())) {
                        remove = true;
                        break;
                    }
                }

                if (remove) {
                    iterator.remove();
                }
            }
        }

        // The starting statement and the declaration are removed last, since the loop case above
        // can put the start back into the result.
        reachableUsages.removeIf(usage -> usage == statement);
        reachableUsages.removeIf(usage -> usage.equals(variable));
        return reachableUsages;
    }

    @Override
    public void setNode(CtElement el) {
        // Only executables are pushed; currentNode is overwritten for every element.
        if (el instanceof CtExecutable) {
            currentExecutable.add((CtExecutable<?>) el);
        }
        currentNode = el;
    }

    @Override
    @Nullable
    public CtExecutable<?> getCurrentMethod() {
        // Null when no executable has been entered.
        return currentExecutable.peekLast();
    }

    @Override
    public void exitNode(CtElement el) {
        // Pops only for executables, and the empty check makes an unmatched exit a no-op.
        if (!currentExecutable.isEmpty() && el instanceof CtExecutable<?>) {
            currentExecutable.removeLast();
        }
    }

    /**
     * Returns the first chain, in getChains order, whose find succeeds for element, or null when
     * none does or the method has no graph.
     */
    private DefUseChain getVariableDefUseChain(CtVariable<?> variable, CtElement element, CtExecutable<?> method) {
        DefUseGraph du = graphModel.getDefUseGraph(method);
        if (du == null) {
            return null;
        }

        List<DefUseChain> chains = du.getChains(variable);
        DefUseChain targetChain = null;
        for (DefUseChain chain : chains) {
            ChainElement chainElement = chain.find(element);
            if (chainElement != null) {
                targetChain = chain;
                break;
            }
        }

        return targetChain;
    }
}

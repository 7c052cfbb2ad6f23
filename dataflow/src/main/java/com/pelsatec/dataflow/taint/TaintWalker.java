/*
 * Walks backward through def-use chains inside one executable at a time to find where a tracked
 * value comes from, stopping where the strategy reports a sanitizer and recording a TaintSource
 * where it reports a source. walkForInvocation starts from the return expressions of a called
 * method, and walkForExecutable starts from the argument a caller passes. Both use the cache and
 * hand each variable read or invocation they find to walkForElement, which scans chains round by
 * round through parent chains. When the value crosses a method boundary, the walker does not
 * recurse: it appends a CallSite to callSites for an outside driver to read through getCallSites
 * and clearCallSites. currentCallSite is shared state set by walkForElement and read by addSource,
 * addConcatFlag and shouldStopTraversal to attribute flags and build child call sites.
 */
package com.pelsatec.dataflow.taint;

import com.pelsatec.dataflow.call.ICallGraph;
import com.pelsatec.dataflow.call.MethodSignature;
import com.pelsatec.dataflow.contradiction.BranchCondition;
import com.pelsatec.dataflow.contradiction.ContradictionHelper;
import com.pelsatec.dataflow.defuse.DefUseGraph;
import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.defuse.element.ChainElementIfImpl;
import com.pelsatec.dataflow.graph.ConditionSanitizationResult;
import com.pelsatec.dataflow.graph.FlowResult;
import com.pelsatec.dataflow.graph.GraphUtils;
import com.pelsatec.dataflow.graph.InvocationEdge;
import com.pelsatec.dataflow.graph.SimpleEdge;
import com.pelsatec.dataflow.interprocedural.CallSite;
import com.pelsatec.dataflow.interprocedural.ExecutableCall;
import com.pelsatec.dataflow.interprocedural.ExecutableReturn;
import com.pelsatec.dataflow.interprocedural.InvocationCall;
import com.pelsatec.dataflow.taint.cache.TaintCacheController;
import com.pelsatec.dataflow.taint.cache.TaintVisitedChainElements;
import com.pelsatec.dataflow.taint.iterator.SimpleBFSIterator;
import com.pelsatec.dataflow.taint.stategy.InterproceduralStatus;
import com.pelsatec.dataflow.taint.stategy.TaintWalkerStrategy;
import com.pelsatec.dataflow.utility.AnalyzerCopied;

import fr.inria.controlflow.BranchKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtArrayAccess;
import spoon.reflect.code.CtArrayRead;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtOperatorAssignment;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.code.UnaryOperatorKind;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.path.CtRole;
import spoon.reflect.reference.CtArrayTypeReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.visitor.CtScanner;
import spoon.reflect.visitor.filter.TypeFilter;

@SuppressWarnings("unchecked")
public class TaintWalker {
    private static final Logger logger = LoggerFactory.getLogger(TaintWalker.class);

    private final TaintWalkerStrategy walkStrategy;
    private final GraphProvider graphProvider;
    private final TaintPath<CtExecutable<?>> path;
    private final List<TaintSource> sources = new LinkedList<>();
    /**
     * Pending call sites found by walks. scanPaths also reads this list to skip variables inside
     * invocations already queued. clearCallSites replaces the list rather than emptying it.
     */
    private List<CallSite<?>> callSites = new LinkedList<>();
    /**
     * Set on every walkForElement entry. Flags, sources and new call sites are attributed to the
     * executable of this call site.
     */
    private CallSite<?> currentCallSite;
    /**
     * Remembers visited returns and invocation arguments and what they produced, so a repeated
     * start point is replayed by getFromCache instead of walked again.
     */
    private final TaintCacheController cache;

    public TaintWalker(TaintWalkerStrategy strategy, GraphProvider graphProvider,
                       TaintPath<CtExecutable<?>> taintPath, TaintCacheController cache) {
        walkStrategy = strategy;
        this.graphProvider = graphProvider;
        path = taintPath;
        this.cache = cache;
    }

    /**
     * Entered when the walk descends into method through an invocation. The tainted value is
     * whatever the method returns, so every return statement owned by method is a start point.
     */
    public void walkForInvocation(@NotNull CtExecutable<?> method, @NotNull InvocationCall callSite) {
        // Graphs must belong to method before denyProcessing and the chain lookups in
        // walkForElement run.
        graphProvider.update(method);
        if (denyProcessing(method, callSite)) {
            return;
        }
        // getElements also finds returns inside nested executables, hence the owner check below.
        for (CtReturn<?> ctReturn : method.getElements(new TypeFilter<CtReturn<?>>(CtReturn.class))) {
            if (ctReturn.getParent(CtExecutable.class) != method) {
                continue; // a return of a nested lambda or anonymous class
            }
            // The cache keys its visited state and collected results on this return until it is
            // reset after the loop.
            cache.setCheckingReturnInformation(ctReturn);
            if (cache.isVisited()) {
                cache.collectFromCache();
                continue;
            }
            // For return a + f(b), scanVal gives a and f(b), and each is walked as its own start
            // element.
            scanVal(ctReturn.getReturnedExpression()).forEach(elem -> walkForElement(elem, method, callSite));
        }

        // Reset before replay so getFromCache is not tied to the last return scanned.
        cache.setCheckingReturnInformation(null);
        getFromCache(callSite);
    }

    /**
     * Returns true when the cache refuses method outright, or when it refuses this call site for
     * method. In the second case, the call site is put back on callSites instead of being dropped.
     */
    private boolean denyProcessing(CtExecutable<?> method, CallSite<?> currentCallSite) {
        if (!cache.update(method)) {
            return true;
        }
        if (!cache.canProcess(currentCallSite, method)) {
            callSites.add(currentCallSite);
            return true;
        }
        return false;
    }

    /**
     * Merges cached results into this walker. Sources go through addSource, which reads
     * currentCallSite. Collected parameters and invocations become new call sites under callSite,
     * and interrupt causes are then updated for callSite.
     */
    private void getFromCache(CallSite<?> callSite) {
        cache.getCollectedSources().forEach(this::addSource);
        cache.getCollectedParameters().forEach(p -> createCallSites(p, callSite));
        cache.getInvocationsFromCache().forEach(i -> createCallSites(i, callSite));
        cache.updateInterruptCauses(callSite);
    }

    /**
     * Entered when curExecutable calls execCall's method and the tracked value is the argument at
     * execCall.getParameterPos(). Each matching argument expression becomes a start point in
     * curExecutable.
     */
    public void walkForExecutable(@NotNull CtExecutable<?> curExecutable, @NotNull ExecutableCall execCall) {
        MethodSignature currentMethodSignature = MethodSignature.of(curExecutable);
        if (currentMethodSignature == null) {
            return;
        }
        // When an ancestor call site already descended from curExecutable through a specific
        // invocation, only that invocation is scanned. This keeps the walk on the call it came
        // through instead of every call to the callee.
        CtInvocation<?> toBack = getBackwardInvocation(currentMethodSignature, execCall);

        if (denyProcessing(curExecutable, execCall)) {
            return;
        }

        List<CtAbstractInvocation<?>> invocations = new ArrayList<>();

        // Without such an invocation, every call-graph edge from this caller to the callee is
        // used, and non-invocation edges are dropped.
        if (toBack == null) {
            invocations.addAll(getInvocationsFromEdges(
                    graphProvider.getCallGraph().getEdgesBetween(currentMethodSignature, execCall.getMethod())));
        } else {
            invocations.add(toBack);
        }

        // Neither route found a call expression, so nothing can be scanned and no call sites are
        // queued.
        if (invocations.isEmpty()) {
            logger.error("{} -> Method traversal has not been initiated, CtInvocation not found: {}",
                    Thread.currentThread().getName(), execCall.getSignature());
            return;
        }

        for (CtAbstractInvocation<?> inv : invocations) {
            // Skips calls with too few arguments. For example, parameterPos 2 against a call with
            // two arguments would otherwise throw on get.
            if (execCall.getParameterPos() >= inv.getArguments().size()) {
                continue;
            }

            CtExpression<?> scannedArgument = inv.getArguments().get(execCall.getParameterPos());

            // The cache keys visited state on the pair of invocation and argument, so the same
            // argument reached again replays its results.
            cache.setCheckingInvocationInformation(inv, scannedArgument);

            if (cache.isVisited()) {
                cache.collectFromCache();
                continue;
            }

            scanVal(scannedArgument).forEach(elem -> walkForElement(elem, curExecutable, execCall));
        }

        // Reset before replay so getFromCache is not tied to the last argument scanned.
        cache.setCheckingInvocationInformation(null, null);
        getFromCache(execCall);
    }

    /**
     * Keeps only InvocationEdge entries, in edge order, and unwraps their invocation expressions.
     */
    private List<CtAbstractInvocation<?>> getInvocationsFromEdges(List<SimpleEdge.Call> edges) {
        return edges.stream()
                .filter(InvocationEdge.class::isInstance)
                .map(x -> (InvocationEdge) x)
                .map(InvocationEdge::getInvocation)
                .collect(Collectors.toList());
    }

    /**
     * Starts from the chains that contain element and scans each one backward. Parent chains
     * reached at a chain's definition become the next round, and the loop ends when a round yields
     * no parent chains.
     */
    public void walkForElement(@NotNull CtElement element, @NotNull CtExecutable<?> currExecutable,
                               @NotNull CallSite<?> currCallSite) {

        // Loads the graphs of currExecutable, since all chain and control-flow lookups below read
        // graphProvider.
        graphProvider.update(currExecutable);
        // Must be set before getChainsFromInitial, which passes it to isSource and
        // InvocationCall.createIfValid.
        currentCallSite = currCallSite;
        DefUseGraph du = graphProvider.getDefUseGraph();
        // A missing def-use graph means the executable cannot be analysed, so the walk ends
        // without sources or call sites.
        if (du == null) {
            logger.debug("{} ->  Method traversal stopped, unsupported item found: {}",
                    Thread.currentThread().getName(), currCallSite.getSignature());
            return;
        }

        Map<DefUseChain, ChainElement> chainsToIterate = getChainsFromInitial(element);
        // The set of chain elements that have already been visited
        TaintVisitedChainElements visitedElements = new TaintVisitedChainElements();

        while (!chainsToIterate.isEmpty()) {
            Map<DefUseChain, ChainElement> parentChains = new HashMap<>();

            for (Map.Entry<DefUseChain, ChainElement> entry : chainsToIterate.entrySet()) {
                DefUseChain chain = entry.getKey();
                ChainElement node = entry.getValue();

                scanPaths(node, parentChains, chain, visitedElements);
            }

            // visitedElements survives across rounds, so a chain element reached again through
            // another parent is not scanned twice. A parent chain reported by several chains keeps
            // only the last element put.
            chainsToIterate = parentChains;
        }
    }

    /**
     * Picks the chains to start from by element kind. A variable access uses its own chains. An
     * array access such as a[i] uses the chains of a but is looked up as the whole access. An
     * invocation is either recorded as a source or queued as a call into the invoked method. Any
     * other kind, or an array access with a non-variable target, yields no chains.
     */
    private Map<DefUseChain, ChainElement> getChainsFromInitial(CtElement element) {
        if (element instanceof CtVariableAccess) {
            return getChainsWithUsage((CtVariableAccess<?>) element, element);
        } else if (element instanceof CtArrayAccess) {
            CtArrayAccess<?, ?> arrayAccess = (CtArrayAccess<?, ?>) element;
            if (arrayAccess.getTarget() instanceof CtVariableAccess) {
                return getChainsWithUsage((CtVariableAccess<?>) arrayAccess.getTarget(), element);
            }
        } else if (element instanceof CtInvocation) {
            CtInvocation<?> invocation = (CtInvocation<?>) element;
            // A source invocation ends this start point here: nothing before it needs tracing.
            if (walkStrategy.isSource(invocation, InterproceduralStatus.getFromCallSite(currentCallSite))) {
                addSource(invocation);
                return Collections.emptyMap();
            } else {
                // Targeted invocation calls another block, stop execution, switch to more nested block
                InvocationCall invocationCall = InvocationCall.createIfValid(invocation, currentCallSite);
                // createIfValid may return null, in which case the invocation is ignored.
                if (invocationCall != null) {
                    callSites.add(invocationCall);

                    // Recorded as an interrupt cause so the cache knows this walk paused on the
                    // invocation.
                    cache.addInterruptCause(invocationCall);
                }
            }
        }

        return Collections.emptyMap();
    }

    /**
     * Returns each chain of the variable's declaration paired with the chain element holding
     * element. Chains that do not contain element are left out. When the strategy tracks strings
     * only, non-string variables give an empty map.
     */
    private Map<DefUseChain, ChainElement> getChainsWithUsage(CtVariableAccess<?> variable, CtElement element) {
        if (!isTargetType(variable)) {
            return Collections.emptyMap();
        }

        DefUseGraph du = graphProvider.getDefUseGraph();
        CtVariable<?> declaration = variable.getVariable().getDeclaration();
        List<DefUseChain> chains = du.getChains(declaration);

        Map<DefUseChain, ChainElement> chainsToIterate = new HashMap<>();
        for (DefUseChain chain : chains) {
            ChainElement chainElement = chain.find(element);
            if (chainElement == null) {
                continue;
            }

            chainsToIterate.put(chain, chainElement);
        }
        return chainsToIterate;
    }

    /**
     * Breadth-first walk from initial over one chain's graph. It stops at the first node where
     * shouldStopTraversal holds or at a node already marked as a stop place for this variable. On
     * reaching the chain's definition, it collects the variables read there, and those parent
     * chains are queued for the next round.
     */
    private void scanPaths(ChainElement initial, Map<DefUseChain, ChainElement> parentChains, DefUseChain chain,
                           TaintVisitedChainElements taintVisitedChainElements) {
        SimpleBFSIterator iterator = new SimpleBFSIterator(chain.getDirectedGraph(), initial);
        // Flags concatenation usages once per scanned chain, before any node is visited.
        addConcatFlag(initial, chain);

        ChainElement firstEl = chain.getFirstChainElement();
        // Collection of variables whose declaration should be visited
        Set<CtVariable<?>> parentVariablesToTraverse = Collections.newSetFromMap(new IdentityHashMap<>());
        CtVariable<?> variable = chain.getOwnerVariable();

        while (iterator.hasNext()) {
            ChainElement cur = iterator.next();

            // Visited state is kept per variable, so the same node may still be scanned for a
            // different variable's chain.
            if (taintVisitedChainElements.isVisited(cur, variable)) {
                // A node that stopped an earlier scan also stops this one, so a sanitizer or
                // source is not passed over on a second path.
                if (taintVisitedChainElements.isStopTraversalPlace(cur, variable)) {
                    // is marked and can stop
                    break;
                }
                // it`s already visited
                continue;
            }
            // and mark every visited ChainElement for prevent multiple traversal
            taintVisitedChainElements.setVisited(cur, variable);


            // The stop place is recorded before breaking, so later scans that reach this node
            // break too.
            if (shouldStopTraversal(cur, chain, initial)) {
                // Mark on which ChainElement execution should be stopped
                taintVisitedChainElements.setStopTraversalPlace(cur, variable);
                break;
            }

            // At the definition, such as s = t + u, the reads t and u are the variables the value
            // came from.
            if (firstEl == cur) {
                // We have reached the initial of the chain, so we need to stop scaning for Def use chain from where we started
                // However, if the initial is variable, scan it and add to processing
                List<CtVariableAccess> parentVars = Optional.of(cur)
                        .map(ChainElement::getElement)
                        .map(x -> x.getElements(new TypeFilter<>(CtVariableAccess.class)))
                        .orElse(Collections.emptyList())
                        .stream()
                        .filter(x -> x instanceof CtVariableRead)
                        .collect(Collectors.toList());

                // For a compound assignment such as s += t, the old value of s also flows in, so
                // the written variable is added too.
                if (cur.getElement() instanceof CtOperatorAssignment) {
                    Optional.of(cur.getElement())
                            .map(x -> (CtOperatorAssignment) x)
                            .map(CtAssignment::getAssigned)
                            .filter(x -> x instanceof CtVariableWrite)
                            .map(x -> (CtVariableWrite) x)
                            .ifPresent(parentVars::add);
                }


                // Variables used inside an invocation already queued in callSites are skipped,
                // because the queued call site covers that flow.
                parentVars.stream()
                        .filter(this::isTargetType)
                        .filter(x -> callSites.stream()
                                .noneMatch(site -> site.get().equals(
                                        AnalyzerCopied.getParentBounded(x, cur.getElement(), CtInvocation.class))))
                        .forEach(x -> parentVariablesToTraverse.add(x.getVariable().getDeclaration()));
            }
        }

        // Only parents whose owner was collected above, and whose chain holds the same definition
        // element, are queued.
        for (DefUseChain du : chain.getParents()) {
            if (!parentVariablesToTraverse.contains(du.getOwnerVariable())) {
                continue;
            }
            ChainElement first = du.find(firstEl.getElement());
            // Also skips parents whose definition sits under conditions that contradict those of
            // initial.
            if (first == null || !areAccessible(first, initial)) {
                continue;
            }
            parentChains.put(du, first);
        }
    }

    /**
     * Decides whether the scan of chain stops at chainElement. It returns true for a sanitizer,
     * for an accessible source, or for a sanitizing if that guards initial. As a side effect, when
     * chainElement is the chain's definition, it queues call sites for the checked elements.
     */
    private boolean shouldStopTraversal(ChainElement chainElement, DefUseChain chain, ChainElement initial) {
        LinkedList<CtElement> toCheck = new LinkedList<>();
        ChainElement checkEl = null;

        // Source or sink found, generate CallSite for method processing
        // We consider variables included in the if operands
        if (chainElement.getNode().getKind().equals(BranchKind.BEGIN)) {
            // At the method's entry node, the owner variable itself is checked. If it is a
            // parameter and this node is the chain's first, createCallSites below sends the walk
            // to callers.
            toCheck.add(chain.getOwnerVariable());
        } else if (chainElement instanceof ChainElementIfImpl) {
            // Each operand of the condition that mentions the owner variable is tested. The count
            // of negations above it decides which branch counts as sanitized.
            List<CtElement> operands = ((ChainElementIfImpl) chainElement).getOperands(chain.getOwnerVariableReference());


            EnumSet<ConditionSanitizationResult> sanitization = EnumSet.noneOf(ConditionSanitizationResult.class);
            for (CtElement operand : operands) {
                if (walkStrategy.isSanitized(operand, chain.getOwnerVariableReference())) {
                    sanitization.add(getConditionSanitizationStatus(operand));
                }
            }
            // A condition with no sanitizing operand never stops the scan.
            if (sanitization.isEmpty()) {
                return false;
            }
            EnumSet<FlowResult> relation = GraphUtils.getNodeRelationToIf(initial, (ChainElementIfImpl) chainElement,
                    graphProvider.getControlFlowGraph());

            // Stops when initial's relation is ELSE while a sanitizing operand yields THEN, or
            // when the relation is THEN while one yields ELSE.
            if (relation.contains(FlowResult.ELSE) && sanitization.contains(ConditionSanitizationResult.THEN) ||
                    (relation.contains(FlowResult.THEN) && sanitization.contains(ConditionSanitizationResult.ELSE))) {
                // The initial element is located in a sanitized block, stop the execution
                return true;
            }
            // Reachable from both branches, so one sanitized branch cannot cover every path to
            // initial.
            if (relation.contains(FlowResult.THEN_ACCESSIBLE) && relation.contains(FlowResult.ELSE_ACCESSIBLE)) {
                // The initialization is both in then and in else, continue the execution
                return false;
            }

            // The initial element is located in then or else, we can run traversal there, if the execution in else
            // and there is validation in then or vice versa.
            if ((relation.contains(FlowResult.THEN_ACCESSIBLE) && sanitization.contains(ConditionSanitizationResult.ELSE)) ||
                    relation.contains(FlowResult.ELSE_ACCESSIBLE) && sanitization.contains(ConditionSanitizationResult.THEN)) {
                // If no rule above matches, this branch leaves toCheck empty and the method
                // returns false.
                return true;
            }
        } else if (chain.getFirstChainElement() == chainElement) {
            // Method or other element, take into account its source
            toCheck.add(chain.getDefaultExpression());
            // Setting checkEl makes a source in the initializer count only if it is not under
            // conditions contradicting initial.
            checkEl = chainElement;
        } else if (chainElement == initial) {
            // The initial element is a variable
            // The walker should choose the next method to traverse according to priorities:
            // 1. Function, or any expression involving a variable
            // 2. A method in which a variable with tainted data is passed
            // 3. The variable itself
            // The variable can also enter as an argument to a function that is available for trusted traversal

            checkEl = initial;
            // Collects what the variable flows into inside the initial element. For
            // s.trim().toLowerCase(), the target branch adds s.trim() and then the whole call,
            // stopping once a parent is no longer a call target.
            for (CtVariableAccess<?> usage : chainElement.getVariableUsages(chain.getOwnerVariable())) {
                CtAbstractInvocation<?> inv = null;
                CtRole role = usage.getRoleInParent();

                // variable -> invocation.inv() - step variable
                if (role.equals(CtRole.TARGET)) {

                    CtElement target = usage;
                    do {
                        target = target.getParent();
                        toCheck.add(target);
                    } while (target.getRoleInParent().equals(CtRole.TARGET));
                }
                // variable -> inv(variable) or parent has invocation method
                else if (role.equals(CtRole.ARGUMENT) || (inv = AnalyzerCopied.getParentBounded(usage, chainElement.getElement(), CtInvocation.class)) != null) {
                    // When the usage is a direct argument, getParentBounded was not evaluated, so
                    // the invocation is the usage's parent.
                    if (inv == null) {
                        inv = (CtAbstractInvocation<?>) usage.getParent();
                    }
                    CtAbstractInvocation<?> finalInv = inv;

                    // Variable -> transformed parameter and traversal cannot be stopped and repeated. If possible, mark ExecutableReturn
                    if (!Optional.of(currentCallSite)
                            .filter(ExecutableReturn.class::isInstance)
                            .map(ExecutableReturn.class::cast)
                            .filter(x -> x.getParent().getSignature().equals(MethodSignature.of(finalInv)))
                            .isEmpty()) {
                        // If the walk returned here from the very method this invocation calls,
                        // the invocation's result is not rechecked. Only the usage itself is
                        // tested and the other usages are dropped.
                        toCheck.clear();
                        toCheck.add(usage);
                        break;
                    }
                    toCheck.add(inv);
                } else {
                    // variable -> else
                    toCheck.add(usage);
                }
            }
            // With no usage found, the variable's initializer is tested instead.
            if (toCheck.isEmpty()) {
                toCheck.add(chain.getDefaultExpression());
            }
        }

        for (CtElement el : toCheck) {
            // The default expression may be null, for example a declaration without an
            // initializer.
            if (el == null) {
                continue;
            }
            if (walkStrategy.isSanitized(el, chain.getOwnerVariableReference())) {
                // The sanitized element has been found, stop the traversal
                return true;
            } else if (walkStrategy.isSource(el, InterproceduralStatus.getFromCallSite(currentCallSite))) {
                // A source under conditions that contradict initial's is skipped, so the scan goes
                // on past it.
                if (checkEl != null && !areAccessible(checkEl, initial)) {
                    // Checking if the initial variable is accessible at the point of passing the element
                    // If it is not available, it means that it is absent in the execution trace or was defined later like this:
                    //   method(var);
                    //   var = source();
                    continue;
                }

                addSource(el);
                return true;
            }

            // Only at the chain's definition do the checked elements lead outside the method. A
            // parameter leads to callers, and other elements lead into the methods they invoke.
            if (chain.getFirstChainElement() == chainElement) {
                // Element is method or other entry point to the method
                // We need to find nodes of elements that take our parameter as an argument
                createCallSites(el, currentCallSite);
            }
        }
        return false;
    }

    /**
     * Returns false only when some enclosing-if condition of el contradicts some enclosing-if
     * condition of initial. For example, an element under if (x > 0) and another in that if's else
     * branch can be reported as inaccessible. A null element on either side counts as accessible.
     */
    private boolean areAccessible(ChainElement el, ChainElement initial) {
        if (el.getElement() == null || initial.getElement() == null) {
            return true;
        }
        List<BranchCondition> els1 = getConditions(el.getElement());
        List<BranchCondition> els2 = getConditions(initial.getElement());

        for (BranchCondition src : els1) {
            for (BranchCondition sink : els2) {
                if (src.areConditionsContradictory(sink)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Climbs from el to the statement directly under its executable. For each enclosing if, it
     * collects the condition atoms, negated in sense when the child just climbed from is the else
     * branch. role tracks the role of the previous element so that branch can be told.
     */
    private List<BranchCondition> getConditions(CtElement el) {
        LinkedList<BranchCondition> conditions = new LinkedList<>();
        CtRole role = el.getRoleInParent();
        for (CtElement e = el; !(e.getParent()instanceof CtExecutable); e = e.getParent()) {
            if (e instanceof CtIf) {
                boolean inElse = role == CtRole.ELSE;
                ContradictionHelper.collectAtoms(((CtIf) e).getCondition(), conditions,
                        inElse, graphProvider.getDefUseGraph());
            }
            role = e.getRoleInParent();
        }

        return conditions;
    }

    /**
     * A non-parameter element queues an InvocationCall for every valid invocation inside it,
     * nested ones included. A parameter sends the walk to the callers of its executable, found
     * through the call graph.
     */
    private void createCallSites(CtElement el, CallSite<?> curCallSite) {
        // The anonymous scanner needs an effectively final copy, because curCallSite is reassigned
        // below.
        CallSite<?> finalCurrentCallSite = curCallSite;

        if (!(el instanceof CtParameter)) {
            // collect method invocations
            CtScanner scanner = new CtScanner() {
                @Override
                public <T> void visitCtInvocation(CtInvocation<T> invocation) {
                    InvocationCall call = InvocationCall.createIfValid(invocation, finalCurrentCallSite);

                    if (call == null) {
                        return;
                    }

                    callSites.add(call);

                    cache.addInterruptCause(call);
                }
            };
            scanner.scan(el);
            return;
        }
        // At the outgoing - add all incoming methods for continued traversal
        CtParameter<?> parameter = (CtParameter<?>) el;
        CtExecutable<?> executable = parameter.getParent();

        // The parameter is cached, so a later replay through getFromCache rebuilds these call
        // sites.
        cache.addOutgoingParameterInCache(parameter);
        // Skips call sites already paired with a return, so the caller check below sees the
        // invocation the walk actually descended through.
        curCallSite = getUnprocessedCallSite(curCallSite);

        MethodSignature caller = null;
        if (curCallSite instanceof InvocationCall) {
            // Having entered through an invocation, the walk must go back only to the method that
            // made it, so only that caller gets a call site.
            caller = curCallSite.getParent().getSignature();
        }
        MethodSignature executableSignature = MethodSignature.of(executable);
        int parameterIndex = executable.getParameters().indexOf(parameter);

        ICallGraph callGraph = graphProvider.getCallGraph();

        for (CtExecutable<?> exe : callGraph.getCallers(executable)) {

            // With no such invocation, for example a walk that started inside this method, every
            // caller gets an ExecutableCall.
            if (caller == null) {
                callSites.add(new ExecutableCall(curCallSite, exe, executableSignature, parameterIndex));
            } else {
                if (caller.equals(MethodSignature.of(exe))) {
                    ExecutableReturn newCallSite = new ExecutableReturn(curCallSite, exe,
                            executableSignature, parameterIndex);

                    // The interrupt cause moves from the invocation to the return that resumes it.
                    cache.removeInterruptCause(curCallSite);
                    cache.addInterruptCause(newCallSite);

                    callSites.add(newCallSite);
                }
            }
        }
    }

    /**
     * ExecutableReturn and InvocationCall ancestors nest like brackets. Depth rises for each
     * return and falls for each invocation, and the parent of the invocation that brings depth to
     * zero is returned. For the chain return, return, B, C, Y, depth goes 1, 2, 1, 0 and Y is
     * returned. This expects every return to have a matching invocation above it.
     */
    @Nullable
    private CallSite<?> getUnprocessedCallSite(CallSite<?> curCallSite) {
        if (!(curCallSite instanceof ExecutableReturn)) {
            return curCallSite;
        }

        int depth = 1;

        do {
            curCallSite = curCallSite.getParent();

            if (curCallSite instanceof ExecutableReturn) {
                depth++;
            }
            if (curCallSite instanceof InvocationCall) {
                depth--;
            }
        } while (depth != 0);


        return curCallSite.getParent();
    }

    /**
     * Counts logical NOT operators between operand and its enclosing if. An even count gives THEN
     * and an odd count gives ELSE, and isBranchDirectionReversed swaps the two. For if (!check(s))
     * with no reversal, the count is 1 and the result is ELSE. The operand must sit inside an if
     * condition.
     */
    private ConditionSanitizationResult getConditionSanitizationStatus(CtElement operand) {
        CtElement el = operand;
        int notCount = 0;
        while (!(el instanceof CtIf)) {
            if (el instanceof CtUnaryOperator && ((CtUnaryOperator<?>) el).getKind() == UnaryOperatorKind.NOT) {
                notCount++;
            }

            el = el.getParent();
        }
        return notCount % 2 == (walkStrategy.isBranchDirectionReversed(operand) ? 1 : 0) ?
                ConditionSanitizationResult.THEN : ConditionSanitizationResult.ELSE;
    }

    /**
     * Every variable qualifies unless the strategy restricts the walk to strings.
     */
    private boolean isTargetType(CtVariableAccess<?> variable) {
        return !walkStrategy.isStringsOnly() || isStringType(variable);
    }

    /**
     * Matches only the exact String and CharSequence names, so other types such as StringBuilder
     * do not match. Arrays are judged by their array type, so String[] matches.
     */
    private boolean isStringType(CtVariableAccess<?> variable) {
        CtTypeReference<?> reference = variable.getType();
        String[] stringTypes = {"java.lang.String", "java.lang.CharSequence"};

        if (reference.isArray()) {
            reference = ((CtArrayTypeReference<?>) reference).getArrayType();
        }

        CtTypeReference<?> finalReference = reference;
        return Arrays.stream(stringTypes).anyMatch(
                typeName -> finalReference.getQualifiedName().equals(typeName));
    }

    /**
     * Collects the variable reads and invocations in element. The overrides do not call super, so
     * the scanner does not descend into them. For f(x), only f(x) is returned and x is not.
     */
    private List<CtElement> scanVal(CtElement element) {
        LinkedList<CtElement> elements = new LinkedList<>();
        CtScanner scanner = new CtScanner() {
            @Override
            public <T2> void visitCtVariableRead(CtVariableRead<T2> variableRead) {
                elements.add(variableRead);
            }

            @Override
            public <T2> void visitCtInvocation(CtInvocation<T2> invocation) {
                elements.add(invocation);
            }
        };
        scanner.scan(element);
        return elements;
    }

    /**
     * Searches the ancestors of execCall for the first InvocationCall made from curExecutable.
     * Returns it, or null when execCall has no parent or no ancestor matches.
     */
    private CtInvocation<?> getBackwardInvocation(@NotNull MethodSignature curExecutable,
                                                  @NotNull ExecutableCall execCall) {
        CtInvocation<?> toBack = null;

        CallSite<?> callSite = execCall.getParent();
        if (callSite == null) {
            return toBack;
        }

        //  The idea of the processing algorithm is not to start processing methods from the source if the call sinks are within one method
        List<CtAbstractInvocation<?>> invocationsFromCurExecutable = getInvocationsFromEdges(
                graphProvider.getCallGraph().getOutgoingEdges(curExecutable));

        while (callSite != null) {
            if (callSite instanceof InvocationCall) {
                CtInvocation<?> inv = (CtInvocation<?>) callSite.get();
                if (invocationsFromCurExecutable.contains(inv)) {
                    toBack = inv;
                    break;
                }
            }

            callSite = callSite.getParent();
        }

        return toBack;
    }

    /**
     * Adds RIGHT_PART_OF_CONCAT to the current executable once for each usage in initial that
     * appears in a compound-assignment statement, is a direct right operand as in "a" + s, is an
     * array read on the right as in x + s[0], or is passed to a method the strategy treats as
     * string concatenation.
     */
    private void addConcatFlag(ChainElement initial, DefUseChain chain) {
        List<CtVariableAccess<?>> usages = initial.getVariableUsages(chain.getOwnerVariable());

        for (CtVariableAccess<?> usage : usages) {
            if (usage.getParent(CtStatement.class) instanceof CtOperatorAssignment) {
                path.addFlag(currentCallSite.getExecutableFromCall(), TaintFlag.RIGHT_PART_OF_CONCAT);
                continue;
            }
            if (usage.getRoleInParent() == CtRole.TARGET &&
                    usage.getParent() instanceof CtArrayRead &&
                    usage.getParent().getRoleInParent() == CtRole.RIGHT_OPERAND) {
                path.addFlag(currentCallSite.getExecutableFromCall(), TaintFlag.RIGHT_PART_OF_CONCAT);
                continue;
            }
            if (usage.getRoleInParent() == CtRole.RIGHT_OPERAND) {
                path.addFlag(currentCallSite.getExecutableFromCall(), TaintFlag.RIGHT_PART_OF_CONCAT);
                continue;
            }
            if (usage.getRoleInParent() == CtRole.ARGUMENT) {
                if (walkStrategy.isStringConcatenationMethod(usage.getParent(CtInvocation.class))) {
                    path.addFlag(currentCallSite.getExecutableFromCall(), TaintFlag.RIGHT_PART_OF_CONCAT);
                }
            }
        }
    }

    /**
     * Records the source, caches it against currentCallSite, and flags the current executable as
     * containing a source. Incoming executables on the path are marked as leading to it.
     */
    private void addSource(CtElement el) {
        this.sources.add(TaintSource.createFromElement(el));
        cache.addSource(el, currentCallSite);
        CtExecutable<?> method = currentCallSite.getExecutableFromCall();
        this.path.addFlag(method, TaintFlag.CONTAINS_SOURCE);
        this.path.markIncomingWithFlag(method, TaintFlag.LEADS_TO_SOURCE);
        logger.debug("{} -> Add taint-source of '{}' element in '{}' executable.",
                Thread.currentThread().getName(), el, currentCallSite.getExecutableFromCall());
    }

    public boolean hasCallSites() {
        return !callSites.isEmpty();
    }

    /**
     * A new list is assigned, so a list already returned by getCallSites keeps its entries.
     */
    public void clearCallSites() {
        callSites = new LinkedList<>();
    }

    /**
     * Returns the live list, which later walks keep appending to until clearCallSites runs.
     */
    public List<CallSite<?>> getCallSites() {
        return callSites;
    }

    /**
     * Returns the live list, which accumulates across all walks of this instance.
     */
    public List<TaintSource> getSources() {
        return this.sources;
    }
}

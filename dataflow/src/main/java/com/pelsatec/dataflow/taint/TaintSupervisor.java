/*
 * Runs one interprocedural taint scan for an element. scanTaint builds a fresh TaintPath rooted at
 * the current executable and a fresh TaintWalker, and seeds the walker from the element. It then
 * repeatedly takes the batch of call sites the walker has queued, orders them and processes them.
 * Processing skips unresolved and recursive calls, runs the annotation setter once per executable,
 * extends the path and dispatches the call back to the walker. The loop ends when no call sites
 * remain or the step limit is hit. The walker, path and cache controller are replaced on each
 * scan, while passedExecutables lasts for the life of the supervisor.
 */
package com.pelsatec.dataflow.taint;

import com.pelsatec.dataflow.call.MethodSignature;
import com.pelsatec.dataflow.graph.GraphModelImpl;
import com.pelsatec.dataflow.graph.IGraphModel;
import com.pelsatec.dataflow.interprocedural.CallSite;
import com.pelsatec.dataflow.interprocedural.ExecutableCall;
import com.pelsatec.dataflow.interprocedural.ExecutableReturn;
import com.pelsatec.dataflow.interprocedural.InvocationCall;
import com.pelsatec.dataflow.interprocedural.StartCall;
import com.pelsatec.dataflow.taint.cache.TaintCache;
import com.pelsatec.dataflow.taint.cache.TaintCacheController;
import com.pelsatec.dataflow.taint.stategy.TaintWalkerStrategy;

import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.support.comparator.SignatureComparator;

public class TaintSupervisor {
    private static final Logger logger = LoggerFactory.getLogger(TaintSupervisor.class);
    /**
     * Counts batches, not single call sites; each loop step handles every call site queued at that
     * moment.
     */
    public static final int MAX_INTERPROCEDURAL_CALLS = 10000;

    private TaintWalker walker;

    private final IGraphModel graphModel;
    private final TaintWalkerStrategy ruleStrategy;
    private final Consumer<CtExecutable<?>> annotationSetter;
    /**
     * Identity set, so two executables that are equal but distinct objects are annotated
     * separately.
     */
    private final Set<CtExecutable<?>> passedExecutables = Collections.newSetFromMap(new IdentityHashMap<>());
    private TaintPath<CtExecutable<?>> path;

    private TaintCacheController cacheController;

    public TaintSupervisor(
        IGraphModel graph,
        TaintWalkerStrategy ruleStrategy,
        Consumer<CtExecutable<?>> annotationSetter
    ) {
        this.graphModel = graph;
        this.ruleStrategy = ruleStrategy;
        this.annotationSetter = annotationSetter;
    }

    public TaintResult scanTaint(CtElement element, CtExecutable<?> curExecutable, TaintCache cache) {
        logger.debug(
            "{} -> Start taint-analysis of '{}' executable of '{}'",
            Thread.currentThread().getName(),
            curExecutable.getSimpleName(),
            element
        );

        TaintResult result = new TaintResult();
        // The controller wraps the cache passed in for this scan only; it replaces any controller
        // left from an earlier scan.
        cacheController = new TaintCacheController(cache);

        initWalk(element, curExecutable);

        int step = 0;
        // A do-while runs at least one batch even if the seeding walk queued nothing. Step 10001
        // breaks before processing, so at most 10000 batches are handled.
        do {
            if (++step > MAX_INTERPROCEDURAL_CALLS) {
                logger.debug(
                    "{} -> The maximum limit of interprocedural taint analysis calls has been overflowed.",
                    Thread.currentThread().getName()
                );
                break;
            }

            List<CallSite<?>> calls = sort(walker.getCallSites());
            // The batch is copied and sorted before the clear, so call sites queued during doWalk
            // go to the next step.
            walker.clearCallSites();

            doWalk(calls);
        } while (walker.hasCallSites());

        walker.getSources().forEach(result::addSource);
        // Only nodes that the path iterator reaches are checked, so RIGHT_PART_OF_CONCAT on a node
        // cut off from the source-flagged chain does not reach the result.
        var iterator = path.createIterator();
        while (iterator.hasNext()) {
            CtExecutable<?> node = iterator.next();
            if (path.hasBeenTraversedWithFlag(node, TaintFlag.RIGHT_PART_OF_CONCAT)) {
                result.addFlag(TaintFlag.RIGHT_PART_OF_CONCAT);
            }
        }
        result.setPath(path);
        return result;
    }

    private void initWalk(CtElement element, CtExecutable<?> curExecutable) {
        path = new TaintPath<>(curExecutable);
        walker = new TaintWalker(
            ruleStrategy,
            new GraphProvider((GraphModelImpl) graphModel),
            path,
            cacheController
        );

        // The controller is updated for the starting executable before any walking begins.
        cacheController.update(curExecutable);
        // The element is walked only when the new walker has no call sites queued yet. The
        // StartCall marks the root of the call-site chain.
        if (walker.getCallSites().isEmpty()) {
            walker.walkForElement(
                element,
                curExecutable,
                new StartCall(curExecutable)
            );
        }
    }

    private void doWalk(List<CallSite<?>> calls) {
        for (CallSite<?> call : calls) {
            CtExecutable<?> curExecutable = call.getExecutableFromCall();
            CtExecutable<?> from = call.getParent().getExecutableFromCall();
            TaintArgumentFlag dir = call.getDirection();
            // pos may be null; connect then records the direction under the null key.
            Integer pos = call.getParameterPos();

            // A call site whose executable could not be resolved is logged and dropped without
            // touching the path.
            if (curExecutable == null) {
                logger.debug(
                    "{} -> Method traversal stopped, CtExecutable not found: {}",
                    Thread.currentThread().getName(),
                    call.getSignature()
                );
                continue;
            }

            // Recursive calls are dropped after passing the call site to the cache controller's
            // removeInterruptCause.
            if (isInRecursion(call)) {
                cacheController.removeInterruptCause(call);
                continue;
            }

            assert dir != null;
            acceptAnnotations(curExecutable);

            // Returns go back to an executable already on the path, so only calls add a node and
            // an edge.
            if (!(call instanceof ExecutableReturn)) {
                path.connect(from, curExecutable, dir, pos);
            }

            // Any other call site type, including a queued StartCall, changes the path here but is
            // not walked.
            if (call instanceof ExecutableCall) {
                walker.walkForExecutable(curExecutable, (ExecutableCall) call);
            } else if (call instanceof InvocationCall) {
                walker.walkForInvocation(curExecutable, (InvocationCall) call);
            }
        }
    }

    /**
     * Runs the setter at most once per executable across every scan made by this supervisor.
     */
    private void acceptAnnotations(CtExecutable<?> executable) {
        if (!passedExecutables.contains(executable)) {
            annotationSetter.accept(executable);
            passedExecutables.add(executable);
        }
    }

    /**
     * Walks up the parent chain looking for the same signature. A matching ExecutableCall ancestor
     * always counts as recursion. A matching InvocationCall ancestor counts only when the current
     * site is an InvocationCall and no ExecutableCall lies between them. Example: for the chain
     * InvocationCall(B), ExecutableCall(A), InvocationCall(B), the walk passes A, turns the flag
     * off, and returns false.
     */
    private boolean isInRecursion(CallSite<?> callSite) {
        if (callSite instanceof ExecutableReturn || callSite instanceof StartCall) {
            return false;
        }

        boolean notIgnoreInvocationCalls = callSite instanceof InvocationCall;

        MethodSignature signature = callSite.getSignature();
        while (callSite.getParent() != null) {
            callSite = callSite.getParent();

            // The flag is switched off before the signature test, so an ExecutableCall with the
            // same signature is still caught by the check below.
            if (notIgnoreInvocationCalls && callSite instanceof ExecutableCall) {
                notIgnoreInvocationCalls = false;
            }

            if (!signature.equals(callSite.getSignature())) {
                continue;
            }
            if ((callSite instanceof InvocationCall) && notIgnoreInvocationCalls) {
                return true;
            }
            if (callSite instanceof ExecutableCall) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sort priorities:
     * 1. InvocationCall first, then ExecutableReturn, then ExecutableCall, StartCall last.
     * 2. Within the same call site type:
     * - Signature
     * - Descending order of parameter index (ExecutableCall only)
     */
    private List<CallSite<?>> sort(List<CallSite<?>> callSites) {
        // Stream.sorted is stable on a list, so call sites that compare equal keep their queued
        // order.
        return callSites.stream().sorted((o1, o2) -> {
            int typeComparisonResult = compareTypes(o1, o2);
            if (typeComparisonResult != 0) {
                return typeComparisonResult;
            }

            CtExecutable<?> executable1 = o1.getExecutableFromCall();
            CtExecutable<?> executable2 = o2.getExecutableFromCall();
            // Executables that did not resolve (null) sort after the resolved ones.
            Comparator<CtElement> comparator = Comparator.nullsLast(new SignatureComparator());

            int signatureComparatorResult = comparator.compare(executable1, executable2);
            if (signatureComparatorResult != 0) {
                return signatureComparatorResult;
            }

            // Descending order
            if (o1 instanceof ExecutableCall) {
                Integer indexOfArgument1 = ((ExecutableCall) o1).getParameterPos();
                Integer indexOfArgument2 = ((ExecutableCall) o2).getParameterPos();

                // Example: positions 0 and 2 give 2 - 0 = 2, so position 2 comes first. Only
                // ExecutableCall reaches this point, because compareTypes has already matched the
                // classes.
                return indexOfArgument2 - indexOfArgument1;
            }

            return 0;
        }).collect(Collectors.toList());
    }

    /**
     * Orders by the exact runtime class. Invocation calls come first, starts come last, and
     * between the rest an ExecutableReturn wins.
     */
    private int compareTypes(CallSite<?> first, CallSite<?> second) {
        if (first.getClass() == second.getClass()) {
            return 0;
        } else if (first instanceof InvocationCall) {
            return -1;
        } else if (second instanceof InvocationCall) {
            return 1;
        } else if (first instanceof StartCall) {
            return 1;
        } else if (second instanceof StartCall) {
            return -1;
        } else {
            // Reached only when neither site is an InvocationCall or a StartCall and their classes
            // differ.
            return first instanceof ExecutableReturn ? -1 : 1;
        }
    }
}

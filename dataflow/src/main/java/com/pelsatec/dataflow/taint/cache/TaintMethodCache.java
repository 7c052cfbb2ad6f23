/*
 * Stores what the taint analysis learned about one method: for each starting element, the sources
 * it reaches, the parameters it flows out through and the invocations it leads into, plus the
 * arguments traced through each invocation. A list of interrupting call sites tells whether the
 * method's analysis is still waiting. The maps are guarded by this object's monitor and the list
 * by its own lock. Readers get immutable copies, which later writes do not change.
 */
package com.pelsatec.dataflow.taint.cache;

import com.pelsatec.dataflow.interprocedural.CallSite;
import com.pelsatec.dataflow.interprocedural.InvocationCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtExpression;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtParameter;

public class TaintMethodCache {

    private final Map<CtElement, Set<CtElement>> sourcesFromElement = new HashMap<>();
    private final Map<CtElement, Set<CtParameter<?>>> parametersFromElement = new HashMap<>();


    private final Map<CtAbstractInvocation<?>, Set<CtExpression<?>>> outgoingArgs = new HashMap<>();


    private final Map<CtElement, Set<CtAbstractInvocation<?>>> connectedInvocations = new HashMap<>();

    /**
     * A list, not a set, so the same call site can be added twice; each remove drops one
     * occurrence, and isInterrupted stays true while any remain.
     */
    protected final List<CallSite<?>> interruptCallSites = Collections.synchronizedList(new ArrayList<>());

    public void addInterruptCause(CallSite<?> callSite) {
        interruptCallSites.add(callSite);
    }

    public boolean isInterrupted() {
        return !interruptCallSites.isEmpty();
    }

    public boolean hasInvocationInterruptions() {
        synchronized (interruptCallSites) {
            // Streaming a synchronized list is not atomic by itself, so its lock is held
            // explicitly.
            return interruptCallSites.stream().anyMatch(InvocationCall.class::isInstance);
        }
    }

    public void removeInterruptCause(CallSite<?> callSite) {
        interruptCallSites.remove(callSite);
    }

    public synchronized void addOutgoingParameter(CtElement startedElement, CtParameter<?> parameter) {
        parametersFromElement.computeIfAbsent(startedElement, x -> new HashSet<>()).add(parameter);
    }

    public synchronized void addSource(CtElement startedElement, CtElement element) {
        sourcesFromElement.computeIfAbsent(startedElement, x -> new HashSet<>()).add(element);
    }

    public synchronized void connectInvocationWithArgument(CtAbstractInvocation<?> invocation, CtExpression<?> argument) {
        outgoingArgs.computeIfAbsent(invocation, x -> new HashSet<>()).add(argument);
    }

    public synchronized void connectElementWithInvocation(CtElement initialElement, CtAbstractInvocation<?> newInvocation) {
        connectedInvocations.computeIfAbsent(initialElement, x -> new HashSet<>()).add(newInvocation);
    }

    /**
     * Only the three per-element maps count; invocation-to-argument links do not.
     */
    public synchronized boolean hasInfoAbout(CtElement element) {
        return sourcesFromElement.containsKey(element) || parametersFromElement.containsKey(element)
                || connectedInvocations.containsKey(element);
    }

    @NotNull
    public synchronized Set<CtParameter<?>> getOutgoingParametersFromElement(CtElement element) {
        // Set.copyOf returns an immutable snapshot, and an unknown element yields an empty set.
        return Set.copyOf(parametersFromElement.getOrDefault(element, Collections.emptySet()));
    }

    @NotNull
    public synchronized Set<CtElement> getSourcesFromElement(CtElement element) {
        return Set.copyOf(sourcesFromElement.getOrDefault(element, Collections.emptySet()));
    }

    @NotNull
    public synchronized Set<CtAbstractInvocation<?>> getInvocationsFromElement(CtElement element) {
        return Set.copyOf(connectedInvocations.getOrDefault(element, Collections.emptySet()));
    }
}

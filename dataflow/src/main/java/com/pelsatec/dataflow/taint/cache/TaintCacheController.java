/*
 * Drives the per-method taint caches during a traversal. update selects the cache of the method
 * under analysis and resets the collected results. One of the setChecking methods then fixes the
 * element being traced: an invocation with an argument, or a return. Later calls record sources,
 * outgoing parameters and reached invocations under that element's key, which is the argument when
 * one is set. collectFromCache and the getters read these back. Interrupt causes mark caches whose
 * analysis waits on a call site, and updateInterruptCauses clears them up the parent chain unless
 * this round recorded new links.
 */
package com.pelsatec.dataflow.taint.cache;

import com.pelsatec.dataflow.call.MethodSignature;
import com.pelsatec.dataflow.interprocedural.CallSite;
import com.pelsatec.dataflow.interprocedural.ExecutableReturn;
import com.pelsatec.dataflow.interprocedural.InvocationCall;

import java.util.HashSet;
import java.util.Set;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtReturn;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtParameter;

public class TaintCacheController {

    private final TaintCache cache;
    /**
     * Set by update and read by isVisited and collectFromCache, so update must run before either
     * of them.
     */
    private TaintMethodCache currentMethodCache = null;

    /**
     * The three result sets accumulate across collectFromCache calls and are cleared only by
     * update.
     */
    private final Set<CtParameter<?>> parametersFromCache = new HashSet<>();
    private final Set<CtElement> sourcesFromCache = new HashSet<>();
    private final Set<CtAbstractInvocation<?>> invocationsFromCache = new HashSet<>();

    /**
     * Cleared whenever an outgoing parameter or a connected invocation is recorded;
     * updateInterruptCauses does nothing while it is false.
     */
    private boolean allowRemoveInterruptCause = true;
    private CtElement startElement = null;
    /**
     * Non-null only in the invocation case, so whenever it is set, startElement holds a
     * CtAbstractInvocation; the casts below rely on this.
     */
    private CtExpression<?> argument = null;

    public TaintCacheController(TaintCache ruleCache) {
        cache = ruleCache;
    }

    /**
     * Returns true if the cache data can be used
     */
    public boolean update(CtExecutable<?> executable) {
        // With no signature, returns false and leaves the previous method cache and results in
        // place.
        MethodSignature signature = MethodSignature.of(executable);
        if (signature == null) {
            return false;
        }

        currentMethodCache = cache.getMethodCache(executable);

        parametersFromCache.clear();
        sourcesFromCache.clear();
        invocationsFromCache.clear();
        allowRemoveInterruptCause = true;

        return true;
    }

    public void addInterruptCause(InvocationCall newCallSite) {
        // The cause is stored in the caller's cache, which is the cache of the parent call site's
        // executable, not the callee's.
        CallSite<?> currentCallSite = newCallSite.getParent();
        CtExecutable<?> currentExecutable = currentCallSite.getExecutableFromCall();
        TaintMethodCache methodCache = cache.getMethodCache(currentExecutable);
        if (methodCache == null) {
            return;
        }
        methodCache.addInterruptCause(newCallSite);

        // Without a start element only the interrupt is recorded, and later cleanup stays allowed.
        if (startElement == null) {
            return;
        }

        CtAbstractInvocation<?> inv = newCallSite.get();
        // Links the invocation under the same key that collectFromCache searches, so a later
        // lookup of this argument finds it.
        if (argument != null) {
            methodCache.connectElementWithInvocation(argument, inv);
        } else {
            methodCache.connectElementWithInvocation(startElement, inv);
        }
        allowRemoveInterruptCause = false;
    }

    public void addInterruptCause(ExecutableReturn newCallSite) {
        // For a return the cause stays on the returning executable's own cache.
        CtExecutable<?> executable = newCallSite.getExecutableFromCall();
        TaintMethodCache methodCache = cache.getMethodCache(executable);
        if (methodCache != null) {
            methodCache.addInterruptCause(newCallSite);
        }
    }

    public void removeInterruptCause(CallSite<?> currentCallSite) {
        // Mirrors the two addInterruptCause overloads, so each cause is removed from the cache it
        // was added to; other call site kinds are ignored.
        if (currentCallSite instanceof InvocationCall) {
            CallSite<?> caller = currentCallSite.getParent();
            CtExecutable<?> callerExecutable = caller.getExecutableFromCall();
            TaintMethodCache methodCache = cache.getMethodCache(callerExecutable);
            if (methodCache != null) {
                methodCache.removeInterruptCause(currentCallSite);
            }
        }
        if (currentCallSite instanceof ExecutableReturn) {
            CtExecutable<?> executable = currentCallSite.getExecutableFromCall();
            TaintMethodCache methodCache = cache.getMethodCache(executable);
            if (methodCache != null) {
                methodCache.removeInterruptCause(currentCallSite);
            }
        }
    }

    public void setCheckingInvocationInformation(CtAbstractInvocation<?> invocation, CtExpression<?> argument) {
        startElement = invocation;
        this.argument = argument;
    }

    public void setCheckingReturnInformation(CtReturn<?> ctReturn) {
        startElement = ctReturn;
        argument = null;
    }

    public void addOutgoingParameterInCache(CtParameter<?> outgoingParameter) {
        if (startElement == null && argument == null) {
            return;
        }
        // The cache used is the parameter's declaring executable, which can differ from
        // currentMethodCache.
        CtExecutable<?> currentExecutable = outgoingParameter.getParent();
        TaintMethodCache methodCache = cache.getMethodCache(currentExecutable);
        if (methodCache == null) {
            return;
        }
        if (argument == null) {
            methodCache.addOutgoingParameter(startElement, outgoingParameter);
        } else {
            // Records the invocation-to-argument link before storing the parameter under the
            // argument key.
            methodCache.connectInvocationWithArgument((CtAbstractInvocation<?>) startElement, argument);
            methodCache.addOutgoingParameter(argument, outgoingParameter);
        }
        allowRemoveInterruptCause = false;
    }

    public void addSource(CtElement source, CallSite<?> currentCallSite) {
        if (startElement == null && argument == null) {
            return;
        }
        // Unlike addOutgoingParameterInCache, recording a source leaves allowRemoveInterruptCause
        // unchanged.
        CtExecutable<?> executable = currentCallSite.getExecutableFromCall();
        TaintMethodCache methodCache = cache.getMethodCache(executable);
        if (methodCache == null) {
            return;
        }
        if (argument == null) {
            methodCache.addSource(startElement, source);
        } else {
            methodCache.connectInvocationWithArgument((CtAbstractInvocation<?>) startElement, argument);
            methodCache.addSource(argument, source);
        }
    }

    public boolean isVisited() {
        if (startElement == null && argument == null) {
            return false;
        }
        // True once the current method's cache holds any sources, parameters or invocations under
        // the element's key.
        return argument == null ? currentMethodCache.hasInfoAbout(startElement) : currentMethodCache.hasInfoAbout(argument);
    }

    public void collectFromCache() {
        if (startElement == null && argument == null) {
            return;
        }
        // Results are added, not replaced, so several elements checked after one update build up a
        // union.
        CtElement elementToSearch = argument == null ? startElement : argument;
        parametersFromCache.addAll(currentMethodCache.getOutgoingParametersFromElement(elementToSearch));
        sourcesFromCache.addAll(currentMethodCache.getSourcesFromElement(elementToSearch));
        invocationsFromCache.addAll(currentMethodCache.getInvocationsFromElement(elementToSearch));
    }

    public boolean canProcess(CallSite<?> processingCallSite, CtExecutable<?> processingExecutable) {
        TaintMethodCache methodCache = cache.getMethodCache(processingExecutable);
        if (methodCache == null) {
            // Cant get information
            return false;
        }
        // An interrupted cache can still be processed for a return when no InvocationCall causes
        // remain, and that return's own cause is dropped first. Example: causes [return r] with r
        // being processed gives true and an empty list; causes [invocation i] gives false.
        if (!methodCache.isInterrupted()) {
            return true;
        } else if (processingCallSite instanceof ExecutableReturn && !methodCache.hasInvocationInterruptions()) {
            methodCache.removeInterruptCause(processingCallSite);
            return true;
        }
        return false;
    }

    /**
     * Hands out the live set, so its contents change on the next collectFromCache and are emptied
     * by update.
     */
    public Set<CtElement> getCollectedSources() {
        return sourcesFromCache;
    }

    public Set<CtParameter<?>> getCollectedParameters() {
        return parametersFromCache;
    }

    public Set<CtAbstractInvocation<?>> getInvocationsFromCache() {
        return invocationsFromCache;
    }

    public void updateInterruptCauses(CallSite<?> currentCallSite) {
        if (!allowRemoveInterruptCause) {
            return;
        }
        // Walks up the parents: while the parent's cache lists the current site as a cause,
        // removes it and moves up. Example: c is the only cause in b's cache and b the only cause
        // in a's, so both are removed.
        CallSite<?> parentCallSite;
        do {
            parentCallSite = currentCallSite.getParent();
            if (parentCallSite == null) {
                return;
            }
            TaintMethodCache parentMethodCache = cache.getMethodCache(parentCallSite.getExecutableFromCall());
            if (parentMethodCache == null) {
                return;
            }
            if (parentMethodCache.interruptCallSites.contains(currentCallSite)) {
                parentMethodCache.removeInterruptCause(currentCallSite);
                currentCallSite = parentCallSite;
                // The parent still waits on other causes, so its own cause in the grandparent must
                // stay.
                if (parentMethodCache.isInterrupted()) {
                    return;
                }
            } else {
                // The site is not a cause in the parent, so there is nothing further up to clear.
                currentCallSite = null;
            }
        } while (currentCallSite != null);
    }

}

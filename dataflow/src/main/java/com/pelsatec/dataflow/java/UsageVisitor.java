/*
 * Walks def-use chains of one variable for subclasses, starting at the chains that contain an
 * initial element and climbing to parent chains round by round. Each round orders its chains by
 * the source line of their definition, latest first, and walks each one depth-first from its entry
 * element, reporting the definition through visitDefaultExpression and every other element through
 * visitUsage. Reaching a chain's first element queues that chain's parents that contain the
 * definition for the next round. Callbacks may stop the current chain or the whole scan through
 * the two terminate methods, and getCurrentVariable reports the owner of the chain being walked.
 */
package com.pelsatec.dataflow.java;

import com.pelsatec.dataflow.defuse.DefUseGraph;
import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.taint.iterator.SimpleDFSIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtVariableReference;

public abstract class UsageVisitor {
    /**
     * Set by terminateAllScan and cleared at the start of each scan.
     */
    private boolean globalTerminateFlag = false;
    /**
     * Set by terminateScanCurrentChain and cleared before each chain walk.
     */
    private boolean terminateFlag = false;
    private CtVariable<?> currentVariable = null;

    public abstract void visitUsage(CtElement element);

    public abstract void visitDefaultExpression(CtElement defaultExpression);

    public final CtVariable<?> getCurrentVariable() {
        return currentVariable;
    }

    public final void terminateAllScan() {
        globalTerminateFlag = true;
    }

    public final void terminateScanCurrentChain() {
        terminateFlag = true;
    }

    protected final void scan(DefUseGraph graph, CtElement initialElement, CtVariableReference<?> variable) {
        Map<DefUseChain, ChainElement> chainsToIterate = new LinkedHashMap<>();
        fillChainsMap(chainsToIterate, graph.getChains(variable), initialElement);
        chainsToIterate = sort(chainsToIterate);
        globalTerminateFlag = false;

        while (!chainsToIterate.isEmpty()) {
            Map<DefUseChain, ChainElement> parentChains = new LinkedHashMap<>();
            for (Map.Entry<DefUseChain, ChainElement> entry : chainsToIterate.entrySet()) {
                // Once the global flag is set, the remaining chains of the round are skipped and
                // the loop exits.
                if (!globalTerminateFlag) {
                    scanChain(entry.getKey(), entry.getValue(), parentChains);
                }
            }

            if (globalTerminateFlag) {
                break;
            }

            // The scan ends when a round collects no parent chains.
            chainsToIterate = sort(parentChains);
        }
    }

    private Map<DefUseChain, ChainElement> sort(Map<DefUseChain, ChainElement> chains) {
        List<Map.Entry<DefUseChain, ChainElement>> entries = new ArrayList<>(chains.entrySet());
        entries.sort((a, b) -> {
            DefUseChain aChain = a.getKey();
            DefUseChain bChain = b.getKey();

            CtElement o1 = aChain.getDefaultExpression() != null ? aChain.getDefaultExpression() :
                    aChain.getOwnerVariable();
            CtElement o2 = bChain.getDefaultExpression() != null ? bChain.getDefaultExpression() :
                    bChain.getOwnerVariable();

            int aLine = o1.getPosition().getLine();
            int bLine = o2.getPosition().getLine();

            return bLine - aLine;
        });

        Map<DefUseChain, ChainElement> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<DefUseChain, ChainElement> entry : entries) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    private void fillChainsMap(Map<DefUseChain, ChainElement> chains, Collection<DefUseChain> chainList,
                               CtElement initialElement) {
        // A null initial element adds no chains, so scan does nothing.
        if (initialElement == null) {
            return;
        }

        for (DefUseChain chain : chainList) {
            ChainElement element = chain.find(initialElement);
            if (element != null) {
                // A chain found again overwrites its entry, so each chain is walked at most once
                // per round.
                chains.put(chain, element);
            }
        }
    }

    private void scanChain(DefUseChain chain, ChainElement initial, Map<DefUseChain, ChainElement> parentChains) {
        SimpleDFSIterator iterator = new SimpleDFSIterator(chain, initial);
        ChainElement firstElement = chain.getFirstChainElement();
        terminateFlag = false;
        currentVariable = chain.getOwnerVariable();

        while (iterator.hasNext()) {
            ChainElement currentElement = iterator.next();
            if (currentElement != firstElement) {
                visitUsage(currentElement.getElement());
            } else {
                // A chain without a default expression reports its owner variable as the
                // definition instead.
                visitDefaultExpression(chain.getDefaultExpression() == null ? chain.getOwnerVariable() :
                        chain.getDefaultExpression());
            }

            // Flags are read after the callback, so the element that asked to stop is still
            // visited, and if that was the first element its parents are not queued.
            if (terminateFlag || globalTerminateFlag) {
                return;
            }

            if (currentElement == firstElement) {
                // Parents are kept only if they contain this chain's definition element, which
                // becomes their entry point next round.
                fillChainsMap(parentChains, chain.getParents(), firstElement.getElement());
            }
        }
    }
}

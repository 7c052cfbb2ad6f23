// Stand-in for Spoon's control-flow module (fr.inria.controlflow), which no registry here serves:
// builds the ControlFlowGraph of an executable from its Spoon body.
package fr.inria.controlflow;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import spoon.reflect.code.CaseKind;
import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtBreak;
import spoon.reflect.code.CtCase;
import spoon.reflect.code.CtCatch;
import spoon.reflect.code.CtComment;
import spoon.reflect.code.CtContinue;
import spoon.reflect.code.CtDo;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtForEach;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtLabelledFlowBreak;
import spoon.reflect.code.CtLoop;
import spoon.reflect.code.CtResource;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtSwitch;
import spoon.reflect.code.CtSynchronized;
import spoon.reflect.code.CtThrow;
import spoon.reflect.code.CtTry;
import spoon.reflect.code.CtTryWithResource;
import spoon.reflect.code.CtWhile;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtType;

/**
 * Shapes: a block is BLOCK_BEGIN, its statements, BLOCK_END; an if is a BRANCH node (its condition) leading first to
 * the then block and then to the else block, or to the CONVERGE node after the if when it has no else; a loop's
 * BRANCH node leads first to the body, whose end goes back to it (to the condition of a do-while, which leads back to
 * the start), and then to the CONVERGE node after the loop; a try is TRY, its body, one node per catch variable with
 * its block, CONVERGE, then the finally block; returns and throws lead to EXIT, and a throw, break or continue that
 * leaves a try goes through a copy of its finally block (a return there is not supported); a break to a labelled block
 * leads to the CONVERGE node after that block.
 */
public class ControlFlowBuilder {
    private final ControlFlowGraph result = new ControlFlowGraph();
    private final List<ControlFlowNode> exitSources = new ArrayList<>();
    private final Deque<Jumps> jumps = new ArrayDeque<>();
    private NaiveExceptionControlFlowStrategy exceptionStrategy;
    private int finallyDepth;

    /** The break and continue nodes that leave one loop, switch or labelled block, joined to their targets once it is built. */
    private static class Jumps {
        private final CtStatement statement;
        private final List<ControlFlowNode> breaks = new ArrayList<>();
        private final List<ControlFlowNode> continues = new ArrayList<>();

        private Jumps(CtStatement statement) {
            this.statement = statement;
        }
    }

    public void setExceptionControlFlowStrategy(NaiveExceptionControlFlowStrategy strategy) {
        exceptionStrategy = strategy;
    }

    public void build(CtExecutable<?> executable) {
        ControlFlowNode last = build(executable.getBody(), node(BranchKind.BEGIN, null));
        ControlFlowNode exit = link(last, node(BranchKind.EXIT, null));
        exitSources.forEach(node -> link(node, exit));
    }

    public ControlFlowGraph getResult() {
        return result;
    }

    private ControlFlowNode node(BranchKind kind, CtElement statement) {
        ControlFlowNode node = new ControlFlowNode(result.vertexSet().size(), kind, statement, result);
        result.addVertex(node);
        return node;
    }

    /** Adds the edge from (when control reaches it: not null) to; returns to. */
    private ControlFlowNode link(ControlFlowNode from, ControlFlowNode to) {
        if (from != null) {
            result.addEdge(from, to);
        }
        return to;
    }

    /** @return the last node of the statement, or null when control does not go on after it */
    private ControlFlowNode build(CtStatement statement, ControlFlowNode previous) {
        if (statement == null || statement instanceof CtComment || statement instanceof CtType) {
            return previous;
        }
        if (statement instanceof CtBlock) {
            Jumps labelled = statement.getLabel() == null ? null : enter(statement);
            ControlFlowNode last = link(previous, node(BranchKind.BLOCK_BEGIN, null));
            for (CtStatement inner : ((CtBlock<?>) statement).getStatements()) {
                last = build(inner, last);
            }
            last = link(last, node(BranchKind.BLOCK_END, null));
            if (labelled == null) {
                return last;
            }
            jumps.pop();
            labelled.breaks.add(last);
            return join(labelled.breaks);
        }
        if (statement instanceof CtIf) {
            CtIf ctIf = (CtIf) statement;
            ControlFlowNode condition = link(previous, node(BranchKind.BRANCH, ctIf.getCondition()));
            ControlFlowNode thenEnd = build(ctIf.getThenStatement(), condition);
            ControlFlowNode elseEnd = ctIf.getElseStatement() == null ? condition : build(ctIf.getElseStatement(), condition);
            return link(elseEnd, link(thenEnd, node(BranchKind.CONVERGE, null)));
        }
        if (statement instanceof CtWhile) {
            ControlFlowNode condition = link(previous, node(BranchKind.BRANCH, ((CtWhile) statement).getLoopingExpression()));
            Jumps loop = enter(statement);
            return exitLoop(loop, build(((CtLoop) statement).getBody(), condition), condition, condition);
        }
        if (statement instanceof CtFor) {
            CtFor ctFor = (CtFor) statement;
            ControlFlowNode last = previous;
            for (CtStatement init : ctFor.getForInit()) {
                last = build(init, last);
            }
            ControlFlowNode condition = link(last, node(BranchKind.BRANCH, ctFor.getExpression()));
            Jumps loop = enter(statement);
            ControlFlowNode bodyEnd = build(ctFor.getBody(), condition);
            ControlFlowNode firstUpdate = null;
            last = null;
            for (CtStatement update : ctFor.getForUpdate()) {
                ControlFlowNode node = link(last, node(BranchKind.STATEMENT, update));
                firstUpdate = firstUpdate == null ? node : firstUpdate;
                last = node;
            }
            link(last, condition);
            return exitLoop(loop, bodyEnd, firstUpdate == null ? condition : firstUpdate, condition);
        }
        if (statement instanceof CtForEach) {
            CtForEach forEach = (CtForEach) statement;
            ControlFlowNode head = link(previous, node(BranchKind.BRANCH, forEach.getExpression()));
            Jumps loop = enter(statement);
            ControlFlowNode variable = link(head, node(BranchKind.STATEMENT, forEach.getVariable()));
            return exitLoop(loop, build(forEach.getBody(), variable), head, head);
        }
        if (statement instanceof CtDo) {
            ControlFlowNode start = link(previous, node(BranchKind.CONVERGE, null));
            Jumps loop = enter(statement);
            ControlFlowNode bodyEnd = build(((CtDo) statement).getBody(), start);
            ControlFlowNode condition = node(BranchKind.BRANCH, ((CtDo) statement).getLoopingExpression());
            link(condition, start);
            return exitLoop(loop, bodyEnd, condition, condition);
        }
        if (statement instanceof CtSwitch) {
            ControlFlowNode selector = link(previous, node(BranchKind.BRANCH, ((CtSwitch<?>) statement).getSelector()));
            Jumps ways = enter(statement);
            ControlFlowNode last = null;
            boolean hasDefault = false;
            for (CtCase<?> ctCase : ((CtSwitch<?>) statement).getCases()) {
                ControlFlowNode entry = link(selector, node(BranchKind.CONVERGE, null));
                if (ctCase.getCaseKind() == CaseKind.ARROW) {
                    ways.breaks.add(last);
                } else {
                    link(last, entry);
                }
                hasDefault |= ctCase.getCaseExpressions().isEmpty();
                last = entry;
                for (CtStatement inner : ctCase.getStatements()) {
                    last = build(inner, last);
                }
            }
            jumps.pop();
            ways.breaks.add(last);
            ways.breaks.add(hasDefault ? null : selector);
            return join(ways.breaks);
        }
        if (statement instanceof CtTry) {
            return buildTry((CtTry) statement, previous);
        }
        if (statement instanceof CtSynchronized) {
            ControlFlowNode lock = link(previous, node(BranchKind.STATEMENT, ((CtSynchronized) statement).getExpression()));
            return build(((CtSynchronized) statement).getBlock(), lock);
        }
        ControlFlowNode node = link(previous, node(BranchKind.STATEMENT, statement));
        if (statement instanceof CtReturn && finallyDepth > 0) {
            throw new UnsupportedReturnException("return inside a try with a finally block: " + statement);
        }
        if (statement instanceof CtReturn || statement instanceof CtThrow) {
            exitSources.add(node);
            return null;
        }
        if (statement instanceof CtBreak || statement instanceof CtContinue) {
            String label = ((CtLabelledFlowBreak) statement).getTargetLabel();
            Jumps target = jumps.stream()
                    .filter(j -> label != null ? label.equals(j.statement.getLabel())
                            : j.statement instanceof CtLoop || statement instanceof CtBreak && j.statement instanceof CtSwitch)
                    .findFirst().orElseThrow();
            (statement instanceof CtBreak ? target.breaks : target.continues).add(node);
            return null;
        }
        return node;
    }

    private Jumps enter(CtStatement statement) {
        Jumps entered = new Jumps(statement);
        jumps.push(entered);
        return entered;
    }

    /** Joins the end of the body and the continues to the loop's next step, and the loop's exit and breaks after it. */
    private ControlFlowNode exitLoop(Jumps loop, ControlFlowNode bodyEnd, ControlFlowNode next, ControlFlowNode exitFrom) {
        jumps.pop();
        link(bodyEnd, next);
        loop.continues.forEach(node -> link(node, next));
        loop.breaks.add(0, exitFrom);
        return join(loop.breaks);
    }

    /** A CONVERGE node that the given nodes (those not null) lead to. */
    private ControlFlowNode join(List<ControlFlowNode> from) {
        ControlFlowNode converge = node(BranchKind.CONVERGE, null);
        from.forEach(node -> link(node, converge));
        return converge;
    }

    private ControlFlowNode buildTry(CtTry ctTry, ControlFlowNode previous) {
        ControlFlowNode last = previous;
        if (ctTry instanceof CtTryWithResource) {
            for (CtResource<?> resource : ((CtTryWithResource) ctTry).getResources()) {
                last = link(last, node(BranchKind.STATEMENT, resource));
            }
        }
        ControlFlowNode tryNode = link(last, node(BranchKind.TRY, null));
        int finallyBlocks = ctTry.getFinalizer() == null ? 0 : 1;
        finallyDepth += finallyBlocks;
        int firstExit = exitSources.size();
        List<int[]> firstJumps = jumps.stream().map(j -> new int[] {j.breaks.size(), j.continues.size()})
                .collect(Collectors.toList());
        List<ControlFlowNode> ends = new ArrayList<>();
        ends.add(build(ctTry.getBody(), tryNode));
        List<ControlFlowNode> body = result.vertexSet().stream()
                .filter(node -> node.getId() > tryNode.getId())
                .collect(Collectors.toList());
        List<ControlFlowNode> catches = new ArrayList<>();
        for (CtCatch ctCatch : ctTry.getCatchers()) {
            ControlFlowNode catchNode = node(BranchKind.STATEMENT, ctCatch.getParameter());
            catches.add(catchNode);
            ends.add(build(ctCatch.getBody(), catchNode));
        }
        if (exceptionStrategy != null) {
            exceptionStrategy.connectToCatches(result, body, catches);
        }
        finallyDepth -= finallyBlocks;
        if (finallyBlocks == 0) {
            return join(ends);
        }
        // take out the throws, breaks and continues that leave the try before a copy of the finally block adds more
        List<Runnable> throughFinally = new ArrayList<>();
        throughFinally.add(leaveThroughFinally(ctTry, exitSources, firstExit));
        Iterator<int[]> first = firstJumps.iterator();
        for (Jumps outer : jumps) {
            int[] sizes = first.next();
            throughFinally.add(leaveThroughFinally(ctTry, outer.breaks, sizes[0]));
            throughFinally.add(leaveThroughFinally(ctTry, outer.continues, sizes[1]));
        }
        ControlFlowNode end = build(ctTry.getFinalizer(), join(ends));
        throughFinally.forEach(Runnable::run);
        return end;
    }

    /**
     * Takes the nodes added to the list from the index on out of it; the returned action leads them, joined, back into
     * the list through a copy of the try's finally block.
     */
    private Runnable leaveThroughFinally(CtTry ctTry, List<ControlFlowNode> targetJumps, int from) {
        List<ControlFlowNode> left = targetJumps.subList(from, targetJumps.size());
        if (left.isEmpty()) {
            return () -> { };
        }
        ControlFlowNode through = join(left);
        left.clear();
        return () -> targetJumps.add(build(ctTry.getFinalizer(), through));
    }
}

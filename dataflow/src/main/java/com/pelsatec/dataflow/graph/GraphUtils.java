/*
 * Locates control-flow nodes relative to an if statement. One helper classifies a node as inside
 * the then or else block, or as reachable from either branch through a path search on the CFG; two
 * others step from an if's condition node to the first statement node of its then or else branch.
 * They rely on the condition's parent being the CtIf.
 */
package com.pelsatec.dataflow.graph;

import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.defuse.element.ChainElementIfImpl;
import com.pelsatec.dataflow.traversal.DFSAnyPath;

import fr.inria.controlflow.BranchKind;
import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.ControlFlowNode;

import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jgrapht.Graph;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtTry;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.visitor.Filter;

public class GraphUtils {

    /**
     * Matches by identity, so getParent stops only at that exact block instance, never at another
     * one that equals it.
     */
    private static class ReferenceFilter<T extends CtElement> implements Filter<T> {
        private final T ref;

        public ReferenceFilter(T element)
        {
            ref = element;
        }

        @Override
        public boolean matches(T element) {
            return element == ref;
        }
    }

    /**
     * Returns THEN or ELSE alone when the node is nested in that block, otherwise any mix of the
     * two accessible flags.
     */
    public static EnumSet<FlowResult> getNodeRelationToIf(
        @NotNull ChainElement node,
        @NotNull ChainElementIfImpl ifNode,
        @NotNull ControlFlowGraph graph
    ) {
        EnumSet<FlowResult> res = EnumSet.noneOf(FlowResult.class);
        if (node.getElement() == null) {
            assert false;
            return res;
        }

        List<ControlFlowNode> branches = ifNode.getNode().next();
        // With no successors to search from, both branches are reported as reachable.
        if (branches.isEmpty())
            return EnumSet.of(FlowResult.THEN_ACCESSIBLE, FlowResult.ELSE_ACCESSIBLE);

        // The casts assume the branches are blocks; elseBlock is null when the if has no else.
        CtBlock<?> thenBlock =
                (CtBlock<?>) ((CtIf)ifNode.getElement().getParent()).getThenStatement();

        CtBlock<?> elseBlock =
                (CtBlock<?>) ((CtIf)ifNode.getElement().getParent()).getElseStatement();

        if (node.getElement().getParent(new ReferenceFilter<>(thenBlock)) == thenBlock) {
            return EnumSet.of(FlowResult.THEN);
        } else if (elseBlock != null && (node.getElement().getParent(new ReferenceFilter<>(elseBlock)) == elseBlock)) {
            return EnumSet.of(FlowResult.ELSE);
        } else {
            // Successor 0 is taken as the then side and successor 1 as the else side: a statement
            // after if (c) { x = 1; } else { x = 2; } reached from both blocks gets both
            // accessible flags.
            ControlFlowNode thenNode = branches.get(0);
            boolean thenPath = new DFSAnyPath((Graph) graph, thenNode, node.getNode()).hasPath();
            if (thenPath)
                res.add(FlowResult.THEN_ACCESSIBLE);

            // Without an else the false edge leads past the if, so the else side is added without
            // a search.
            if (elseBlock == null) {
                res.add(FlowResult.ELSE_ACCESSIBLE);
                return res;
            }

            ControlFlowNode elseNode = branches.get(1);
            boolean elsePath = new DFSAnyPath((Graph) graph, elseNode, node.getNode()).hasPath();
            if (elsePath)
                res.add(FlowResult.ELSE_ACCESSIBLE);

            return res;
        }
    }

    /**
     * Needs a node with a statement, and returns null unless that statement's parent is a CtIf. It
     * follows each block-begin successor to the block's first node: for if (c) { x = 1; } the node
     * of x = 1 is returned.
     */
    public static @Nullable ControlFlowNode getNodeFromThenBranch(ControlFlowNode relationNode) {

        if(!(relationNode.getStatement().getParent() instanceof CtIf))
            return null;

        CtIf ctIf = (CtIf) relationNode.getStatement().getParent();
        CtStatement thenBranch = ctIf.getThenStatement();

            List<ControlFlowNode> nextNodes = relationNode.next()
                    .stream()
                    .filter(node -> node.getKind() == BranchKind.BLOCK_BEGIN)
                    .map(node -> node.next().get(0))
                    .collect(Collectors.toList());

            for(ControlFlowNode node : nextNodes) {
                // For a leading try, the result is the first node of a try block whose try sits in
                // the then block, or null; the loop ends at the first try either way.
                if(node.getKind() == BranchKind.TRY) {
                    return node.next().stream()
                            .filter(n -> n.getKind() == BranchKind.BLOCK_BEGIN)
                            .map(n -> n.next().get(0))
                            .filter(n -> n.getStatement() != null)
                            .filter(n -> n.getStatement().getParent(CtTry.class).getBody() != null)
                            .filter(n -> n.getStatement().getParent(CtTry.class).getBody()
                            .getParent(CtBlock.class) == thenBranch)
                            .findFirst().orElse(null);
                } else {
                    // getParent(CtBlock.class) gives the nearest enclosing block, so nodes nested
                    // deeper inside the branch do not match.
                    if (node.getStatement() != null && node.getStatement().getParent(CtBlock.class) == thenBranch) {
                        return node;
                    }
                }
            }

            return null;
    }

    /**
     * Same lookup for the else branch, without the try case; it also needs a node with a
     * statement.
     */
    public static @Nullable ControlFlowNode getNodeFromElseBranch(ControlFlowNode relationNode) {

        if(!(relationNode.getStatement().getParent() instanceof CtIf))
            return null;

        CtIf ctIf = (CtIf) relationNode.getStatement().getParent();
        CtStatement elseBranch = ctIf.getElseStatement();

            if(elseBranch == null) {
                // without an else branch, the false edge goes to the converge node,
                // so the node following it is taken instead
                return relationNode.next().stream()
                        .filter(node -> node.getKind() == BranchKind.CONVERGE)
                        .map(node -> node.next().get(0))
                        .findFirst().orElse(null);
            }

            List<ControlFlowNode> nextNodes = relationNode.next()
                    .stream()
                    .filter(node -> node.getKind() == BranchKind.BLOCK_BEGIN)
                    .map(node -> node.next().get(0))
                    .collect(Collectors.toList());

            for(ControlFlowNode node : nextNodes) {
                if(node.getStatement() != null && node.getStatement().getParent(CtBlock.class) == elseBranch) {
                    return node;
                }
            }

            return null;
    }
}

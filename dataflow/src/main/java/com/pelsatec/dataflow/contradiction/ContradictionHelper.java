/*
 * Turns a branch expression into comparison atoms that must all hold, each tied to the def-use
 * chain of the variable read at that spot. collectAtoms walks the tree of binary operators and
 * uses the negate flag to push a logical negation down to the leaves. It builds LiteralCondition
 * or VariableCondition objects, with flip and negate rewriting operators on the way and
 * getVariableChain resolving each read through the DefUseGraph. Anything it cannot express, such
 * as != or a non-negated ||, adds nothing to the list.
 */
package com.pelsatec.dataflow.contradiction;

import com.pelsatec.dataflow.defuse.DefUseGraph;
import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.defuse.element.ChainElement;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.declaration.CtVariable;

public class ContradictionHelper {
    /**
     * Returns the operator that keeps the meaning when the operands swap sides, e.g. 3 < x becomes
     * x > 3; EQ maps to itself and any other kind, NE included, throws.
     */
    public static BinaryOperatorKind flip(BinaryOperatorKind k) {
        switch (k) {
            case GT: return BinaryOperatorKind.LT;
            case GE: return BinaryOperatorKind.LE;
            case LT: return BinaryOperatorKind.GT;
            case LE: return BinaryOperatorKind.GE;
            case EQ: return BinaryOperatorKind.EQ;
            default: throw new IllegalArgumentException("bad op " + k);
        }
    }

    /**
     * Returns the logical complement, e.g. !(x > 3) is x <= 3; EQ becomes NE, which collectAtoms
     * then drops.
     */
    private static BinaryOperatorKind negate(BinaryOperatorKind k) {
        switch (k) {
            case GT: return BinaryOperatorKind.LE;
            case GE: return BinaryOperatorKind.LT;
            case LT: return BinaryOperatorKind.GE;
            case LE: return BinaryOperatorKind.GT;
            case EQ: return BinaryOperatorKind.NE;
            default: throw new IllegalArgumentException("bad op " + k);
        }
    }

    @Nullable
    private static DefUseChain getVariableChain(CtVariableAccess<?> access, DefUseGraph du) {
        // Null when there is no graph or the read has no resolvable declaration; otherwise the
        // first chain of that variable that contains this very access, or null if none does.
        if (du == null || access.getVariable() == null || access.getVariable().getDeclaration() == null) return null;
        CtVariable<?> variable = access.getVariable().getDeclaration();
        List<DefUseChain> chains = du.getChains(variable);

        DefUseChain targetChain = null;
        for (DefUseChain chain : chains) {
            ChainElement chainElement = chain.find(access);
            if (chainElement != null) {
                targetChain = chain;
                break;
            }
        }
        return targetChain;
    }

    /**
     * @param out list to write simple atom comparisons that all hold: var > const, const < var, a == b, negated for negation
     */
    public static void collectAtoms(CtExpression<?> expr, List<BranchCondition> out, boolean negate, DefUseGraph du) {
        if (!(expr instanceof CtBinaryOperator)) return;
        CtBinaryOperator<?> bo = (CtBinaryOperator<?>) expr;

        switch (bo.getKind()) {
            case GT:
            case GE:
            case LT:
            case LE:
            case EQ: {
                // Negation is applied before the operand flip below, e.g. with negate set, 3 < x
                // becomes GE and then x <= 3.
                BinaryOperatorKind op = negate ? negate(bo.getKind()) : bo.getKind();
                if (op == BinaryOperatorKind.NE) break; // bounds no interval: assume no contradiction
                CtExpression<?> lhs = bo.getLeftHandOperand();
                CtExpression<?> rhs = bo.getRightHandOperand();

                if (lhs instanceof CtVariableRead && rhs instanceof CtLiteral) {
                    DefUseChain chain = getVariableChain((CtVariableRead<?>) lhs, du);
                    // An unresolved chain drops only this atom; atoms already in out stay.
                    if (chain == null) return;
                    out.add(new LiteralCondition(chain, (CtLiteral<?>) rhs, op));
                } else if (lhs instanceof CtLiteral && rhs instanceof CtVariableRead) {
                    DefUseChain chain = getVariableChain((CtVariableRead<?>) rhs, du);
                    if (chain == null) return;
                    out.add(new LiteralCondition(chain, (CtLiteral<?>) lhs, flip(op)));
                } else if (lhs instanceof CtVariableRead && rhs instanceof CtVariableRead) {
                    DefUseChain leftChain = getVariableChain((CtVariableRead<?>) lhs, du);
                    DefUseChain rightChain = getVariableChain((CtVariableRead<?>) rhs, du);
                    if (leftChain == null || rightChain == null) return;
                    out.add(new VariableCondition(leftChain, rightChain, op));
                }
                break;
            }
            case AND:
            case OR: {
                // the atoms all hold only for a && b, or for the negation of a || b
                if ((bo.getKind() == BinaryOperatorKind.AND) == negate) break;
                // The negate flag passes down unchanged, so !(x > 3 || y == 2) adds x <= 3 and
                // drops y != 2.
                collectAtoms(bo.getLeftHandOperand(), out, negate, du);
                collectAtoms(bo.getRightHandOperand(), out, negate, du);
                break;
            }
            // for others operator: ignore (assume no contradiction)
            default:
                break;
        }
    }
}

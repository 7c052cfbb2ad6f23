/*
 * Represents a comparison between two variables, each given by its def-use chain, and detects when
 * two comparisons over the same pair of chains cannot both hold.
 */
package com.pelsatec.dataflow.contradiction;

import com.pelsatec.dataflow.defuse.chain.DefUseChain;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.BinaryOperatorKind;

public class VariableCondition implements BranchCondition {

    /**
     * Orders chains by the simple name of their owner variable reference, so both spellings of one
     * comparison share one form.
     */
    private static final Comparator<DefUseChain> DEF_USE_CHAIN_COMPARATOR =
            Comparator.comparing(defUseChain -> defUseChain.getOwnerVariableReference().getSimpleName());

    private final DefUseChain left;
    private final DefUseChain right;
    private final BinaryOperatorKind operator;

    public VariableCondition(@NotNull DefUseChain left, @NotNull DefUseChain right, @NotNull BinaryOperatorKind operator) {
        // E.g. chains of y and x with GT: "y" sorts after "x", so this stores x, y and LT; chains
        // whose names are equal keep their given order.
        if (DEF_USE_CHAIN_COMPARATOR.compare(left, right) > 0) {
            this.left = right;
            this.right = left;
            this.operator = ContradictionHelper.flip(operator);
        } else {
            this.left = left;
            this.right = right;
            this.operator = operator;
        }
    }

    @Override
    public boolean areConditionsContradictory(@Nullable BranchCondition condition) {
        if (!(condition instanceof VariableCondition)) return false;
        VariableCondition other = (VariableCondition) condition;

        if (this.left != other.left || this.right != other.right) return false;

        return this.toInterval().contradicts(other.toInterval());
    }

    @Override
    @NotNull
    public Interval toInterval() {
        // The bound is always 0, so only the operator matters, e.g. GT gives (0, +inf) and LE
        // gives (-inf, 0], which contradict.
        double value = 0;

        switch (this.operator) {
            case GT:
                return Interval.fromLower(false, value);
            case GE:
                return Interval.fromLower(true, value);
            case LT:
                return Interval.fromUpper(false, value);
            case LE:
                return Interval.fromUpper(true, value);
            case EQ:
                return Interval.from(true, value, true, value);
            default:
                throw new IllegalArgumentException("Unsupported operator: " + this.operator);
        }
    }
}

/*
 * Represents a comparison between one variable, given by its def-use chain, and a literal, and
 * detects when two such comparisons on the same chain cannot both hold by intersecting their
 * intervals.
 */
package com.pelsatec.dataflow.contradiction;

import com.pelsatec.dataflow.defuse.chain.DefUseChain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtLiteral;

public class LiteralCondition implements BranchCondition {
    private final DefUseChain variable;
    private final BinaryOperatorKind operator;
    private final CtLiteral<?> literal;

    public LiteralCondition(@NotNull DefUseChain variable, @NotNull CtLiteral<?> literal, @NotNull BinaryOperatorKind operator) {
        this.variable = variable;
        this.operator = operator;
        this.literal = literal;
    }

    @Override
    public boolean areConditionsContradictory(@Nullable BranchCondition condition) {
        if (!(condition instanceof LiteralCondition)) return false;
        LiteralCondition other = (LiteralCondition) condition;

        // Chains are compared by identity, so only atoms over the same chain object can clash.
        if (this.variable != other.variable) return false;
        // A null literal gives no interval, so it never contradicts.
        if (this.literal.getValue() == null || other.literal.getValue() == null) return false;

        return this.toInterval().contradicts(other.toInterval());
    }

    @Override
    @NotNull
    public Interval toInterval() {
        double value = doubleValue(literal);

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

    private static double doubleValue(@NotNull CtLiteral<?> literal) {
        // Characters count by their code value and numbers by their double value; any other
        // literal, such as a string or boolean, yields NaN, and since every comparison with NaN is
        // false, contradicts then returns false.
        Object value = literal.getValue();
        return value instanceof Character ? (double) (Character) value
                : value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
    }
}

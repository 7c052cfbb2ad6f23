package com.pelsatec.dataflow.interval;

import com.google.common.collect.Range;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.UnaryOperatorKind;
import spoon.reflect.reference.CtTypeReference;

public class IntervalBuilder {
    private IntervalBuilder() {
    }

    /**
     * Constructs interval for a double/float type based on a certain binary operand
     *
     * @param binaryOperator binary operator from ast
     * @param isThenBranch   whether an interval is constructed for a then branch or for an else branch (or any outside of branch)
     * @return Closed, infinite or NaN interval or null in case the type is not {double, float} or the operator is not a relational one
     * or right or left operand is neither a variable access or a literal
     */
    @Nullable
    public static Range<Double> generateDoubleIntervalFromAst(CtBinaryOperator<?> binaryOperator, boolean isThenBranch) {
        BinaryOperatorKind kind = binaryOperator.getKind();

        double d;
        CtTypeReference<?> type;

        if (binaryOperator.getLeftHandOperand() instanceof CtVariableAccess) {
            d = getDouble(binaryOperator.getRightHandOperand());
            type = binaryOperator.getLeftHandOperand().getType();
        } else if (binaryOperator.getRightHandOperand() instanceof CtVariableAccess) {
            d = getDouble(binaryOperator.getLeftHandOperand());
            type = binaryOperator.getRightHandOperand().getType();
            kind = mirror(kind);
        } else {
            return null;
        }
        if (Double.isNaN(d) || type == null) {
            return null;
        }
        if (!isThenBranch) {
            // Handling `if(d != 0) {} else {}` case
            if (kind == BinaryOperatorKind.NE) {
                kind = BinaryOperatorKind.EQ;
            } else {
                kind = reverse(kind);
            }
        }
        String typeName = type.getSimpleName().toLowerCase();
        if (typeName.equals("double") || typeName.equals("float")) {
            return generateDoubleInterval(kind, d);
        }
        return null;
    }

    /**
     * Returns a Double.NaN or a double literal value for a given expression
     *
     * @param expression expression from ast
     * @return Double.NaN or a double value represented by the expression
     */
    private static double getDouble(CtExpression<?> expression) {
        expression = expression.partiallyEvaluate();
        if (expression instanceof CtLiteral) {
            CtLiteral<?> literal = (CtLiteral<?>) expression;
            return literal.getValue() instanceof Number ? ((Number) literal.getValue()).doubleValue() : Double.NaN;
        } else if (expression instanceof CtUnaryOperator && ((CtUnaryOperator) expression).getKind() == UnaryOperatorKind.NEG) {
            double d = getDouble(((CtUnaryOperator<?>) expression).getOperand());
            return !Double.isNaN(d) ? -d : d;
        }
        return Double.NaN;
    }

    /**
     * Reverses a relational operator
     *
     * @param kind binary operator
     * @return reversed binary operator, e.g. GT -> LE etc
     */
    private static BinaryOperatorKind reverse(BinaryOperatorKind kind) {
        switch (kind) {
            case GT:
                return BinaryOperatorKind.LE;
            case GE:
                return BinaryOperatorKind.LT;
            case LE:
                return BinaryOperatorKind.GT;
            case LT:
                return BinaryOperatorKind.GE;
            case EQ:
                return BinaryOperatorKind.NE;
            default:
                return kind;
        }
    }

    /**
     * Mirrors a relational operator for swapped operands
     *
     * @param kind binary operator
     * @return mirrored binary operator, e.g. GT -> LT etc
     */
    private static BinaryOperatorKind mirror(BinaryOperatorKind kind) {
        switch (kind) {
            case GT:
                return BinaryOperatorKind.LT;
            case GE:
                return BinaryOperatorKind.LE;
            case LE:
                return BinaryOperatorKind.GE;
            case LT:
                return BinaryOperatorKind.GT;
            default:
                return kind;
        }
    }

    private static Range<Double> generateDoubleInterval(BinaryOperatorKind kind, Double value) {
        switch (kind) {
            case GT:
                return Range.greaterThan(value);
            case GE:
                return Range.atLeast(value);
            case LE:
                return Range.atMost(value);
            case LT:
                return Range.lessThan(value);
            case EQ:
                return Range.singleton(value);
            default:
                return null;
        }
    }
}

/*
 * Two outcomes naming the then and else branches of a condition.
 */
package com.pelsatec.dataflow.graph;

public enum ConditionSanitizationResult {
    THEN,
    ELSE
}

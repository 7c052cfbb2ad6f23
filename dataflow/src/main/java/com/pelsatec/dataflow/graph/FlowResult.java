/*
 * A node's relation to an if: inside a branch or reachable from it.
 */
package com.pelsatec.dataflow.graph;

public enum FlowResult {
    THEN,
    ELSE,
    THEN_ACCESSIBLE,
    ELSE_ACCESSIBLE
}

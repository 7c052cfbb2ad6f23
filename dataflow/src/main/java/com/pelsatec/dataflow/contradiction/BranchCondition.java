/*
 * A comparison atom that can become an interval and be tested against another atom.
 */
package com.pelsatec.dataflow.contradiction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BranchCondition {
    boolean areConditionsContradictory(@Nullable BranchCondition condition);
    @NotNull
    Interval toInterval();
}

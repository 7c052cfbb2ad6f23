package com.pelsatec;

/** Groups of warning rules that {@code --analysis-mode} enables. */
public enum WarningGroup {
    /** General analysis. */
    GA,
    /** Security rules (OWASP). */
    OWASP,
    UNKNOWN
}

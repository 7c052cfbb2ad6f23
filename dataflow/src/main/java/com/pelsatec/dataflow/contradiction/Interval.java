/*
 * Models the values allowed by one comparison as an interval with open or closed ends, and tells
 * whether two such intervals share no point.
 */
package com.pelsatec.dataflow.contradiction;

public class Interval {
    /**
     * A fresh instance spans everything with both ends open; the factories override one or both
     * ends.
     */
    private double lowerBound = Double.NEGATIVE_INFINITY;
    private boolean lowerInclusive = false;
    private double upperBound = Double.POSITIVE_INFINITY;
    private boolean upperInclusive = false;

    private Interval() { }

    public static Interval fromLower(boolean inclusive, double value) {
        Interval i = new Interval();
        i.lowerInclusive = inclusive;
        i.lowerBound = value;
        return i;
    }

    public static Interval fromUpper(boolean inclusive, double value) {
        Interval i = new Interval();
        i.upperInclusive = inclusive;
        i.upperBound = value;
        return i;
    }

    public static Interval from(boolean lowerInclusive, double lowerBound,
                            boolean upperInclusive, double upperBound) {
        Interval i = new Interval();
        i.lowerInclusive = lowerInclusive;
        i.lowerBound = lowerBound;
        i.upperInclusive = upperInclusive;
        i.upperBound = upperBound;
        return i;
    }

    public boolean contradicts(Interval other) {
        // Intersects by taking the tighter bound on each side, e.g. x > 5 and x <= 5 give 5..5,
        // and since the first excludes 5 this returns true; x > 5 with x < 3 gives 5 > 3 and is a
        // contradiction at once.
        double newLower = Math.max(lowerBound, other.lowerBound);
        double newUpper = Math.min(upperBound, other.upperBound);

        if (newLower > newUpper) return true; // no intersection
        if (newLower == newUpper) {
            // intersection is only one point: check that it is included in both
            // if not included -> contradiction
            return !this.isPointIncluded(newLower) || !other.isPointIncluded(newLower);
        }
        return false; // real interval exists
    }

    private boolean isPointIncluded(double point) {
        return (point > lowerBound || (point == lowerBound && lowerInclusive))
                && (point < upperBound || (point == upperBound && upperInclusive));
    }
}

package com.pelsatec.dataflow.utility;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.declaration.CtElement;

public class AnalyzerCopied {
    /**
     * Searches for element of the specified type in the tree of parents within certain
     * bounds (inclusive).
     * @param startElement - node to start search with
     * @param lowerBound - lower boundary for search
     * @param type - class to find
     * @return element of the specified type if found and null otherwise
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public static <T> T getParentBounded(@Nullable CtElement startElement,
                                         @Nullable CtElement lowerBound, @NotNull Class<T> type) {
        CtElement element = startElement;
        while(element != null) {
            if (type.isInstance(element)) {
                return (T)element;
            }
            if (element == lowerBound) {
                return null;
            }
            element = element.getParent();
        }

        return null;
    }
}

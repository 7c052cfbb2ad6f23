package com.pelsatec;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A Java specification version such as "1.8", "11" or "25"; any feature release maps to a value. */
public final class JavaVersion {
    public static final JavaVersion JAVA_11 = new JavaVersion(11);
    public static final JavaVersion JAVA_14 = new JavaVersion(14);

    private final int feature;

    private JavaVersion(final int feature) {
        this.feature = feature;
    }

    /** @return the version of a specification version string, or null if it is not one */
    @Nullable
    public static JavaVersion get(final @Nullable String specificationVersion) {
        if (specificationVersion == null) {
            return null;
        }
        final String number = specificationVersion.startsWith("1.") ? specificationVersion.substring(2) : specificationVersion;
        try {
            return new JavaVersion(Integer.parseInt(number.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean atLeast(final @NotNull JavaVersion requiredVersion) {
        return feature >= requiredVersion.feature;
    }

    public boolean atMost(final @NotNull JavaVersion requiredVersion) {
        return feature <= requiredVersion.feature;
    }

    @Override
    public String toString() {
        return feature < 9 ? "1." + feature : String.valueOf(feature);
    }
}

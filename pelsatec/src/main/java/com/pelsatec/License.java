package com.pelsatec;

import org.jetbrains.annotations.NotNull;

/** A license as the analyzer core's license check describes it. */
public final class License {
    public static final String FREE_LICENSE_TYPE = "Free";

    /** Whether the license check accepted the user name and key. */
    public boolean valid;

    @NotNull
    public String type = "";

    public boolean isFreeLicense(final @NotNull String name, final @NotNull String key) {
        return FREE_LICENSE_TYPE.equalsIgnoreCase(type);
    }
}

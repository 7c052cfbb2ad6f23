package com.pelsatec;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/** Tells the group and the language of a warning rule from its code (V6001 or 6001); the Java rules are those of {@link WarningInfo}. */
public final class WarningCategorizer {
    private static final Pair<WarningGroup, WarningLanguage> UNKNOWN = Pair.of(WarningGroup.UNKNOWN, WarningLanguage.UNKNOWN);

    private WarningCategorizer() {
    }

    @NotNull
    public static Pair<WarningGroup, WarningLanguage> byCode(final int code) {
        if (!WarningInfo.WARNINGS.containsKey("V" + code)) {
            return UNKNOWN;
        }
        return Pair.of(code < 6000 ? WarningGroup.OWASP : WarningGroup.GA, WarningLanguage.JAVA);
    }

    @NotNull
    public static Pair<WarningGroup, WarningLanguage> byName(final @NotNull String name) {
        final String digits = name.trim().toUpperCase().startsWith("V") ? name.trim().substring(1) : name.trim();
        try {
            return byCode(Integer.parseInt(digits));
        } catch (NumberFormatException e) {
            return UNKNOWN;
        }
    }
}

/*
 * Lists warning languages, each with a display text, and maps a numeric warning code or a name to
 * a language by taking the right-hand value of a WarningCategorizer lookup.
 */
package com.pelsatec;

import org.jetbrains.annotations.NotNull;

public enum WarningLanguage {

    C_CPP("C/C++"),
    CS("C#"),
    JAVA("Java"),
    UNKNOWN("Unknown");

    @NotNull
    public final String languageText;

    WarningLanguage(final @NotNull String languageText) {
        this.languageText = languageText;
    }

    public static WarningLanguage byCode(int code) {
        return WarningCategorizer.byCode(code).getRight();
    }

    public static WarningLanguage byName(String name) {
        return WarningCategorizer.byName(name).getRight();
    }

}

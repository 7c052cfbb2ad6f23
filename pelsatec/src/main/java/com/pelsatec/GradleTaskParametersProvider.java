package com.pelsatec;

import java.util.function.Function;

import org.gradle.api.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Gives the value of a project property ({@code -Pname=value}) by its name, or null if it is not set. */
public class GradleTaskParametersProvider implements Function<String, String> {
    @NotNull
    private final Project project;

    public GradleTaskParametersProvider(final @NotNull Project project) {
        this.project = project;
    }

    @Nullable
    @Override
    public String apply(final @NotNull String name) {
        final Object value = project.findProperty(name);
        return value == null ? null : value.toString();
    }
}

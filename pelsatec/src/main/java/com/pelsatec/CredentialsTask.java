/*
 * Gradle task that handles license credentials. Its action calls executeTask, which relies on the
 * credential interface's default behavior. This class supplies the task name, a config built from
 * the project's AnalyzerConfig extension, and a converter that reads Gradle task parameters. The
 * static block runs a field-name check once, when the class loads.
 */
package com.pelsatec;

import org.gradle.api.tasks.TaskAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CredentialsTask extends PvsGradleTask implements MavenGradlePluginCredentialTask {
    public static final String TASK_NAME = "pvsCredentials";

    static {
        MavenGradlePluginCredentialTask.checkAnalyzerConfigContainsFieldsWithNames();
    }

    @Override
    public @NotNull String taskName() {
        return TASK_NAME;
    }

    @Override
    public @NotNull AnalyzerConfig configFromBuildSystemScript() {
        // Starts from a blank config and copies only the license path from the project's
        // extension, then sets activateLicense to true; every other setting stays blank.
        final AnalyzerConfig config = AnalyzerConfig.blankConfig();
        final AnalyzerConfig fullConfig = getProject().getExtensions().getByType(AnalyzerConfig.class);
        config.licensePath = fullConfig.licensePath;
        config.activateLicense = true;
        return config;
    }

    @Override
    public @NotNull MavenGradlePluginCredentialTask.CredentialTaskParameterConverter taskParameterConverter() {
        return new CredentialTaskParameterConverter(new GradleTaskParametersProvider(getProject()));
    }

    @Override
    public @Nullable PelsaTecException executeTaskAndGetException(@NotNull PvsJavaPluginConfig pluginConfig, @NotNull JsonProject jsonProject) {
        // Delegates to the interface default and narrows the result to PelsaTecException; the cast
        // throws ClassCastException if the default returns any other exception type.
        return (PelsaTecException) MavenGradlePluginCredentialTask.super.executeTaskAndGetException(pluginConfig, jsonProject);
    }

    @TaskAction
    void run() {
        executeTask();
    }
}

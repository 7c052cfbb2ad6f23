/*
 * Gradle task pvsSuppress: it sets the plug-in config up to convert the current report into the
 * suppress file, then runs the core with that config.
 */
package com.pelsatec;

import org.gradle.api.tasks.TaskAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Moves the warnings of the report into the suppress file, so that later analyses leave them out. */
public class SuppressTask extends PvsGradleTask {
    public static final String TASK_NAME = "pvsSuppress";

    @Override
    public @NotNull String taskName() {
        return TASK_NAME;
    }

    @Nullable
    @Override
    public Exception executeTaskAndGetException(final @NotNull PvsJavaPluginConfig pluginConfig, final @NotNull JsonProject jsonProject) {
        // The config is changed in place, so the core run sees the conversion mode, with the
        // report as source and the suppress base as destination.
        pluginConfig.convert = AnalyzerConfig.CONVERT_TO_SUPPRESS_FILE_COMMAND_LINE_ARGUMENT_VALUE;
        pluginConfig.srcConvert = reportFile(pluginConfig);
        pluginConfig.dstConvert = pluginConfig.suppressBase;
        return runJavaCoreAndGetException(pluginConfig);
    }

    @TaskAction
    void run() {
        executeTask();
    }
}

/*
 * Base of the plug-in's Gradle tasks, wiring the shared task flow to Gradle. executeTask installs
 * the core if needed, merges the settings and runs the subclass's executeTaskAndGetException. The
 * settings come from -P properties, the pelsatec block and global settings. Every failure is
 * funnelled into one PelsaTecException and thrown as a GradleException, which fails the build.
 * Subclasses supply the task name, the project description and the task's own step.
 * runJavaCoreAndGetException and reportFile are helpers for them.
 */
package com.pelsatec;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.gradle.api.DefaultTask;
import org.gradle.api.GradleException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

/** A Gradle task of the plug-in: downloads the core if missing, merges the settings and runs the task. */
public abstract class PvsGradleTask extends DefaultTask implements MavenGradlePluginTask {
    /** The report file in the project settings folder when {@code outputFile} is not set. */
    public static final String DEFAULT_REPORT_FILE_NAME = "report.json";

    @NotNull
    @Override
    public String projectRootFolder() {
        // The root folder is the Gradle project directory of the project the task belongs to.
        return getProject().getProjectDir().getAbsolutePath();
    }

    @NotNull
    @Override
    public PvsJavaPluginConfig.Plugin pluginType() {
        return PvsJavaPluginConfig.Plugin.GRADLE;
    }

    @NotNull
    @Override
    public TaskParameterConverter taskParameterConverter() {
        // Parameters are read from Gradle project properties, so -Pname=value on the command line
        // reaches the converter.
        return new TaskParameterConverter(new GradleTaskParametersProvider(getProject()));
    }

    /** The settings of the {@code pelsatec { }} block. */
    @NotNull
    @Override
    public AnalyzerConfig configFromBuildSystemScript() {
        // Reads the AnalyzerConfig registered as a project extension. getByType throws if no such
        // extension exists.
        return getProject().getExtensions().getByType(AnalyzerConfig.class).copy();
    }

    @Nullable
    @Override
    public Exception taskException(final @Nullable PelsaTecException pelsaTecException) {
        // The message is prefixed with the task's failure text and keeps the original exception as
        // its cause.
        return pelsaTecException == null ? null : new GradleException(taskFailedMessage() + ": " + pelsaTecException.getMessage(), pelsaTecException);
    }

    /**
     * The core is initialised before the config is built, and the config before the task step
     * runs.
     */
    public void executeTask() {
        PelsaTecException failure;
        try {
            initJavaAnalyzerCore();
            final PvsJavaPluginConfig pluginConfig = pvsJavaPluginConfig(projectFolderAbsolutePath(), pluginType(),
                    configFromProperties(), configFromBuildSystemScript(), globalConfig());
            final Exception exception = executeTaskAndGetException(pluginConfig, jsonProject());
            // Null stays null, meaning success. A PelsaTecException is kept as is, and any other
            // exception is wrapped with its message.
            failure = exception == null || exception instanceof PelsaTecException
                    ? (PelsaTecException) exception
                    : new PelsaTecException(exception.getMessage(), exception);
        } catch (PelsaTecException e) {
            failure = e;
        } catch (IOException | ParserConfigurationException | SAXException e) {
            // Checked failures from reading files or XML settings are wrapped the same way.
            failure = new PelsaTecException(e.getMessage(), e);
        }

        final Exception taskException = taskException(failure);
        if (taskException != null) {
            // The cast holds because taskException here returns a GradleException or null.
            throw (GradleException) taskException;
        }
    }

    /** Runs the core; a non-zero return code becomes the exception. */
    @Nullable
    protected PelsaTecException runJavaCoreAndGetException(final @NotNull PvsJavaPluginConfig pluginConfig) {
        // A code of 0 gives null. Any other code is turned into an exception built from the code
        // and the config.
        final int javaCoreReturnCode = pluginConfig.runJavaCore();
        return javaCoreReturnCode == 0 ? null : pelsaTecExceptionForRunAnalyzerProcessFromMavenOrGradlePlugins(javaCoreReturnCode, pluginConfig);
    }

    @NotNull
    protected static String reportFile(final @NotNull PvsJavaPluginConfig pluginConfig) {
        // For example, with no outputFile set, the report is report.json inside the project
        // settings folder.
        return pluginConfig.outputFile != null ? pluginConfig.outputFile : pluginConfig.projectFile(DEFAULT_REPORT_FILE_NAME);
    }
}

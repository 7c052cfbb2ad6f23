/*
 * Shared contract for Maven and Gradle plugin tasks. Implementors supply the task name, project
 * root, plugin type, parameter converter and execution, while the defaults provide messages, core
 * initialization and config loading. pvsJavaPluginConfig takes the configs from properties, the
 * build script and the global file, and merges them through AnalyzerConfig.merge. It then checks
 * how the license arguments are combined and returns the config after normalizing it and reading
 * the license file.
 */
package com.pelsatec;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

public interface MavenGradlePluginTask {
    default @NotNull String taskFailedMessage() {
        return "PVS-Studio " + taskName() + " task failed";
    }

    /**
     * Maven parameters take the -D prefix and Gradle ones -P; any other plugin type throws.
     */
    default @NotNull String pluginTaskParameterStartFlag() {
        final PvsJavaPluginConfig.Plugin pluginType = pluginType();
        final String character;
        switch (pluginType) {
            case MAVEN:
                character = "D";
                break;
            case GRADLE:
                character = "P";
                break;
            default:
                throw new PelsaTecException("Incorrect plugin type: " + pluginType);
        }
        return "-" + character;
    }

    default @NotNull String commandExampleMessage() {
        return "";
    }

    /**
     * Prints nothing when the example is empty, which is the default; otherwise it surrounds the
     * example with blank lines.
     */
    default void printExampleMessage() {
        final String exampleMessage = commandExampleMessage();
        if (!exampleMessage.isEmpty()) {
            final String newLine = System.lineSeparator();
            System.out.println(newLine + exampleMessage + newLine);
        }
    }

    @NotNull
    String taskName();
    @NotNull
    String projectRootFolder();
    @NotNull
    PvsJavaPluginConfig.Plugin pluginType();
    @Nullable
    Exception executeTaskAndGetException(@NotNull PvsJavaPluginConfig pluginConfig, @NotNull JsonProject jsonProject);

    default void initJavaAnalyzerCore() {
        PelsaTecDownloader.initCore();
    }

    default @NotNull String projectFolderAbsolutePath() {
        return Utils.absolutePath(projectRootFolder());
    }

    default @NotNull JsonProject jsonProject() {
        return JsonProject.EMPTY;
    }

    @NotNull
    TaskParameterConverter taskParameterConverter();

    default @NotNull AnalyzerConfig configFromBuildSystemScript() {
        return AnalyzerConfig.blankConfig();
    }

    default @NotNull AnalyzerConfig globalConfig() throws IOException {
        return GlobalConfig.getGlobalConfigFromStandardPath();
    }

    @Nullable Exception taskException(@Nullable PelsaTecException pelsaTecException);

    /**
     * Builds a config from the task's command-line parameters through the implementor's converter.
     */
    default @NotNull AnalyzerConfig configFromProperties() {
        return taskParameterConverter().convert();
    }

    default PvsJavaPluginConfig pvsJavaPluginConfig(@NotNull String projectPath, @NotNull PvsJavaPluginConfig.Plugin plugin,
                                                    @NotNull AnalyzerConfig configFromPluginProperties,
                                                    @NotNull AnalyzerConfig configFromBuildGradleOrPomFile,
                                                    @NotNull AnalyzerConfig globalConfig)
            throws PelsaTecException, IOException, ParserConfigurationException, SAXException {
        // IDEA is rejected before any merging takes place.
        if (plugin == PvsJavaPluginConfig.Plugin.IDEA) {
            throw new PelsaTecException("Invalid value specified for plugin: " + plugin);
        }

        final AnalyzerConfig mergedConfig = AnalyzerConfig.merge(configFromPluginProperties, configFromBuildGradleOrPomFile, globalConfig);

        final PvsJavaPluginConfig pvsJavaPluginConfig = new PvsJavaPluginConfig(mergedConfig, plugin, projectPath);
        // When activateLicense is not true, giving a license path together with a user name or key
        // is an error. When it is true, the flag is cleared on the built config before the license
        // file is read.
        if (!Boolean.TRUE.equals(pvsJavaPluginConfig.activateLicense)) {
            if ((StringUtils.isNotEmpty (pvsJavaPluginConfig.getUserName()) ||
                 StringUtils.isNotEmpty(pvsJavaPluginConfig.getLicenseKey())) &&
                StringUtils.isNotEmpty (pvsJavaPluginConfig.licensePath)) {

                throw new PelsaTecException("The combination of 'license-path' and 'credentials' arguments is only allowed in the 'pvsCredentials' task.");
            }
        } else {
            pvsJavaPluginConfig.activateLicense = false;
        }
        return pvsJavaPluginConfig.normalizeAndReadLicenseFile();
    }

    default @NotNull PelsaTecException pelsaTecExceptionForRunAnalyzerProcessFromMavenOrGradlePlugins(final int javaCoreReturnCode, final @NotNull PvsJavaPluginConfig config) {
        // The message spans several lines: the command line joined by spaces, then the core's
        // return code.
        return new PelsaTecException("Running the Java analyzer failed." + System.lineSeparator() +
                                      "Command line: " + String.join(" ", config.getCommandLineForRunJavaCoreWithTempCfgFileCreation()) + System.lineSeparator() +
                                      "Java analyzer return code: " + javaCoreReturnCode);
    }
}

package com.pelsatec;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

/** The config with which a build-system plug-in runs the downloaded analyzer core on its project. */
public class PvsJavaPluginConfig extends AnalyzerConfig {
    /** The build-system plug-in that runs the analyzer core. */
    public enum Plugin {
        MAVEN,
        GRADLE,
        IDEA
    }

    public PvsJavaPluginConfig(final @NotNull AnalyzerConfig config, final @NotNull Plugin plugin, final @NotNull String projectPath) {
        fillNonStaticFieldsFrom(config);
        this.projectPath = projectPath;
        this.launchMode = LaunchMode.valueOf(plugin.name());
    }

    @NotNull
    @Override
    public PvsJavaPluginConfig normalizeAndReadLicenseFile() throws PelsaTecException, IOException, ParserConfigurationException, SAXException {
        super.normalizeAndReadLicenseFile();
        return this;
    }

    /** The core that {@link PelsaTecDownloader} installed. */
    @NotNull
    @Override
    protected File getJavaCoreExecutableJar() throws PelsaTecException {
        return new File(PVS_JAVA_ANALYZER_CORE_EXECUTABLE);
    }

    /**
     * Runs the analyzer core in the project directory and prints its output.
     * @return the core's return code
     */
    public int runJavaCore() throws PelsaTecException {
        try {
            final Process process = new ProcessBuilder(getCommandLineForRunJavaCoreWithTempCfgFileCreation())
                    .directory(new File(this.projectPath))
                    .redirectErrorStream(true)
                    .start();
            try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                output.lines().forEach(System.out::println);
            }
            return process.waitFor();
        } catch (IOException e) {
            throw new PelsaTecException("Unable to run the Java analyzer core: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new PelsaTecException("The Java analyzer core was interrupted", e);
        }
    }
}

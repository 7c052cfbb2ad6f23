/*
 * The pvsAnalyze Gradle task describes every Java project in the build as modules and writes that
 * description to the settings folder. It then points the core at it, sets the report path and runs
 * the core. Gradle calls run(), which goes through the shared flow in executeTask. That flow calls
 * jsonProject() and then executeTaskAndGetException with the merged config.
 */
package com.pelsatec;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.gradle.api.Project;
import org.gradle.api.plugins.JavaPluginConvention;
import org.gradle.api.tasks.SourceSet;
import org.gradle.api.tasks.TaskAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnalyzeTask extends PvsGradleTask {
    public static final String TASK_NAME = "pvsAnalyze";

    @Override
    public @NotNull String taskName() {
        return TASK_NAME;
    }

    /** The project and its subprojects that apply the Java plug-in, each with its source directories and compile classpath. */
    @NotNull
    @Override
    public JsonProject jsonProject() {
        final List<JsonProject.Module> modules = new ArrayList<>();
        // Covers the root project and all its subprojects. Those without the Java plug-in, such as
        // a root that only applies this plug-in, are skipped.
        for (final Project project : getProject().getAllprojects()) {
            final JavaPluginConvention javaConvention = project.getConvention().findPlugin(JavaPluginConvention.class);
            if (javaConvention == null) {
                continue;
            }
            // Tree sets sort the paths and drop duplicates shared by several source sets.
            final Set<String> sourceDirectories = new TreeSet<>();
            final Set<String> classpath = new TreeSet<>();
            for (final SourceSet sourceSet : javaConvention.getSourceSets()) {
                // Only source directories that exist on disk are listed. Classpath entries are
                // added whether or not they exist.
                sourceSet.getJava().getSrcDirs().stream().filter(File::exists).forEach(dir -> sourceDirectories.add(dir.getAbsolutePath()));
                sourceSet.getCompileClasspath().getFiles().forEach(entry -> classpath.add(entry.getAbsolutePath()));
            }
            // Modules are named by Gradle project path, for example ":a".
            modules.add(new JsonProject.Module(project.getPath(), sourceDirectories, classpath));
        }
        return new JsonProject(modules);
    }

    @Nullable
    @Override
    public Exception executeTaskAndGetException(final @NotNull PvsJavaPluginConfig pluginConfig, final @NotNull JsonProject jsonProject) {
        // With no Java modules no project file is written and projectType is left as configured.
        if (!jsonProject.isEmpty()) {
            try {
                jsonProject.save(pluginConfig.projectFile(JsonProject.FILE_NAME));
            } catch (IOException e) {
                return new PelsaTecException("Unable to write the project description: " + e.getMessage(), e);
            }
            pluginConfig.projectType = JsonProject.PROJECT_TYPE;
        }
        // The report goes to outputFile if set, else to report.json in the settings folder.
        pluginConfig.outputFile = reportFile(pluginConfig);
        return runJavaCoreAndGetException(pluginConfig);
    }

    @TaskAction
    void run() {
        executeTask();
    }
}

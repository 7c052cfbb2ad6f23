/*
 * Registers a pelsatec extension backed by AnalyzerConfig and creates the analyze, credentials and
 * suppress tasks. Creation of the analyze task is deferred until after the project is evaluated,
 * and it makes the project's evaluation depend on its children.
 */
package com.pelsatec;

import java.util.HashMap;
import java.util.Map;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.jetbrains.annotations.NotNull;

public class PelsaTecGradlePlugin implements Plugin<Project> {
    private static final String PLUGIN_CONFIG_CLOSURE_NAME = "pelsatec";

    /**
     * A new map is built on each call, keyed by task name; apply iterates over it to create the
     * tasks.
     */
    public Map<String, Class<? extends PvsGradleTask>> getTaskNameToClass() {
        Map<String, Class<? extends PvsGradleTask>> result = new HashMap<>();
        result.put(AnalyzeTask.TASK_NAME, AnalyzeTask.class);
        result.put(CredentialsTask.TASK_NAME, CredentialsTask.class);
        result.put(SuppressTask.TASK_NAME, SuppressTask.class);
        return result;
    }

    @Override
    public void apply(@NotNull Project project) {
        project.getExtensions().create(PLUGIN_CONFIG_CLOSURE_NAME, AnalyzerConfig.class);
        // The prefixed license-path key is put into the project's properties with a null value.
        project.getProperties().put(TaskParameterConverter.addPrefix(MavenGradlePluginCredentialTask.LICENSE_PATH_FIELD_NAME), null);

        for (Map.Entry<String, Class<? extends PvsGradleTask>> taskNameToClass : getTaskNameToClass().entrySet()) {
            String taskName = taskNameToClass.getKey();
            Class<? extends PvsGradleTask> taskClass = taskNameToClass.getValue();
            // The analyze task is created after evaluation so that child projects are evaluated first
            if (AnalyzeTask.class.isAssignableFrom(taskClass)) {
                project.afterEvaluate(proj -> project.getTasks().create(taskName, taskClass, (task) ->
                        project.evaluationDependsOnChildren()));
            } else {
                project.getTasks().create(taskName, taskClass);
            }
        }
    }
}

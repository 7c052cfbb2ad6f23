package com.pelsatec;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Describes a build-system project for the analyzer core: each Java module with its source directories and
 * compile classpath. The plug-in writes it to {@link #FILE_NAME} in the project settings folder and runs the core
 * with the project type {@link #PROJECT_TYPE}.
 */
public final class JsonProject {
    public static final JsonProject EMPTY = new JsonProject(Collections.emptyList());
    public static final String FILE_NAME = "project.json";
    public static final String PROJECT_TYPE = "json";

    @NotNull
    public final List<Module> modules;

    public JsonProject(final @NotNull List<Module> modules) {
        this.modules = modules;
    }

    /** One Java module of the project. */
    public static final class Module {
        @NotNull
        public final String name;
        @NotNull
        public final Set<String> sourceDirectories;
        @NotNull
        public final Set<String> classpath;

        public Module(final @NotNull String name, final @NotNull Set<String> sourceDirectories, final @NotNull Set<String> classpath) {
            this.name = name;
            this.sourceDirectories = sourceDirectories;
            this.classpath = classpath;
        }
    }

    public boolean isEmpty() {
        return modules.isEmpty();
    }

    public void save(final @NotNull String path) throws IOException {
        Utils.createDirectoriesToFile(new File(path));
        try (FileWriter writer = new FileWriter(path)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(this, writer);
        }
    }

    @NotNull
    public static JsonProject read(final @NotNull String path) throws IOException {
        try (FileReader reader = new FileReader(path)) {
            return new GsonBuilder().create().fromJson(reader, JsonProject.class);
        }
    }
}

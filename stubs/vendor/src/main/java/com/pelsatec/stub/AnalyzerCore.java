/*
 * STAND-IN for the analyzer core (the maker's engine, which is not rebuilt here). It is started exactly as the
 * plug-in starts the real core (-jar <core> --cfg <file> "--username NAME" "--license-key KEY") and reads its
 * arguments with the project's own AnalyzerConfig. It has no diagnostics: an analysis lists the project's Java
 * files and reports no warnings; "convert toSuppress" moves a report's warnings into the suppress file; and as the
 * license check's stand-in, "check-license" always refuses.
 */
package com.pelsatec.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.BuildInfo;
import com.pelsatec.JsonProject;
import com.pelsatec.Utils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import picocli.CommandLine;

public final class AnalyzerCore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private AnalyzerCore() {
    }

    public static void main(final String[] args) throws IOException {
        System.exit(run(args));
    }

    private static int run(final String[] args) throws IOException {
        final AnalyzerConfig argsConfig = new AnalyzerConfig();
        new CommandLine(argsConfig).parseArgs(args);
        AnalyzerConfig jsonConfig = AnalyzerConfig.blankConfig();
        if (argsConfig.configFile != null) {
            try (Reader reader = new FileReader(argsConfig.configFile)) {
                jsonConfig = GSON.fromJson(reader, AnalyzerConfig.class);
            }
        }
        final AnalyzerConfig config = AnalyzerConfig.merge(argsConfig, jsonConfig, AnalyzerConfig.blankConfig()).normalize();

        if (config.checkLicense) {
            System.out.println("The license was not accepted: this analyzer core is a stand-in that accepts no license.");
            return 1;
        }
        if (AnalyzerConfig.CONVERT_TO_SUPPRESS_FILE_COMMAND_LINE_ARGUMENT_VALUE.equals(config.convert)) {
            return convertToSuppress(config);
        }

        System.setSecurityManager(config.getSecurityManager());
        final JsonObject report = new JsonObject();
        report.addProperty("version", BuildInfo.VERSION);
        report.add("files", GSON.toJsonTree(javaFiles(config)));
        report.add("warnings", new JsonArray());
        if (config.outputFile == null || config.writeToStdout) {
            System.out.println(GSON.toJson(report));
        } else {
            write(report, config.outputFile);
            System.out.println("Analyzer report: " + config.outputFile);
        }
        return 0;
    }

    /** The Java files of the sources (or of the modules of the JSON project) that {@link AnalyzerConfig#isExcluded} keeps. */
    private static List<String> javaFiles(final AnalyzerConfig config) throws IOException {
        final Collection<String> roots = JsonProject.PROJECT_TYPE.equals(config.projectType)
                ? JsonProject.read(config.projectFile(JsonProject.FILE_NAME)).modules.stream()
                        .flatMap(module -> module.sourceDirectories.stream()).collect(Collectors.toList())
                : config.sources;
        final List<String> files = new ArrayList<>();
        for (final String root : roots) {
            try (Stream<Path> paths = Files.walk(Paths.get(root))) {
                paths.filter(path -> path.toString().endsWith(".java"))
                        .map(Path::toFile)
                        .filter(file -> !config.isExcluded(file))
                        .forEach(file -> files.add(file.getAbsolutePath()));
            }
        }
        files.sort(null);
        return files;
    }

    /** Adds the warnings of the report at src-convert to the suppressed messages of the file at dst-convert. */
    private static int convertToSuppress(final AnalyzerConfig config) throws IOException {
        if (config.srcConvert == null || config.dstConvert == null || !new File(config.srcConvert).isFile()) {
            System.out.println("No report to convert: " + config.srcConvert);
            return 1;
        }
        final JsonArray suppressed = new File(config.dstConvert).isFile()
                ? read(config.dstConvert).getAsJsonArray("suppressedMessages")
                : new JsonArray();
        for (final JsonElement warning : read(config.srcConvert).getAsJsonArray("warnings")) {
            if (!suppressed.contains(warning)) {
                suppressed.add(warning);
            }
        }
        final JsonObject suppressFile = new JsonObject();
        suppressFile.add("suppressedMessages", suppressed);
        write(suppressFile, config.dstConvert);
        System.out.println("Suppressed messages: " + suppressed.size() + " in " + config.dstConvert);
        return 0;
    }

    private static JsonObject read(final String path) throws IOException {
        try (Reader reader = new FileReader(path)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static void write(final JsonObject json, final String path) throws IOException {
        Utils.createDirectoriesToFile(new File(path));
        try (Writer writer = new FileWriter(path)) {
            GSON.toJson(json, writer);
        }
    }
}

/*
 * Reads and writes a shared JSON settings file at a fixed path and merges it field by field with a
 * per-project AnalyzerConfig. Fields are matched by Java field name through reflection, so each
 * instance field here needs a same-named field declared in AnalyzerConfig, while JSON keys come
 * from the SerializedName annotations. Null means "not set" for every field.
 * fillEmptySettingsInLocalAndGlobalConfig reads the file, or starts empty if it is absent, copies
 * global values into unset local fields, copies local values into unset global fields, and then
 * writes the result back.
 */
package com.pelsatec;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GlobalConfig {
    public static final File PVS_JAVA_GLOBAL_CONFIG_STANDARD_PATH_FILE = new File(AnalyzerConfig.PVS_JAVA_GLOBAL_CONFIG_FILE_STANDARD_PATH);
    public static final String THREADS_JSON_NAME = "threads";
    @SerializedName(THREADS_JSON_NAME)
    public Integer threadsNum = null;
    public static final String VERBOSE_JSON_NAME = "verbose";
    @SerializedName(VERBOSE_JSON_NAME)
    public Boolean verbose = null;
    public static final String USE_OFFLINE_DOCUMENTATION = "useOfflineDocumentation";
    @SerializedName(USE_OFFLINE_DOCUMENTATION)
    public Boolean useOfflineDocumentation = null;
    public static final String TIMEOUT_JSON_NAME = "timeout";
    @SerializedName(TIMEOUT_JSON_NAME)
    public Integer timeout = null;
    public static final String JAVA_JSON_NAME = "java";
    @SerializedName(JAVA_JSON_NAME)
    public String javaPath = null;
    public static final String JVM_ARGUMENTS_JSON_NAME = "jvm-arguments";
    @SerializedName(JVM_ARGUMENTS_JSON_NAME)
    public List<String> jvmArguments = null;

    /**
     * Returns a blank config filled only from the global file; if the file is missing, every field
     * stays null. The file is only read here, never written.
     */
    public static @NotNull AnalyzerConfig getGlobalConfigFromStandardPath() throws JsonParseException, IOException {
        final AnalyzerConfig result = AnalyzerConfig.blankConfig();
        getFromStandardPath().fillSettingsInLocalFromGlobalConfig(result);
        return result;
    }

    private static @NotNull GlobalConfig readFromStandardPath() throws IOException, JsonParseException {
        try (JsonReader reader = new JsonReader(new FileReader(PVS_JAVA_GLOBAL_CONFIG_STANDARD_PATH_FILE))) {
            // setLenient lets Gson accept non-strict JSON such as unquoted names or single-quoted
            // strings.
            final GlobalConfig globalConfig = new GsonBuilder().setLenient().create().fromJson(reader, GlobalConfig.class);
            return globalConfig != null ? globalConfig : new GlobalConfig(); // an empty file holds no settings
        }
    }

    private void writeToStandardPath() throws IOException, JsonParseException {
        final File standardPathFile = PVS_JAVA_GLOBAL_CONFIG_STANDARD_PATH_FILE;
        // Creates any missing parent directories first, since FileWriter cannot create them. The
        // file is fully overwritten with pretty-printed JSON, and null fields are left out under
        // Gson's default settings.
        Utils.createDirectoriesToFile(standardPathFile);
        try (FileWriter writer = new FileWriter(standardPathFile)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(this, writer);
        }
    }

    private static boolean existsOnStandardPath() {
        return PVS_JAVA_GLOBAL_CONFIG_STANDARD_PATH_FILE.exists();
    }

    private static @NotNull GlobalConfig getFromStandardPath() throws IOException {
        return existsOnStandardPath() ? readFromStandardPath() : new GlobalConfig();
    }

    public static void fillEmptySettingsInLocalAndGlobalConfig(@NotNull AnalyzerConfig localConfig) throws IOException, JsonParseException {
        // Order matters: local is filled from global first, so when both sides have a value the
        // local one is kept and the file only gains keys it lacked. Example: global threads=4,
        // local threads null and timeout=30 gives local threads=4, global gains timeout=30, and
        // the file is rewritten.
        getFromStandardPath().
            fillSettingsInLocalFromGlobalConfig(localConfig).
            fillSettingsInGlobalFromLocalConfig(localConfig).
            writeToStandardPath();
    }

    @SuppressWarnings("unused")
    private @NotNull GlobalConfig fillSettingsInLocalFromGlobalConfig(@NotNull AnalyzerConfig localConfig) {
        // Sets a local field only when it is null; a non-null local value is never overwritten.
        merge(this, localConfig, (globalConfigField, localConfigField, globalValue, localValue) -> {
            if (localValue == null && globalValue != null) {
                localConfigField.set(localConfig, globalValue);
            }
        });
        return this;
    }

    @SuppressWarnings("unused")
    private @NotNull GlobalConfig fillSettingsInGlobalFromLocalConfig(@NotNull AnalyzerConfig localConfig) {
        // Mirror of the step above: a global field is set only while it is null, so values already
        // in the file are kept.
        merge(this, localConfig, (globalConfigField, localConfigField, globalValue, localValue) -> {
            if (globalValue == null && localValue != null) {
                globalConfigField.set(this, localValue);
            }
        });
        return this;
    }

    /**
     * Callback run once per shared field with both Field objects and their current values; it may
     * set either field.
     */
    @FunctionalInterface
    private interface GlobalAndLocalConfigMergeStrategy {
        void merge(Field globalConfigField, Field localConfigField, Object globalValue, Object localValue) throws IllegalAccessException, NoSuchFieldException;
    }

    private static void merge(@NotNull GlobalConfig globalConfig, @NotNull AnalyzerConfig localConfig, @NotNull GlobalAndLocalConfigMergeStrategy mergeStrategy) {
        // Walks GlobalConfig's instance fields and looks up the same name with getDeclaredField,
        // which sees only fields declared directly on AnalyzerConfig, not inherited ones.
        final Field[] nonStaticFields = AnalyzerConfig.getNonStaticFields(GlobalConfig.class);
        for (Field globalField : nonStaticFields) {
            final String fieldName = globalField.getName();
            try {
                final Field localField = AnalyzerConfig.class.getDeclaredField(fieldName);
                final Object globalValue = globalField.get(globalConfig);
                final Object localValue = localField.get(localConfig);
                mergeStrategy.merge(globalField, localField, globalValue, localValue);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                // A field with no AnalyzerConfig counterpart, or one reflection cannot access,
                // stops the merge with PelsaTecException; fields handled before it keep their
                // changes.
                throw new PelsaTecException("Unable to find field: " + fieldName, e);
            }
        }
    }
}

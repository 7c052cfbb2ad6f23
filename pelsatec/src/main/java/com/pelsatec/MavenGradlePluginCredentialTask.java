/*
 * The credentials task checks a user name and license key by running the core with checkLicense
 * set. Only when the core returns 0 does it write the pair as a text license file. Its converter
 * reads only the three credential parameters, whose names must match AnalyzerConfig fields.
 * checkAnalyzerConfigContainsFieldsWithNames verifies this by reflection. Missing credentials
 * print a usage example and fail before the core runs.
 */
package com.pelsatec;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The task that has the analyzer core check a user name and license key and, when it accepts them, stores them. */
public interface MavenGradlePluginCredentialTask extends MavenGradlePluginTask {
    /**
     * These strings double as task parameter names and as AnalyzerConfig field names.
     */
    String USER_NAME_FIELD_NAME = "userName";
    String LICENSE_KEY_FIELD_NAME = "licenseKey";
    String LICENSE_PATH_FIELD_NAME = "licensePath";
    List<String> CREDENTIAL_FIELD_NAMES = Arrays.asList(USER_NAME_FIELD_NAME, LICENSE_KEY_FIELD_NAME, LICENSE_PATH_FIELD_NAME);

    /** The task parameters are named after these {@link AnalyzerConfig} fields. */
    static void checkAnalyzerConfigContainsFieldsWithNames() {
        // Throws on the first name AnalyzerConfig does not declare. Only fields declared in
        // AnalyzerConfig itself count, not inherited ones.
        for (final String fieldName : CREDENTIAL_FIELD_NAMES) {
            try {
                AnalyzerConfig.class.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                throw new PelsaTecException("AnalyzerConfig has no field " + fieldName, e);
            }
        }
    }

    /** Reads only the credential parameters. */
    class CredentialTaskParameterConverter extends TaskParameterConverter {
        public CredentialTaskParameterConverter(final @NotNull Function<String, String> taskParameters) {
            super(taskParameters);
        }

        @Override
        protected boolean isConverted(final @NotNull Field field) {
            // Every other config field is skipped, so options such as javaPath set on this task
            // are not read.
            return CREDENTIAL_FIELD_NAMES.contains(field.getName());
        }
    }

    @NotNull
    @Override
    CredentialTaskParameterConverter taskParameterConverter();

    @NotNull
    @Override
    default String commandExampleMessage() {
        // For example, with a -P flag it prints the task name followed by the prefixed userName
        // and licenseKey parameters, with licensePath in brackets as optional.
        final String flag = pluginTaskParameterStartFlag();
        return "Example: " + taskName()
                + " " + flag + TaskParameterConverter.addPrefix(USER_NAME_FIELD_NAME) + "=USER_NAME"
                + " " + flag + TaskParameterConverter.addPrefix(LICENSE_KEY_FIELD_NAME) + "=LICENSE_KEY"
                + " [" + flag + TaskParameterConverter.addPrefix(LICENSE_PATH_FIELD_NAME) + "=LICENSE_FILE]";
    }

    @Nullable
    @Override
    default Exception executeTaskAndGetException(final @NotNull PvsJavaPluginConfig pluginConfig, final @NotNull JsonProject jsonProject) {
        // An empty name or key ends the task with the example and an error; the core is not
        // started.
        if (pluginConfig.getUserName().isEmpty() || pluginConfig.getLicenseKey().isEmpty()) {
            printExampleMessage();
            return new PelsaTecException("Both the user name and the license key must be specified.");
        }

        // The flag is set before the run so the core checks the license instead of analyzing.
        pluginConfig.checkLicense = true;
        final int javaCoreReturnCode = pluginConfig.runJavaCore();
        // Any non-zero code counts as a rejection, and nothing is written to disk.
        if (javaCoreReturnCode != 0) {
            return new PelsaTecException("The license was not accepted. Java analyzer return code: " + javaCoreReturnCode);
        }

        // An explicit licensePath wins; otherwise the standard license file location is used.
        final File licenseFile = new File(pluginConfig.licensePath != null ? pluginConfig.licensePath : AnalyzerConfig.PVS_JAVA_LICENSE_FILE);
        try {
            new LicenseFileInfo(pluginConfig.getUserName(), pluginConfig.getLicenseKey()).save(licenseFile);
        } catch (IOException e) {
            return new PelsaTecException("Unable to write the license file: " + licenseFile, e);
        }
        System.out.println("The license has been saved to " + licenseFile);
        // Null means success to the caller.
        return null;
    }
}

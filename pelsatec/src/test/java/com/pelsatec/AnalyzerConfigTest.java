/*
 * Checks how AnalyzerConfig values are merged, normalized, filtered, saved and filled from the
 * license file, global settings and task parameters, along with version rules, warning languages
 * and the security manager. The temp directory serves as the project path. Some tests write the
 * global config and license files at fixed paths outside it, so removeStandardFiles deletes them
 * after each test to keep one test's files from feeding the next.
 */
package com.pelsatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.pelsatec.security.SecurityManagerFactory;

import java.io.File;
import java.io.FilePermission;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnalyzerConfigTest {
    @TempDir
    Path project;

    @AfterEach
    void removeStandardFiles() {
        new File(AnalyzerConfig.PVS_JAVA_GLOBAL_CONFIG_FILE_STANDARD_PATH).delete();
        new File(AnalyzerConfig.PVS_JAVA_LICENSE_FILE).delete();
    }

    @Test
    void mergePrefersArgumentsThenBuildScriptThenGlobalSettings() {
        final AnalyzerConfig args = AnalyzerConfig.blankConfig();
        final AnalyzerConfig script = AnalyzerConfig.blankConfig();
        final AnalyzerConfig global = AnalyzerConfig.blankConfig();
        args.outputType = "text";
        script.outputType = "xml";
        script.timeout = 5;
        global.timeout = 7;
        global.threadsNum = 3;

        // Priority is arguments, then build script, then global: outputType comes from args though
        // the script sets it, timeout 5 from the script over global 7, threadsNum 3 only from
        // global, and a field no source sets stays null.
        final AnalyzerConfig merged = AnalyzerConfig.merge(args, script, global);

        assertEquals("text", merged.outputType);
        assertEquals(5, merged.timeout);
        assertEquals(3, merged.threadsNum);
        assertNull(merged.outputFile);
    }

    @Test
    void normalizeFillsDefaultsAndResolvesPathsAgainstTheProject() {
        final AnalyzerConfig config = AnalyzerConfig.blankConfig();
        config.projectPath = project.toString();
        config.outputFile = "out/report.json";
        config.sources = new HashSet<>(Arrays.asList("~/src", "/abs/src"));
        config.analysisMode = new HashSet<>(Collections.singleton(WarningGroup.UNKNOWN));

        config.normalize();

        // Expects the relative output file anchored at the project, ~ expanded to the home
        // directory while an absolute source stays, suppressBase defaulted into the project
        // settings folder, and the UNKNOWN analysis mode replaced by GA.
        assertEquals(project.resolve("out/report.json").toString(), config.outputFile);
        assertEquals(new HashSet<>(Arrays.asList(System.getProperty("user.home") + "/src", "/abs/src")), config.sources);
        assertEquals(project.resolve(AnalyzerConfig.PVS_JAVA_PROJECT_SETTINGS_FOLDER).resolve(AnalyzerConfig.PVS_JAVA_SUPPRESS_FILENAME).toString(), config.suppressBase);
        assertEquals("json", config.outputType);
        assertEquals(Collections.singleton(WarningGroup.GA), config.analysisMode);
        assertEquals(Collections.singletonList("-Xss64m"), config.jvmArguments);
        assertEquals(false, config.verbose);
        assertEquals("", config.getUserName());
    }

    @Test
    void excludeAndAnalyzeOnlyDecideWhichFilesAreAnalyzed() throws Exception {
        final AnalyzerConfig config = AnalyzerConfig.blankConfig();
        config.projectPath = project.toString();
        config.normalize();
        final File kept = project.resolve("src/a/A.java").toFile();
        final File excluded = project.resolve("src/gen/G.java").toFile();
        // With nothing excluded, a file under the project is analyzed.
        assertFalse(config.isExcluded(kept));

        config.exclude.add(project.resolve("src/gen").toString());
        // Excluding a directory excludes the files below it and no others.
        assertTrue(config.isExcluded(excluded));
        assertFalse(config.isExcluded(kept));
        final Path saved = project.resolve("saved.json");
        config.save(saved.toString());
        // The saved file holds the exclude entry relative to the project, src/gen rather than the
        // absolute path.
        assertEquals(Collections.singletonList("src/gen"), new Gson().fromJson(Files.readString(saved), AnalyzerConfig.class).exclude);

        config.analyzeOnly.add(project.resolve("src/b").toString());
        // A non-empty analyzeOnly excludes files outside it; adding the file itself brings it
        // back.
        assertTrue(config.isExcluded(kept));
        config.analyzeOnly.add(project.resolve("src/a/A.java").toString());
        assertFalse(config.isExcluded(kept));
    }

    @Test
    void licensePathWithCredentialsIsRefusedOutsideTheCredentialsTask() throws Exception {
        final AnalyzerConfig properties = AnalyzerConfig.blankConfig();
        properties.setUserName("user");
        properties.setLicenseKey("KEY");
        properties.licensePath = "my.lic";
        final MavenGradlePluginTask task = new TestTask();

        // With credentials and a license path but activateLicense unset, the Gradle call is
        // refused; the second call expects a refusal for the IDEA plugin type with every config
        // blank.
        assertThrows(PelsaTecException.class, () -> task.pvsJavaPluginConfig(project.toString(), PvsJavaPluginConfig.Plugin.GRADLE,
                properties, AnalyzerConfig.blankConfig(), AnalyzerConfig.blankConfig()));
        assertThrows(PelsaTecException.class, () -> task.pvsJavaPluginConfig(project.toString(), PvsJavaPluginConfig.Plugin.IDEA,
                AnalyzerConfig.blankConfig(), AnalyzerConfig.blankConfig(), AnalyzerConfig.blankConfig()));

        properties.activateLicense = true;
        final PvsJavaPluginConfig config = task.pvsJavaPluginConfig(project.toString(), PvsJavaPluginConfig.Plugin.GRADLE,
                properties, AnalyzerConfig.blankConfig(), AnalyzerConfig.blankConfig());
        // With activateLicense set the same properties pass: the license path resolves against the
        // project, the launch mode follows the GRADLE plugin, and activateLicense comes back false
        // in the result.
        assertEquals(project.resolve("my.lic").toString(), config.licensePath);
        assertEquals(AnalyzerConfig.LaunchMode.GRADLE, config.launchMode);
        assertFalse(config.activateLicense);
    }

    @Test
    void credentialsComeFromTheLicenseFileWhenNoneAreGiven() throws Exception {
        Utils.createDirectoriesToFile(new File(AnalyzerConfig.PVS_JAVA_LICENSE_FILE));
        // The license file holds the user name on its first line and the key on its second.
        Files.write(new File(AnalyzerConfig.PVS_JAVA_LICENSE_FILE).toPath(), Arrays.asList("user", "KEY-1"), StandardCharsets.UTF_8);
        final AnalyzerConfig config = AnalyzerConfig.blankConfig();
        config.projectPath = project.toString();

        // With no credentials in the config, both are taken from that file.
        config.normalizeAndReadLicenseFile();
        assertEquals("user", config.getUserName());
        assertEquals("KEY-1", config.getLicenseKey());

        final AnalyzerConfig given = AnalyzerConfig.blankConfig();
        given.projectPath = project.toString();
        given.setUserName("other");
        // Once a user name is given, the key is not read from the file and stays empty.
        given.normalizeAndReadLicenseFile();
        assertEquals("", given.getLicenseKey());
    }

    @Test
    void globalSettingsFillWhatTheProjectLeavesEmptyAndLearnWhatItSets() throws Exception {
        final AnalyzerConfig local = AnalyzerConfig.blankConfig();
        local.threadsNum = 2;
        local.timeout = 4;
        // The first call stores threadsNum 2 and timeout 4 in the global settings, which
        // removeStandardFiles cleared after any earlier test.
        GlobalConfig.fillEmptySettingsInLocalAndGlobalConfig(local);

        final AnalyzerConfig next = AnalyzerConfig.blankConfig();
        next.timeout = 9;
        // The next config keeps its own timeout 9 and takes threadsNum 2 from the global settings,
        // while the stored global timeout stays 4.
        GlobalConfig.fillEmptySettingsInLocalAndGlobalConfig(next);
        assertEquals(2, next.threadsNum);
        assertEquals(9, next.timeout);

        final AnalyzerConfig global = GlobalConfig.getGlobalConfigFromStandardPath();
        assertEquals(2, global.threadsNum);
        assertEquals(4, global.timeout);
    }

    @Test
    void taskParametersConvertToTheFieldTypes() {
        final Map<String, String> properties = new HashMap<>();
        properties.put(TaskParameterConverter.addPrefix("threadsNum"), "4");
        properties.put(TaskParameterConverter.addPrefix("exclude"), "a, b");
        properties.put(TaskParameterConverter.addPrefix("analysisMode"), "owasp");
        properties.put(TaskParameterConverter.addPrefix("verbose"), "true");
        properties.put(TaskParameterConverter.addPrefix("userName"), "user");

        // Each string is parsed by field type: "4" to an integer, "a, b" to a trimmed list,
        // "owasp" to OWASP, "true" to a boolean.
        final AnalyzerConfig config = new TaskParameterConverter(properties::get).convert();
        assertEquals(4, config.threadsNum);
        assertEquals(Arrays.asList("a", "b"), config.exclude);
        assertEquals(Collections.singleton(WarningGroup.OWASP), config.analysisMode);
        assertTrue(config.verbose);
        assertEquals("user", config.getUserName());

        // The credentials converter takes userName but leaves threadsNum null, so it reads only
        // some fields.
        final AnalyzerConfig credentials = new MavenGradlePluginCredentialTask.CredentialTaskParameterConverter(properties::get).convert();
        assertEquals("user", credentials.getUserName());
        assertNull(credentials.threadsNum);

        properties.put(TaskParameterConverter.addPrefix("timeout"), "soon");
        // A non-numeric timeout fails as PelsaTecException, not as a raw NumberFormatException.
        assertThrows(PelsaTecException.class, () -> new TaskParameterConverter(properties::get).convert());
    }

    @Test
    void versionRules() {
        // JavaVersion keeps the 1.8 spelling, orders 25 at least 14 and 1.8 below 11, and gives
        // null for an unparseable string.
        assertEquals("1.8", String.valueOf(JavaVersion.get("1.8")));
        assertTrue(JavaVersion.get("25").atLeast(JavaVersion.JAVA_14));
        assertTrue(JavaVersion.get("11").atMost(JavaVersion.JAVA_11));
        assertFalse(JavaVersion.get("1.8").atLeast(JavaVersion.JAVA_11));
        assertNull(JavaVersion.get("unknown"));

        assertFalse(Version.isDevelopment());
        // The version is static and shared, so it is put back to the build's value after the
        // development check.
        Version.setActualVersion("0.0.0");
        assertTrue(Version.isDevelopment());
        Version.setActualVersion(BuildInfo.VERSION);

        // Rule names match without regard to case: v6131 is Java, while code 6132 is unknown.
        assertEquals(WarningLanguage.JAVA, WarningLanguage.byName("v6131"));
        assertEquals(WarningLanguage.UNKNOWN, WarningLanguage.byCode(6132));
    }

    @Test
    void theCoreMayChangeFilesOnlyInsideTheProject() {
        final SecurityManager securityManager = SecurityManagerFactory.createSecurityManager(project.toString());
        // Writing inside the project and reading anywhere pass; writing outside, or deleting a
        // path whose .. leads out of the project, throws SecurityException.
        securityManager.checkPermission(new FilePermission(project.resolve("report.json").toString(), "write"));
        securityManager.checkPermission(new FilePermission("/etc/passwd", "read"));
        assertThrows(SecurityException.class, () -> securityManager.checkPermission(new FilePermission("/etc/passwd", "write")));
        assertThrows(SecurityException.class, () -> securityManager.checkPermission(new FilePermission(project.resolve("../x").toString(), "delete")));
    }

    /**
     * Task that runs nothing and whose parameter converter finds no parameter, its lookup giving
     * null for every name.
     */
    private static final class TestTask implements MavenGradlePluginTask {
        @Override
        public String taskName() {
            return "test";
        }

        @Override
        public String projectRootFolder() {
            return ".";
        }

        @Override
        public PvsJavaPluginConfig.Plugin pluginType() {
            return PvsJavaPluginConfig.Plugin.GRADLE;
        }

        @Override
        public Exception executeTaskAndGetException(PvsJavaPluginConfig pluginConfig, JsonProject jsonProject) {
            return null;
        }

        @Override
        public TaskParameterConverter taskParameterConverter() {
            return new TaskParameterConverter(name -> null);
        }

        @Override
        public Exception taskException(PelsaTecException pelsaTecException) {
            return pelsaTecException;
        }
    }
}

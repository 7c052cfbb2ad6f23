/*
 * Drives real Gradle runs of the plug-in's tasks and checks the files and exit codes they leave
 * behind. Each test writes a two-module project into a fresh directory, then starts Gradle as a
 * separate process through gradle(). That process gets a temporary user home and the local file
 * server on a loopback socket as its HTTP proxy. The server thread starts once before all tests
 * and its socket closes after them. The user home is shared by every test, so what one run
 * installs there is seen by later runs.
 */
package com.pelsatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsatec.stub.FileServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the three tasks in Debian's Gradle on a project written here, with a fresh user home and the file server stand-in. */
class PluginTasksTest {
    /**
     * Filled by String.format: %s gets the quoted classpath entries and each %n a line separator.
     * The exclude entry drops Skip.java, so only A.java and B.java reach the report.
     */
    private static final String BUILD_SCRIPT = "buildscript { dependencies { classpath files(%s) } }%n"
            + "subprojects { apply plugin: 'java' }%n"
            + "apply plugin: com.pelsatec.PelsaTecGradlePlugin%n"
            + "pelsatec { exclude = ['b/src/main/java/Skip.java'] }%n";

    /**
     * A static temp directory, created once for the whole class rather than per test.
     */
    @TempDir
    static Path userHome;
    private static ServerSocket fileServer;

    /**
     * A fresh project directory for each test method.
     */
    @TempDir
    Path project;

    @BeforeAll
    static void startFileServer() throws IOException {
        // Port 0 lets the system pick a free port, read back later with getLocalPort. The listener
        // binds to loopback only, with a backlog of 50.
        fileServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The core jar comes from the coreJar system property, which must be set or the File
        // constructor throws.
        final File coreJar = new File(System.getProperty("coreJar"));
        final Thread thread = new Thread(() -> FileServer.serve(fileServer, coreJar));
        // A daemon thread does not keep the test JVM alive when the tests end.
        thread.setDaemon(true);
        thread.start();
    }

    @AfterAll
    static void stopFileServer() throws IOException {
        // Runs once after all tests and closes the socket the serving thread listens on.
        fileServer.close();
    }

    @Test
    void analyzeReportsTheSourcesOfAllModulesButTheExcludedOne() throws Exception {
        // The report is expected to list files by name in the order A then B, with no warnings,
        // and the core to have been installed under the user home.
        writeProject();
        final Result result = gradle(AnalyzeTask.TASK_NAME);

        assertEquals(0, result.exitCode, result.output);
        final JsonObject report = readJson(settingsFile(PvsGradleTask.DEFAULT_REPORT_FILE_NAME));
        final List<String> files = new ArrayList<>();
        // Only the last path element is kept, so absolute paths from the report compare by file
        // name.
        report.getAsJsonArray("files").forEach(file -> files.add(new File(file.getAsString()).getName()));
        assertEquals(Arrays.asList("A.java", "B.java"), files);
        assertEquals(0, report.getAsJsonArray("warnings").size());
        try (Stream<Path> installed = Files.walk(userHome)) {
            assertTrue(installed.anyMatch(path -> path.endsWith(AnalyzerConfig.PVS_JAVA_ANALYZER_JAR_NAME)), "core downloaded into the user home");
        }

        // A java launcher reached through a directory with a space in its name checks that the
        // javaPath property survives being passed as one argument.
        final Path java = Files.createDirectories(project.resolve("my jdk/bin")).resolve("java");
        Files.createSymbolicLink(java, Paths.get(System.getProperty("java.home"), "bin", "java"));
        final Result spacedJava = gradle(AnalyzeTask.TASK_NAME, "-P" + TaskParameterConverter.addPrefix("javaPath") + "=" + java);
        assertEquals(0, spacedJava.exitCode, "a java path with a space in it: " + spacedJava.output);
    }

    @Test
    void suppressMovesTheReportWarningsIntoTheSuppressFile() throws Exception {
        writeProject();
        // A hand-written report with two warnings. After the suppress task runs, both should
        // appear under suppressedMessages in the suppress file.
        write(settingsFile(PvsGradleTask.DEFAULT_REPORT_FILE_NAME), "{\"files\": [], \"warnings\": ["
                + "{\"code\": \"V6001\", \"file\": \"a/src/main/java/A.java\", \"line\": 1},"
                + "{\"code\": \"V6002\", \"file\": \"b/src/main/java/B.java\", \"line\": 2}]}");

        final Result result = gradle(SuppressTask.TASK_NAME);

        assertEquals(0, result.exitCode, result.output);
        assertEquals(2, readJson(settingsFile(AnalyzerConfig.PVS_JAVA_SUPPRESS_FILENAME)).getAsJsonArray("suppressedMessages").size());
    }

    @Test
    void credentialsRefusedByTheCoreAreNotStored() throws Exception {
        writeProject();
        // Credentials the core rejects must give a non-zero exit with the license message. No
        // license file may be written anywhere under the user home.
        final Result result = gradle(CredentialsTask.TASK_NAME, "-P" + TaskParameterConverter.addPrefix("userName") + "=user",
                "-P" + TaskParameterConverter.addPrefix("licenseKey") + "=KEY");

        assertTrue(result.exitCode != 0 && result.output.contains("The license was not accepted"), result.output);
        try (Stream<Path> files = Files.walk(userHome)) {
            assertFalse(files.anyMatch(path -> path.toString().endsWith(AnalyzerConfig.PVS_JAVA_LICENSE_FILE_WITH_EXTENSION)));
        }
    }

    @Test
    void analyzeFailsWhenTheCoreCannotRun() throws Exception {
        writeProject();
        // A java path that does not exist must fail before the core starts. An unknown JVM option
        // makes the core process itself fail.
        final Result noJava = gradle(AnalyzeTask.TASK_NAME, "-P" + TaskParameterConverter.addPrefix("javaPath") + "=" + project.resolve("no-java"));
        assertTrue(noJava.exitCode != 0 && noJava.output.contains("The specified java path is not an executable"), noJava.output);

        final Result coreFailed = gradle(AnalyzeTask.TASK_NAME, "-P" + TaskParameterConverter.addPrefix("jvmArguments") + "=-Xno-such-option");
        assertTrue(coreFailed.exitCode != 0 && coreFailed.output.contains("Running the Java analyzer failed"), coreFailed.output);
    }

    private void writeProject() throws IOException {
        // The test's own classpath, minus entries containing "stubs", becomes the build script
        // classpath so the plug-in class can be loaded. Each entry is single-quoted for Groovy.
        final String classpath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !entry.contains("stubs"))
                .map(entry -> "'" + entry + "'")
                .collect(Collectors.joining(", "));
        write(project.resolve("settings.gradle"), "include 'a', 'b'");
        write(project.resolve("build.gradle"), String.format(BUILD_SCRIPT, classpath));
        write(project.resolve("a/src/main/java/A.java"), "class A {}");
        write(project.resolve("b/src/main/java/B.java"), "class B {}");
        write(project.resolve("b/src/main/java/Skip.java"), "class Skip {}");
    }

    private Path settingsFile(final String name) {
        // Resolves a file inside the plug-in's settings folder under the project root.
        return project.resolve(AnalyzerConfig.PVS_JAVA_PROJECT_SETTINGS_FOLDER).resolve(name);
    }

    private static void write(final Path file, final String text) throws IOException {
        // Parent directories are created first, so nested source paths can be written directly.
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject readJson(final Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private Result gradle(final String... arguments) throws IOException, InterruptedException {
        // Each run starts Gradle without a daemon and in quiet mode. The proxy properties route
        // the run's HTTP requests to the local file server.
        final List<String> command = new ArrayList<>(Arrays.asList("gradle", "--no-daemon", "-q",
                "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + fileServer.getLocalPort()));
        command.addAll(Arrays.asList(arguments));
        // Standard error is merged into the output so failure messages can be searched in one
        // string.
        final ProcessBuilder builder = new ProcessBuilder(command).directory(project.toFile()).redirectErrorStream(true);
        // GRADLE_OPTS points user.home at the temporary folder, so downloads and license files
        // land there.
        builder.environment().put("GRADLE_OPTS", "-Duser.home=" + userHome);
        final Process process = builder.start();
        // All output is read before waitFor, so a full pipe cannot block the child process.
        final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Result(process.waitFor(), output);
    }

    /**
     * The exit code and merged console output of one Gradle run.
     */
    private static final class Result {
        final int exitCode;
        final String output;

        Result(final int exitCode, final String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }
}

package com.pelsatec;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.annotations.SerializedName;
import com.pelsatec.exception.PelsaTecInvalidJavaException;
import com.pelsatec.security.SecurityManagerFactory;
import com.pelsatec.util.path.PathResolver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

import picocli.CommandLine.Command;
import picocli.CommandLine.ITypeConverter;
import picocli.CommandLine.Option;

/** Analyzer input arguments. Can be parsed from console/settings.json */
@Command(synopsisHeading="%n",
        customSynopsis = "java -jar pvs-studio.jar [options]%n",
        optionListHeading = "Options:%n",
        separator = " ",
        sortOptions = false,
        footer = "*",
        showDefaultValues = true)
public class AnalyzerConfig extends AbstractConfig {

    /**
     * Displays the full version of the Java core to the console.
     */
    @SerializedName(value = "version")
    @Option(hidden = true, names = {"--version"}, description = "Displays the full version of the Java core to the console.")
    @BooleanFlagDefaultValue(false)
    public Boolean getVersion;

    /**
     * Indicates that the Java core process is started with the arguments
     * --add-opens java.base/jdk.internal.loader=ALL-UNNAMED.
     */
    @NotNull
    @SerializedName(value = "is-java-core-subprocess-with-add-opens-for-native-libs-field-reflective-access")
    @Option(names = {"--isJavaCoreSubprocessWithAddOpensForNativeLibsFieldReflectiveAccess"}, description = "Flag indicating that this is a process restart Java Analyzer core with arguments: --add-opens java.base/jdk.internal.loader=ALL-UNNAMED", hidden = true)
    @BooleanFlagDefaultValue(false)
    public Boolean isJavaCoreSubprocessWithAddOpensForNativeLibsFieldReflectiveAccess;

    /**
     * Outputs analyzer warnings in the RawJson format to stdout of the Java core process.
     */
    @NotNull
    @SerializedName(value = "write-to-stdout")
    @Option(names = {"-w", "--writeToStdout"}, description = "If the flag is true, then outputs analyzer warnings in RawJson format to stdout of the analyzer's Java core process", hidden = true)
    @BooleanFlagDefaultValue(false)
    public Boolean writeToStdout;

    @NotNull
    @SerializedName(value = "verbose")
    @Option(names = {"-v", "--verbose"}, description = "Verbose mode. Helpful for troubleshooting.", hidden = true)
    @BooleanFlagDefaultValue(false)
    public Boolean verbose;

    @NotNull
    @BooleanFlagDefaultValue(false)
    @SerializedName(value = "useOfflineDocumentation")
    public Boolean useOfflineDocumentation;

    /** Set of source files or directories to analyze. */
    @NeedMakeAbsolutePath
    @SerializedName(value = "src")
    @Option(
            names = {"-s", "--src"},
            paramLabel = "DIR|FILE",
            arity = "1..*",
            description = "Set of .java files or directories for analysis.")
    public @NotNull Set<String> sources;

    /**
     * The set of paths to classpath entries (.jar or .class files).
     */
    @NeedMakeAbsolutePath
    @SerializedName(value = "ext")
    @Option(
            names = {"-e", "--ext"},
            paramLabel = "DIR|FILE",
            arity = "1..*",
            description = "Set of classpath entries (.jar or .class files).")
    public @NotNull Set<String> externals;

    /**
     * A file that contains the list of classpath entries.
     */
    @NeedMakeAbsolutePath
    @SerializedName(value = "ext-file")
    @Option(
            names = "--ext-file",
            paramLabel = "FILE",
            description = "File with classpath entries.")
    public @Nullable String externalsFile;

    /**
     * Number of threads for analysis.
     */
    @SerializedName(value = "threads")
    @Option(
            names = {"-j", "--threads"},
            paramLabel = "N",
            description = "Number of analysis threads.")
    public @NotNull Integer threadsNum;

    /**
     * Path to the analyzer report file.
     * */
    @NeedMakeAbsolutePath
    @SerializedName(value = "output-file")
    @Option(
            names = {"-o", "--output-file"},
            paramLabel = "FILE",
            description = "Output file with analyzer report.")
    public @Nullable String outputFile;

    /**
     * <p>Set of supported formats:</p>
     * <dl>
     * <dt><code>json (default)</code></dt><dd>JSON format</dd>
     * <dt><code>text</code>, <code>log</code></dt><dd>Plain text format</dd>
     * <dt><code>html</code></dt><dd>HTML format</dd>
     * <dt><code>fullhtml</code></dt><dd>HTML format (full report)</dd>
     * <dt><code>tasklist</code></dt><dd>Tasklist</dd>
     * <dt><code>xml</code></dt><dd>XML format</dd>
     * <dt><code>errorfile</code></dt><dd>Console format</dd>
     * </dl>
     */
    @SerializedName(value = "output-type")
    @Option(
            names = {"-O", "--output-type"},
            paramLabel = "TYPE",
            description = "Output format (text, log, json, xml, tasklist, html, fullhtml, errorfile).")
    public @NotNull String outputType;

    /**
     * <p>Add Security Related Issue label to the SAST field of a warning.</p>
     */
    @BooleanFlagDefaultValue(false)
    @SerializedName(value = "securityRelatedIssues")
    @Option(
            names = {"--security-related-issues"},
            description = "Add a Security Related Issue label to the SAST field of a warning.")
    public @NotNull Boolean securityRelatedIssues;

    /**
     * when this parameter is used, only modified files will be analyzed
     */
    @BooleanFlagDefaultValue(false)
    @SerializedName(value = "incremental")
    @Option(names = {"-i", "--incremental"}, description = "Analyze only changed files.")
    public @NotNull Boolean incremental;

    public static final String CFG_CMD_ARGUMENT_FULL_NAME = "--cfg";

    /** Path to the JSON configuration file. */
    @ExcludeFromSerialization
    @NeedMakeAbsolutePath
    @Option(
            names = {"-c", "--cfg"},
            paramLabel = "FILE",
            description = "Configuration file.")
    @Nullable public String configFile;

    /**
     * analyzer must print help and exit
     * */
    @ExcludeFromSerialization
    @BooleanFlagDefaultValue(false)
    @Option(
            names = {"-h", "--help"},
            description = "Analyzer command line help.")
    @Nullable public Boolean helpRequired;

    /**
     * Path replacement in the report.
     */
    @NeedMakeAbsolutePath
    @SerializedName(value = "sourcetree-root")
    @Option(
            names = {"--sourcetree-root"},
            paramLabel = "PATH",
            description = "Replace absolute paths in report.")
    public @Nullable String sourceTreeRoot;

    @BooleanFlagDefaultValue(false)
    @SerializedName(value = "force-rebuild")
    @Option(
            names = {"--force-rebuild"},
            description = "Force to perform full model rebuild.")
    public @NotNull Boolean forceRebuild;

    /** Disables caching. */
    @BooleanFlagDefaultValue(false)
    @SerializedName(value = "disable-cache")
    @Option(
            names = {"--disable-cache"},
            description = "Disable caching.")
    public @NotNull Boolean disableCache;

    /**
     * exclude path set from analysis
     * */
    @SerializedName(value = "exclude")
    @Option(names = {"--exclude"},
        paramLabel = "DIR|FILE",
        arity = "1..*",
        description = "Exclude these files or directories from analysis.")
    public @NotNull List<String> exclude;

    /**
     * analyze only files from this set
     * */
    @SerializedName(value = "analyze-only")
    @Option(
            names = {"--analyze-only"},
            paramLabel = "DIR|FILE",
            arity = "1..*",
            description = "Run analysis only on these files or directories.")
    public @NotNull Set<String> analyzeOnly;

    /**
     * Path to a text file containing a list of paths to files and/or directories
     * to analyze, one entry per line.
     */
    @NeedMakeAbsolutePath
    @SerializedName(value = "analyze-only-list")
    @Option(
            names = {"--analyze-only-list"},
            paramLabel = "FILE",
            description = "Path to the text file containing a list of paths to files and/or directories for analysis (each entry must be on a separate line)"
    )
    public @Nullable String analyzeOnlyList;

    /**
     * Return 53 if the report contains any warnings.
     */
    @BooleanFlagDefaultValue(false)
    @SerializedName(value = "fail-on-warnings")
    @Option(names = {"--fail-on-warnings"}, description = "Return 53 if report contains any warnings")
    public @NotNull Boolean failOnWarnings;

    /** warning levels that are enabled */
    @SerializedName(value = "analysis-mode")
    @Option(
            names = {"--analysis-mode"},
            paramLabel = "ga|owasp",
            converter = WarningGroupConverter.class,
            arity = "1..*",
            description = "Enabled warning groups.")
    public @NotNull Set<WarningGroup> analysisMode;

    /**
     * This option disables warning rules.
     */
    @SerializedName(value = "disabled-warnings")
    @Option(
            names = {"--disabled-warnings"},
            paramLabel = "V6XXX",
            arity = "1..*",
            description = "Disable these warnings.")
    public @NotNull Set<String> disabledWarnings;

    /**
     * When enabled this option enables only specified warning codes. All other
     * warnings are disabled.
     */
    @SerializedName(value = "enabled-warnings")
    @Option(
            names = {"--enabled-warnings"},
            paramLabel = "V6XXX",
            arity = "1..*",
            description = "Enable only these warnings.")
    public @NotNull Set<String> enabledWarnings;

    /**
     * Enable a set of warning rules in addition to the analysis mode (enabled
     * unconditionally).
     */
    @SerializedName(value = "additional-warnings")
    @Option(
            names = {"--additional-warnings"},
            paramLabel = "V6XXX",
            arity = "1..*",
            description = "Unconditionally enable these warnings.")
    public @NotNull Set<String> additionalWarnings;

    /**
     * base file containing an analyzer message ignore list
     * */
    @SerializedName(value = "suppress-base")
    @Option(
            names = {"--suppress-base"},
            paramLabel = "FILE",
            description = "Path to a suppress file, containing suppressed analyzer messages, that will not be included in analyzer's report.")
    public @NotNull String suppressBase;

    /**
     * timeout on per-file basis in minutes
     * */
    @SerializedName(value = "timeout")
    @Option(
            names = {"--timeout"},
            paramLabel = "MINUTES",
            description = "Timeout for analyzing a single file.")
    public @NotNull Integer timeout;

    /**
     * Path to the license file.
     */
    @NeedMakeAbsolutePath
    @SerializedName(value = "license-path")
    @Option(
            names = {"--license-path"},
            paramLabel = "FILE",
            description = "Path to the license file.")
    public @Nullable String licensePath;

    /**
     * Value of the --convert option for converting JSON to suppress file
     */
    public static final String CONVERT_TO_SUPPRESS_FILE_COMMAND_LINE_ARGUMENT_VALUE = "toSuppress";

    /**
     * Report conversion mode.
     */
    @SerializedName(value = "convert")
    @Option(names = {"--convert"}, paramLabel = "OP", description = "Report conversion (toFullhtml, toSuppress)")
    public @Nullable String convert;

    /**
     * Path to the report file of the JSON format (<code>*.json</code>) to convert.
     * */
    @SerializedName(value = "src-convert")
    @Option(names = {"--src-convert"}, paramLabel = "FILE", description = "Report file (*.json) to convert")
    public @Nullable String srcConvert;

    /**
     * Destination of the conversion result. For the <code>toFullhtml</code>
     * conversion this is a directory. For the <code>toSuppress</code> conversion
     * this is a file.
     * */
    @SerializedName(value = "dst-convert")
    @Option(
            names = { "--dst-convert" },
            paramLabel = "DIR|FILE",
            description = "Destination of the conversion result\n(file(toSuppress) or dir(toFullhtml))")
    public @Nullable String dstConvert;

    /**
     * Enables the V6078 diagnostic rule that detects potential API compatibility issues
     * between the chosen Java SE versions.
     */
    @BooleanFlagDefaultValue(false)
    @SerializedName(value = "compatibility")
    @Option(names = {"--compatibility"}, description = "Enable the V6078 diagnostic rule, that detects potential API compatibility issues between the chosen Java SE versions.")
    public @NotNull Boolean compatibility;

    /**
     * Source Java SE version for the compatibility analysis.
     */
    @SerializedName(value = "source-java")
    @Option(names = {"--source-java"}, paramLabel = "N", description = "Source Java SE version.")
    public @Nullable Integer sourceJava;

    /**
     * Target Java SE version for the compatibility analysis.
     */
    @SerializedName(value = "target-java")
    @Option(names = {"--target-java"}, paramLabel = "N", description = "Target Java SE version.")
    public @Nullable Integer targetJava;

    /**
     * Packages excluded from the compatibility analysis.
     */
    @SerializedName(value = "exclude-packages")
    @Option(names = {"--exclude-packages"}, paramLabel = "NAME", arity = "1..*", description = "Exclude packages from compatibility analysis.")
    public @NotNull Set<String> excludePackages;

    /**
     * Option to activate the license.
     */
    @BooleanFlagDefaultValue(false)
    @SerializedName(value = "activate-license")
    @Option(
            names = {"--activate-license"},
            description = "License activation")
    public @NotNull Boolean activateLicense;

    /**
     * Serial number of the license.
     */
    @SerializedName(value = "license-key")
    @ExcludeFromSerialization
    @Option(names = {"--license-key"}, paramLabel = "LICENSE_KEY", description = "License key.")
    private @NotNull String licenseKey;

    /** The name or login of the specified license. */
    @SerializedName(value = "userName")
    @ExcludeFromSerialization
    @Option(names = {"--user-name"}, paramLabel = "NAME", description = "User name.")
    private @NotNull String userName;

    // hidden alias of userName
    @SerializedName(value = "username")
    @ExcludeFromSerialization
    @Option(names = {"--username"}, paramLabel = "NAME", description = "User name.", hidden = true)
    private @NotNull String username;

    // hidden alias of licenseKey
    @SerializedName(value = "serial-number")
    @ExcludeFromSerialization
    @Option(names = {"--serial-number"}, paramLabel = "NUMBER", description = "Serial number.", hidden = true)
    private @NotNull String serialNumber;

    /**
     * Standard directories and files, resolved in the static initializer.
     */
    public static String PVS_JAVA_STANDARD_DIRECTORY;
    public static String PVS_STANDARD_DIRECTORY;
    public static String PVS_JAVA_ANALYZER_CORE_DIRECTORY;
    public static String PVS_JAVA_ANALYZER_CORE_EXECUTABLE;
    public static final String PVS_JAVA_GLOBAL_CONFIG_FILE_STANDARD_PATH;
    public static String PVS_LICENSE_FILE;
    public static final String PVS_JAVA_LICENSE_FILE;
    public static final String PVS_JAVA_PROJECT_SETTINGS_FOLDER = ".PVS-Studio";
    public static final String PVS_JAVA_LOGS_DIRECTORY = ".PVS-Studio/logs";
    private static final String PVS_JAVA_LOG_FILENAME = "pvs.log";
    private static final String PVS_JAVA_SPOON_LOG_FILENAME = "spoon.log";
    public static final String SPOON_MODEL_LOCATION = ".PVS-Studio/models";
    public static final String CONFIG_FILENAME = "settings.json";
    public static final String TEMP_ARGS_FOR_JAVA_CORE_FILE_NAME = "temp_cmd_args.json";
    public static final String PVS_JAVA_SUPPRESS_FILENAME = "suppress_base.json";
    public static final String HTTP_SERVER_RELEASE = "http://files.analyzer-vendor.example/java";
    public static final String HTTP_SERVER_RELEASE_CORES = "http://files.analyzer-vendor.example/java/pelsatec-cores";
    public static final String HTTP_SERVER_BETA = "http://files.analyzer-vendor.example/java/beta";
    public static final String HTTP_SERVER_BETA_CORES = "http://files.analyzer-vendor.example/java/beta/pelsatec-cores";
    public static final String HTTP_GLOBAL_VERSION_PVS = "https://analyzer-vendor.example/version.xml";
    private static final String SECURITY_MANAGER_ALLOW_FLAG = "-Djava.security.manager=allow";
    public static final String PVS_JAVA_ANALYZER_JAR_NAME = "pvs-studio.jar";
    public static final String PVS_JAVA_GLOBAL_JSON_FILE_NAME_WITH_EXTENSION = "global.json";
    public static final String PVS_JAVA_LICENSE_FILE_WITH_EXTENSION = "PVS-Studio.lic";
    private static final String PVS_STUDIO_JAVA_FOLDER_NAME = "PVS-Studio-Java";
    public static final String PVS_STUDIO_DOCUMENTATION_PATH_ON_UNIX = "usr/share/docs/pvs-studio";
    public static final String PVS_STUDIO_FOLDER_NAME = "PVS-Studio";
    private static final String PVS_STUDIO_SETTINGS_XML_FILE_NAME_WITH_EXTENSION = "Settings.xml";
    private static final String USER_CONFIG_FOLDER_PATH_ON_LINUX_OR_MACOS = "~/.config";

    static {
        // Ensures that no non-static field has a primitive type,
        // so that #fillNonStaticFieldsFrom can copy every field as an object
        for (Field nonStaticField : getNonStaticFields(AnalyzerConfig.class)) {
            if (nonStaticField.getType().isPrimitive()) {
                throw new PelsaTecException("primitive types should not be used in AnalyzerConfig");
            }
        }


        if (SystemUtils.IS_OS_WINDOWS) {
            String appData = System.getenv("APPDATA");
            appData = appData != null ? appData : System.getProperty("user.dir");
            PVS_JAVA_STANDARD_DIRECTORY = Utils.absolutePath(appData, PVS_STUDIO_JAVA_FOLDER_NAME);
            PVS_STANDARD_DIRECTORY = Utils.absolutePath(appData, PVS_STUDIO_FOLDER_NAME);
            PVS_LICENSE_FILE = Utils.absolutePath(PVS_STANDARD_DIRECTORY, PVS_STUDIO_SETTINGS_XML_FILE_NAME_WITH_EXTENSION);
        } else {
            PVS_JAVA_STANDARD_DIRECTORY = Utils.absolutePath(USER_CONFIG_FOLDER_PATH_ON_LINUX_OR_MACOS, PVS_STUDIO_JAVA_FOLDER_NAME);
            PVS_STANDARD_DIRECTORY = Utils.absolutePath(USER_CONFIG_FOLDER_PATH_ON_LINUX_OR_MACOS, PVS_STUDIO_FOLDER_NAME);
            PVS_LICENSE_FILE = Utils.absolutePath(PVS_STANDARD_DIRECTORY, PVS_JAVA_LICENSE_FILE_WITH_EXTENSION);
        }

        PVS_JAVA_ANALYZER_CORE_DIRECTORY =  Utils.absolutePath(PVS_JAVA_STANDARD_DIRECTORY, BuildInfo.VERSION);
        PVS_JAVA_ANALYZER_CORE_EXECUTABLE = Utils.absolutePath(PVS_JAVA_ANALYZER_CORE_DIRECTORY, PVS_JAVA_ANALYZER_JAR_NAME);
        PVS_JAVA_LICENSE_FILE = Utils.absolutePath(PVS_JAVA_STANDARD_DIRECTORY, PVS_JAVA_LICENSE_FILE_WITH_EXTENSION);
        PVS_JAVA_GLOBAL_CONFIG_FILE_STANDARD_PATH = Utils.absolutePath(PVS_JAVA_STANDARD_DIRECTORY, PVS_JAVA_GLOBAL_JSON_FILE_NAME_WITH_EXTENSION);
    }

    /** {@link WarningGroup} converter */
    private static final class WarningGroupConverter implements ITypeConverter<WarningGroup> {
        @Override
        public WarningGroup convert(String s) {
            try {
                return WarningGroup.valueOf(s.toUpperCase());
            } catch (IllegalArgumentException e) {
                return WarningGroup.UNKNOWN;
            }
        }
    }

    /** The mode in which the analyzer is launched. */
    public enum LaunchMode {
        /** The analyzer is launched from the console */
        CORE,
        /** The analyzer is launched from a gradle plugin */
        GRADLE,
        /** The analyzer is launched from a maven plugin */
        MAVEN,
        /** The analyzer is launched from a idea plugin */
        IDEA,
        /** The analyzer is launched from a vscode plugin */
        VSCODE;

        @Override
        public String toString() {
            return name();
        }
    }

    /** {@link LaunchMode} converter */
    private static final class LaunchModeConverter implements ITypeConverter<LaunchMode> {
        @Override
        public LaunchMode convert(String s) {
            try {
                return LaunchMode.valueOf(s.toUpperCase());
            } catch (IllegalArgumentException e) {
                return LaunchMode.CORE;
            }
        }
    }

    /**
     * Do not skip generated sources.
     */
    @NotNull
    @SerializedName(value = "include-generated")
    @Option(names = {"--include-generated"}, description = "Do not skip generated sources.", hidden = true)
    @BooleanFlagDefaultValue(false)
    public Boolean includeGenerated;

    /**
     * Modules that are skipped during model building and analysis.
     */
    @SerializedName(value = "skip-modules")
    @Option(
            names = {"--skip-modules"},
            paramLabel = "Name",
            arity = "1..*",
            hidden = true,
            description = "Modules that are skipped during model building and analysis.")
    public @NotNull Set<String> skipModules;

    /** The mode in which the analyzer is launched. */
    @SerializedName(value = "launch-mode")
    @Option(names = {"--launch-mode"}, paramLabel = "CORE|GRADLE|MAVEN|IDEA|VSCODE", converter = LaunchModeConverter.class, hidden = true)
    public @NotNull LaunchMode launchMode;

    /**
     * Debug logger output directory. Default: empty.
     * */
    @NeedMakeAbsolutePath
    @SerializedName(value = "debug-log")
    @Option(names = {"--debug-log"}, paramLabel = "FILE", description = "Debug logger output directory.", hidden = true)
    public @Nullable String debugLog;

    /**
     * on/off all warning rules of the analyzer
     * */
    @SerializedName(value = "enable-all-warnings")
    @Option(names = {"--enable-all-warnings"}, hidden = true)
    @BooleanFlagDefaultValue(false)
    public @NotNull Boolean enableAllWarnings;

    /**
     * Debug option enabling the benchmark mode.
     * */
    @SerializedName(value = "benchmark")
    @Option(names = {"--benchmark"}, hidden = true)
    @BooleanFlagDefaultValue(false)
    public @NotNull Boolean benchmark;

    /**
     * Benchmark output path.
     * */
    @NeedMakeAbsolutePath
    @SerializedName(value = "benchmark-path")
    @Option(names = {"--benchmark-path"}, hidden = true)
    public @Nullable String benchmarkPath;

    /**
     * Path of the benchmark to merge.
     * */
    @NeedMakeAbsolutePath
    @SerializedName(value = "merge-benchmark")
    @Option(names = {"--merge-benchmark"}, hidden = true)
    public @Nullable String mergeBenchmarkPath;

    /**
     * <p>This option sets the path to the Java executable file (java.exe or java ).</p>
     * <p>By default, the Java executable file from the JDK installed on the system (PATH
     * system variable) is used to run the Java analyzer core.</p>
     * <p>This argument is NOT USED when running pvs-studio.jar directly from the console.</p>
     */
    @SerializedName(value = "java")
    @Option(
            names = { "--java-path" },
            hidden = true,
            description = "This setting allows you to override the path to the java(.exe) file that will be used "
                    + "to run the Java analyzer core. By default, the java(.exe) file from the JDK installed in the "
                    + "system (the PATH system variable) is used to run the Java analyzer core. "
                    + "This argument is NOT USED when running pvs-studio.jar directly from the console.")
    public @Nullable String javaPath;

    /**
     * Additional JVM options for the analyzer core process.
     * */
    @SerializedName(value = "jvm-arguments")
    @Option(
            names = {"--jvm-arguments"},
            hidden = true,
            arity = "1..*",
            description =
                    "Additional JVM flags with which the analyzer core will be launched. "
                    + "This argument is NOT USED when running pvs-studio.jar directly from the console.")
    public @NotNull List<String> jvmArguments;

    @SerializedName(value = "traceLogFileName")
    @Option(names = { "--traceLogFileName" }, description = "Only file name", paramLabel = "FILE", hidden = true)
    public @NotNull String traceLogFileName;

    @SerializedName(value = "traceSpoonLogFileName")
    @Option(names = { "--traceSpoonLogFileName" }, description = "Only file name", paramLabel = "FILE", hidden = true)
    public @NotNull String traceSpoonLogFileName;

    public static final String CHECK_LICENSE_ARG_FULL_NAME = "--check-license";

    @BooleanFlagDefaultValue(false)
    @SerializedName(value = "check-license")
    @Option(names = { CHECK_LICENSE_ARG_FULL_NAME }, hidden = true)
    public @NotNull Boolean checkLicense;

    /**
     * If not null, we will output sonar qube properties here.
     * */
    @SerializedName(value = "sonarqubedata")
    @Option(
            names = {"--sonarqubedata"},
            hidden = true,
            description = "Output file for SonarQube (*.properties)",
            paramLabel = "FILE")
    public @Nullable String sonarQubeData;

    /**
     * Logger level. Default: OFF.
     * */
    @SerializedName(value = "logging")
    @Option(names = {"--logging"}, paramLabel = "LEVEL", hidden = true, description = "Logging level.")
    public @NotNull String logging;

    /**
     * Project path. Incompatible with -s and -e.
     */
    @NeedMakeAbsolutePath
    @SerializedName(value = "project")
    @Option(
            names = {"-p", "--project"},
            paramLabel = "DIR",
            description = "Project path. Incompatible with -s and -e.",
            hidden = true)
    public @NotNull String projectPath;

    /**
     * <p>This option sets the type of project for analysis.</p>
     * <dl>
     * <dt><code>sources (default)</code></dt>
     * <dt><code>json</code></dt>
     * </dl>
     */
    @SerializedName(value = "type")
    @Option(names = {"-t", "--type"}, paramLabel = "TYPE", hidden = true, description = "Project type (sources, json).")
    public @NotNull String projectType;

    /**
     * Flag added to the Java core JVM arguments when running on JDK 14+.
     * */
    public static final String ADD_OPENS_JDK_FLAG = "--add-opens";

    /**
     * Value of {@link #ADD_OPENS_JDK_FLAG} that opens jdk.internal.loader to unnamed modules in the Java core process.
     */
    public static final String NEED_FOR_JAVA_CORE_ADD_OPENS_MODULE_JDK_FLAG_ARGUMENT = "java.base/jdk.internal.loader=ALL-UNNAMED";

    public AnalyzerConfig() {
    }

    private AnalyzerConfig(final @NotNull AnalyzerConfig other) {
        fillNonStaticFieldsFrom(other);
    }

    @NotNull
    public AnalyzerConfig copy() {
        return new AnalyzerConfig(this);
    }

    protected final void fillNonStaticFieldsFrom(final @NotNull AnalyzerConfig other) {
        try {
            for (final Field nonStaticField : getNonStaticFields(AnalyzerConfig.class)) {
                nonStaticField.set(this, nonStaticField.get(other));
            }
        } catch (IllegalAccessException e) {
            throw new PelsaTecException("couldn't copy AnalyzerConfig", e);
        }
    }

    public static Field[] getNonStaticFields(final @NotNull Class<?> clazz) {
        return Arrays.stream(clazz.getDeclaredFields())
                .filter(f -> !Modifier.isStatic(f.getModifiers()))
                .toArray(Field[]::new);
    }

    @NotNull public static AnalyzerConfig blankConfig() {
        return new AnalyzerConfig();
    }

    @NotNull
    public String getLicenseKey() {
        if (StringUtils.isEmpty(licenseKey)) {
            return serialNumber;
        }

        return licenseKey;
    }

    public void setLicenseKey(final @NotNull String value) {
        licenseKey = value;
        serialNumber = value;
    }

    @NotNull
    public String getUserName() {
        if (StringUtils.isEmpty(userName)) {
            return username;
        }

        return userName;
    }

    public void setUserName(final @NotNull String value) {
        userName = value;
        username = value;
    }

    public static void updateAnalyzerVersion(final String newVersion) {
        PVS_JAVA_ANALYZER_CORE_DIRECTORY = Utils.absolutePath(PVS_JAVA_STANDARD_DIRECTORY, newVersion);
        PVS_JAVA_ANALYZER_CORE_EXECUTABLE = Utils.absolutePath(PVS_JAVA_ANALYZER_CORE_DIRECTORY,
                PVS_JAVA_ANALYZER_JAR_NAME);
    }

    private void createRollingFileAppender(final String loggerName,
                                           final String logFile,
                                           final String rollingAppenderName,
                                           final Level level)
    {
        LoggerContext logCtx = (LoggerContext) LoggerFactory.getILoggerFactory();

        PatternLayoutEncoder logEncoder = new PatternLayoutEncoder();
        logEncoder.setContext(logCtx);
        logEncoder.setPattern("%d{yyyy-MM-dd HH:mm:ss} [%-5p] %c{1}:%L - %m%n");
        logEncoder.start();

        RollingFileAppender<ILoggingEvent> fileAppender = new RollingFileAppender<>();
        fileAppender.setContext(logCtx);
        fileAppender.setName(rollingAppenderName);
        fileAppender.setEncoder(logEncoder);
        fileAppender.setFile(logFile);

        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        triggeringPolicy.setMaxFileSize(FileSize.valueOf("7MB"));
        triggeringPolicy.start();

        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setContext(logCtx);
        rollingPolicy.setParent(fileAppender);
        rollingPolicy.setFileNamePattern(FilenameUtils.removeExtension(logFile) + "_%i.log");
        rollingPolicy.setMaxIndex(10);
        rollingPolicy.start();

        fileAppender.setRollingPolicy(rollingPolicy);
        fileAppender.setTriggeringPolicy(triggeringPolicy);
        fileAppender.start();

        Logger logger = logCtx.getLogger(loggerName);
        logger.setAdditive(false);
        logger.setLevel(level);
        logger.addAppender(fileAppender);
    }

    /** Deletes logs older than a week from {@link #debugLog} and attaches rolling file appenders there. */
    public void configureLogger() {
        if (this.debugLog == null) {
            return;
        }

        File logDirectory = new File(this.debugLog);
        File[] logs = logDirectory.listFiles();

        if (logs != null) {
            Arrays.stream(logs)
                .filter(file -> {
                    try {
                        BasicFileAttributes fileAttributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
                        Period maxAge = Period.ofWeeks(1);
                        Instant minCreationDate = Instant.now().minus(maxAge);

                        return fileAttributes.creationTime().toInstant().isBefore(minCreationDate);
                    } catch (IOException ex) {
                        return false;
                    }
                })
                .forEach(File::delete);
        }

        final String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss-"));

        Level logLevel = Level.toLevel(this.logging, Level.OFF);
        createRollingFileAppender(
                "com.pelsatec",
                new File(this.debugLog, timestamp + this.traceLogFileName).getAbsolutePath(),
                "PVS_APPENDER",
                logLevel);

        createRollingFileAppender(
                "spoon",
                new File(this.debugLog, timestamp + this.traceSpoonLogFileName).getAbsolutePath(),
                "SPOON_APPENDER",
                logLevel);
    }

    /**
     * The method returns the path to the existing license file in a standard location.
     * (on different OS, the standard location of the license file is in different directories)
     * @return path to the license file or null if there is no license file
     */
    @Nullable
    public static String getExistLicenseFileStandardPath() {
        if (new File(AnalyzerConfig.PVS_LICENSE_FILE).exists()) {
            return AnalyzerConfig.PVS_LICENSE_FILE;
        }

        if (new File(AnalyzerConfig.PVS_JAVA_LICENSE_FILE).exists()) {
            return AnalyzerConfig.PVS_JAVA_LICENSE_FILE;
        }

        return null;
    }

    @NotNull
    public AnalyzerConfig normalizeAndReadLicenseFile() throws PelsaTecException, IOException, ParserConfigurationException, SAXException {
        return normalize().readLicenseFileIfUserNameAndLicenseKeyIsEmpty();
    }

    /**
     * Fills empty fields with predefined values (or empty values to avoid NPE).
     * */
    @NotNull
    public AnalyzerConfig normalize() throws PelsaTecException {
        if (this.threadsNum == null) {
            this.threadsNum = Utils.getRecommendedThreadsCount();
        }

        if (this.outputType == null) {
            this.outputType = "json";
        }

        if (this.projectPath == null) {
            this.projectPath = Utils.absolutePath(".");
        }

        if (this.projectType == null) {
            this.projectType = "sources";
        }

        if (this.suppressBase == null || !new File(this.suppressBase).isAbsolute()) {
            // can be absolute or relative (or null)
            final String rel = this.suppressBase == null
                    ? new File(PVS_JAVA_PROJECT_SETTINGS_FOLDER, PVS_JAVA_SUPPRESS_FILENAME).getPath()
                    : new File(this.suppressBase).getPath();

            this.suppressBase = new File(this.projectPath, rel).getPath();
        }

        if (this.logging == null) {
            this.logging = "OFF";
        }

        if (Level.toLevel(this.logging, Level.OFF) != Level.OFF && (
                this.debugLog == null || !this.debugLog.startsWith(this.projectPath))) {
            this.debugLog = Utils.absolutePath(new File(this.projectPath, PVS_JAVA_LOGS_DIRECTORY)).getPath();
        }

        if (this.jvmArguments == null || this.jvmArguments.isEmpty()) {
            this.jvmArguments = new ArrayList<>();
            this.jvmArguments.add("-Xss64m");
        }

        if (this.analysisMode == null) {
            this.analysisMode = new HashSet<>();
        }

        this.analysisMode.remove(WarningGroup.UNKNOWN);
        if (this.analysisMode.isEmpty()) {
            this.analysisMode.add(WarningGroup.GA);
        }

        if (this.launchMode == null) {
            this.launchMode = LaunchMode.CORE;
        }

        if (this.timeout == null) {
            this.timeout = 10;
        }

        if (this.traceLogFileName == null) {
            this.traceLogFileName = PVS_JAVA_LOG_FILENAME;
        }

        if (this.traceSpoonLogFileName == null) {
            this.traceSpoonLogFileName = PVS_JAVA_SPOON_LOG_FILENAME;
        }

        final PathResolver pathResolver = PathResolver.forConfig(this);

        for (final Field nonStaticField : getNonStaticFields(AnalyzerConfig.class)) {
            try {
                final Object argsField = nonStaticField.get(this);

                if (argsField != null) {
                    // if variable has value
                    nonStaticField.set(this, argsField);

                    if (nonStaticField.isAnnotationPresent(AnalyzerConfig.NeedMakeAbsolutePath.class)) {
                        if (nonStaticField.getType() == String.class) {
                            final String argsFieldValue = (String) argsField;

                            if (!argsFieldValue.isEmpty()) {
                                nonStaticField.set(this, pathResolver.resolveAbsolutePath(argsFieldValue));
                            }
                        } else if (nonStaticField.getType() == Set.class && ((ParameterizedType) nonStaticField.
                                getGenericType()).getActualTypeArguments()[0] == String.class) {
                            nonStaticField .set(
                                        this,
                                        ((Set<String>) argsField)
                                            .stream()
                                            .filter(path -> !path.isEmpty())
                                            .map(pathResolver::resolveAbsolutePath)
                                            .collect(Collectors.toSet()));
                        }
                    } else if (nonStaticField.getType() == Set.class && ((ParameterizedType) nonStaticField.
                            getGenericType()).getActualTypeArguments()[0] == String.class) {
                        nonStaticField.set(this, ((Set<String>) argsField)
                                .stream()
                                .map(String::trim)
                                .collect(Collectors.toSet()));
                    } else if (nonStaticField.getType() == List.class && ((ParameterizedType) nonStaticField.
                            getGenericType()).getActualTypeArguments()[0] == String.class) {
                        nonStaticField.set(this, ((List<String>) argsField)
                                .stream()
                                .map(String::trim)
                                .collect(Collectors.toList()));
                    }
                } else {

                    // unset Boolean fields get the value of their BooleanFlagDefaultValue annotation
                    if (nonStaticField.getType() == Boolean.class) {
                        final BooleanFlagDefaultValue annotation =
                                nonStaticField.getAnnotation(BooleanFlagDefaultValue.class);

                        if (annotation != null) {
                            nonStaticField.set(this, annotation.value());
                        }
                    // empty list shouldn't produce null errors
                    } else if (nonStaticField.getType() == List.class) {
                        nonStaticField.set(this, new ArrayList<>());
                    // empty set shouldn't produce null errors
                    } else if (nonStaticField.getType() == Set.class) {
                        nonStaticField.set(this, new HashSet<>());
                    }
                }
            } catch (IllegalAccessException e) {
                throw new PelsaTecException("Invalid type", e);
            }
        }

        if (StringUtils.isEmpty(getUserName())) {
            setUserName("");
        }

        if (StringUtils.isEmpty(getLicenseKey())) {
            setLicenseKey("");
        }

        return this;
    }

    // Reads the user name and license key from the standard license file when both are empty
    @NotNull
    private AnalyzerConfig readLicenseFileIfUserNameAndLicenseKeyIsEmpty() throws IOException, ParserConfigurationException, SAXException {
        if (StringUtils.isEmpty(this.getUserName()) && StringUtils.isEmpty(this.getLicenseKey())) {
            LicenseFileInfo licenseFileInfo = LicenseFileInfo.readFromStandardPath();
            this.setUserName(licenseFileInfo.getUserName());
            this.setLicenseKey(licenseFileInfo.getLicenseKey());
        }
        return this;
    }

    /**
     * Merge Analyzer config from console arguments, json file and global config into single config.
     * Console arguments priority is higher than json's, json's is higher than the global config's.
     * @param argsConfig loaded ONLY from console args.
     * @param jsonConfig read ONLY from json.
     * @param globalConfig global config.
     */
    @NotNull
    public static AnalyzerConfig merge(
            final @NotNull AnalyzerConfig argsConfig,
            final @NotNull AnalyzerConfig jsonConfig,
            final @NotNull AnalyzerConfig globalConfig)
    {
        final AnalyzerConfig result = AnalyzerConfig.blankConfig();

        try {
            for (final Field nonStaticField : getNonStaticFields(AnalyzerConfig.class)) {
                final Object argsField = nonStaticField.get(argsConfig);
                final Object jsonField = nonStaticField.get(jsonConfig);
                final Object globalField = nonStaticField.get(globalConfig);

                final Object resultConfigFieldValue = argsField != null ? argsField
                                                    : jsonField != null ? jsonField
                                                                        : globalField;

                nonStaticField.set(result, resultConfigFieldValue);
            }
        } catch (IllegalAccessException e) {
            throw new PelsaTecException("Failed to merge configurations", e);
        }

        return result;
    }

    /**
     * Get file path for the config that will contain the arguments passed from the console and which will be transmitted to the Java analyzer core.
     */
    @NotNull
    public String getPathForTempArgsConfigJsonFile() {
        return Utils.joinPath(this.projectPath, PVS_JAVA_PROJECT_SETTINGS_FOLDER, TEMP_ARGS_FOR_JAVA_CORE_FILE_NAME);
    }

    /**
     * Build a list of arguments with which to launch a java core process.
     * Also, in the process of calculating the list of arguments,
     * a temporary config file is being created.
     * @return List of arguments with which to launch a java core process.
    */
    @NotNull
    public List<String> getCommandLineForRunJavaCoreWithTempCfgFileCreation() {
        List<String> commandLineForStartJavaCore = new ArrayList<>();

        // On Java 14+ add the --add-opens pair if missing; otherwise remove a previously added pair
        int javaCoreAddOpensModuleCommandLastIndex = this.jvmArguments.lastIndexOf(NEED_FOR_JAVA_CORE_ADD_OPENS_MODULE_JDK_FLAG_ARGUMENT);
        if (JdkRuntimeUtils.isJavaVersionAtLeast(JavaVersion.JAVA_14)) {
            if (javaCoreAddOpensModuleCommandLastIndex == -1) {
                this.jvmArguments.add(ADD_OPENS_JDK_FLAG);
                this.jvmArguments.add(NEED_FOR_JAVA_CORE_ADD_OPENS_MODULE_JDK_FLAG_ARGUMENT);
            }
        } else {
            final int beforeJavaCoreAddOpensModuleCommandArgIndex = javaCoreAddOpensModuleCommandLastIndex - 1;
            if (javaCoreAddOpensModuleCommandLastIndex >= 1 && this.jvmArguments.get(beforeJavaCoreAddOpensModuleCommandArgIndex).equals(ADD_OPENS_JDK_FLAG)) {
                this.jvmArguments.remove(javaCoreAddOpensModuleCommandLastIndex);
                this.jvmArguments.remove(beforeJavaCoreAddOpensModuleCommandArgIndex);
            }
        }

        this.javaPath = Optional.ofNullable(this.javaPath).orElse("java");
        if (validateExecutablePath(this.javaPath)) {
            commandLineForStartJavaCore.add(this.javaPath);
        } else {
            String message = String.format("The specified java path is not an executable: '%s'. %nEnsure the path is correct and that the user has the necessary permissions.", this.javaPath);
            throw new PelsaTecInvalidJavaException(message, this.javaPath);
        }

        commandLineForStartJavaCore.addAll(this.jvmArguments);
        commandLineForStartJavaCore.add(SECURITY_MANAGER_ALLOW_FLAG);

        // [START] Adding JVM Debugger to the core run when debugging the core
        final boolean isDebug = (ManagementFactory.getRuntimeMXBean().getInputArguments().toString().contains("jdwp"));
        if (isDebug) {
            int port;
            if (this.checkLicense) {
                port = 5007;
            } else {
                port = 5006;
            }
            final String agentlibString = String.format("-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=*:%d", port);
            commandLineForStartJavaCore.add(agentlibString);
        }
        // [FINISH] Adding JVM Debugger to the core run when debugging the core

        // The security manager flag is kept only when the target java is newer than 11.
        final JavaVersion processVersion = JavaVersion.get(JdkRuntimeUtils.getJavaVersionForJavaPath(this.javaPath));
        if (processVersion == null || processVersion.atMost(JavaVersion.JAVA_11)) {
            commandLineForStartJavaCore.remove(SECURITY_MANAGER_ALLOW_FLAG);
        }

        // add the current java core sources (pvs-studio.jar) as an argument to run the java core
        commandLineForStartJavaCore.add("-jar");

        commandLineForStartJavaCore.add(getJavaCoreExecutableJar().getAbsolutePath());

        // pass the temp cfg file in directory ".PVS-Studio"
        commandLineForStartJavaCore.add(CFG_CMD_ARGUMENT_FULL_NAME);
        final String pathForTempArgsConfigJsonFile = this.getPathForTempArgsConfigJsonFile();
        commandLineForStartJavaCore.add(pathForTempArgsConfigJsonFile);

        // If temp cmd args json file is exist, recreate it.
        final File tempArgsConfigJsonFile = new File(pathForTempArgsConfigJsonFile);
        if (tempArgsConfigJsonFile.exists()) {
            // the result of delete is ignored; the file is written again by save below
            tempArgsConfigJsonFile.delete();
        }

        commandLineForStartJavaCore.add("--username " + getUserName());
        commandLineForStartJavaCore.add("--license-key " + getLicenseKey());
        try {
            this.save(pathForTempArgsConfigJsonFile);
        } catch (JsonIOException | IOException | ParserConfigurationException | TransformerException | SAXException e) {
            throw new PelsaTecException("An error was encountered while writing file: " + pathForTempArgsConfigJsonFile, e);
        }

        return commandLineForStartJavaCore;
    }

    public void createProjectDirectory() {
        final File directoryPath = new File(this.projectPath, PVS_JAVA_PROJECT_SETTINGS_FOLDER);

        if (!directoryPath.exists()) {
            if (!directoryPath.mkdir()) {
                throw new PelsaTecException("couldn't create " + directoryPath.getAbsolutePath());
            }
        }

        final File logsDir = new File(this.projectPath, PVS_JAVA_LOGS_DIRECTORY);
        if (!logsDir.exists()) {
            if (!logsDir.mkdir()) {
                throw new PelsaTecException("couldn't create " + logsDir.getAbsolutePath());
            }
        }
    }

    public void save(final @NotNull String absolutePath) throws PelsaTecException, JsonIOException, IOException, ParserConfigurationException, TransformerException, SAXException {
        GlobalConfig.fillEmptySettingsInLocalAndGlobalConfig(this);

        final List<String> oldExclude = new ArrayList<>(this.exclude);

        // we need make path in exclude relative.
        this.exclude.replaceAll(path -> Utils.getProjectRelativePath(path, this.projectPath));

        this.createProjectDirectory();

        final AnalyzerConfig out = this.copy();

        try {
            // clear all not-null fields marked with {@link ExcludeFromSerialization} for exclude from serialization..
            for (Field nonStaticField : AnalyzerConfig.getNonStaticFields(AnalyzerConfig.class)) {
                if (nonStaticField.get(out) != null && nonStaticField.isAnnotationPresent(ExcludeFromSerialization.class)) {
                    nonStaticField.set(out, null);
                }
            }

            out.suppressBase = Utils.normalizePath(out.suppressBase).replace(Utils.normalizePath(this.projectPath + "//"), "");

            if (out.debugLog != null) {
                out.debugLog = Utils.normalizePath(out.debugLog).replace(Utils.normalizePath(this.projectPath + "//"), "");
            }

            try (FileWriter writer = new FileWriter(absolutePath)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(out, writer);
            }
        } catch (IllegalAccessException e) {
            throw new PelsaTecException("Unable to save config: " + absolutePath, e);
        }

        this.exclude = oldExclude; // restore the exclude paths as they were before saving
    }

    @NotNull
    public final String getIDEAStandardPath() {
        return Utils.joinPath(this.projectPath, PVS_JAVA_PROJECT_SETTINGS_FOLDER, CONFIG_FILENAME);
    }

    public void saveToIDEAProjectStandardPath() throws PelsaTecException, JsonIOException, IOException, ParserConfigurationException, TransformerException, SAXException {
        this.save(this.getIDEAStandardPath());
    }

    @NotNull
    public String projectFile(final @NotNull String filename) {
        return Utils.absolutePath(this.projectPath, PVS_JAVA_PROJECT_SETTINGS_FOLDER, filename);
    }

    /** Return logs directory + filename.
     * @return absoluteLogsDirectoryPath : absoluteLogsDirectoryPath + File.separator + filename */
    @NotNull
    public String logFile(final @NotNull String filename) {
        return Utils.absolutePath(this.projectPath, PVS_JAVA_LOGS_DIRECTORY, filename);
    }

    /**
     * @param f absolute project file (sources) to check
     * @return true if file should not be analyzed
     */
    public boolean isExcluded(final @NotNull File f) {
        final String absoluteFilePath = Utils.absolutePath(f.getAbsolutePath());
        return this.isExcludedByAnalyzeOnly(absoluteFilePath) || this.isExcludedByExclude(absoluteFilePath, true);
    }

    /**
     * @param path absolute path to check
     * @return true if path is excluded
     */
    private boolean isExcludedByAnalyzeOnly(final @NotNull String path) {
        return !this.analyzeOnly.isEmpty() && this.analyzeOnly.stream()
            .noneMatch(r -> Utils.isRelative(path, r));
    }

    /**
     * @param path path to check
     * @param calcAbsolutePaths if true add project absolute path to exclude patterns
     * @return true if path is excluded
     */
    public boolean isExcludedByExclude(final @NotNull String path, final boolean calcAbsolutePaths) {
        return !this.exclude.isEmpty() && this.exclude
            .stream()
            .anyMatch(r -> Utils.isRelative(path, r, calcAbsolutePaths));
    }

    /**
     * A method to check whether the path to the java executable file (java(.exe)) is valid by trying
     * to execute it.
     *
     * @param javaPath the path to the java executable file (java(.exe))
     * @return {@code true} if the file can be executed; {@code false} if an I/O error occurred
     */
    public boolean validateExecutablePath(@NotNull String javaPath) {
        try {
            Runtime.getRuntime().exec(new String[]{javaPath}).destroy();
        } catch (IOException ignored) {
            return false;
        }
        return true;
    }

    /**
     * @param clazz any loaded class, for example, AnalyzerConfig.class
     */
    @NotNull
    public static File getJavaCoreExecutableJar(final @NotNull Class<?> clazz) throws PelsaTecException {
        try {
            final File javaCoreExecutableJar = new File(URLDecoder.decode(
                    clazz.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8"));

            if (!javaCoreExecutableJar.exists()) {
                throw new PelsaTecException(javaCoreExecutableJar.getAbsolutePath() + " doesn't exist");
            }

            return javaCoreExecutableJar;
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw new PelsaTecException(
                    "Error when calculating the path to the " + PVS_JAVA_ANALYZER_JAR_NAME + " file of the Java analyzer core",
                    unsupportedEncodingException);
        }
    }

    @NotNull
    protected File getJavaCoreExecutableJar() throws PelsaTecException {
        return getJavaCoreExecutableJar(this.getClass());
    }

    /**
     * Creates a security manager for the project directory.
     */
    public SecurityManager getSecurityManager() {
        return SecurityManagerFactory.createSecurityManager(this.projectPath);
    }

    /** Fields marked with this annotation are cleared before the config is written in {@link #save(String)}. */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ExcludeFromSerialization {
    }

    /** Make this String field (or set of strings) absolute in
     * {@link #normalize()}.
     * */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface NeedMakeAbsolutePath {
    }

    /**
     * Value assigned to an unspecified Boolean field in {@link #normalize()}.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface BooleanFlagDefaultValue {
        boolean value();
    }
}

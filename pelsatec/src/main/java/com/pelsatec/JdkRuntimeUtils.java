/*
 * Finds the Java version of the current runtime, or of another java executable, and maps it to a
 * Spoon compliance level capped at 21. The runtime's specification version is read once in the
 * static initializer and kept in JAVA_SPECIFICATION_VERSION, and every query compares against it.
 * getNewComplianceLevel parses that version directly. The deprecated getComplianceLevel uses the
 * IS_JAVA_* prefix flags instead.
 */
package com.pelsatec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class JdkRuntimeUtils {
    public static final int JAVA_CORE_MINIMUM_SUPPORTED_VERSION = 11;

    /**
     * Highest level handed to Spoon; newer runtimes are clamped to this value.
     */
    public static final int SPOON_MAXIMUM_COMPLIANCE_LEVEL = 21;
    private static final JavaVersion JAVA_SPECIFICATION_VERSION;

    static {
        final String javaSpecificationVersion = getJavaSpecificationVersion();
        // If the property is missing or unreadable, the initializer throws, so loading this class
        // fails and every later use of it fails too.
        if (javaSpecificationVersion == null) {
            throw new RuntimeException("Couldn't get the current Java Runtime version");
        }
        JAVA_SPECIFICATION_VERSION = JavaVersion.get(javaSpecificationVersion);
    }

    private static String getJavaSpecificationVersion() {
        try {
            return System.getProperty("java.specification.version");
        } catch (final SecurityException ex) {
            return null;
        }
    }

    public static boolean isJavaVersionAtLeast(JavaVersion requiredVersion) {
        return JAVA_SPECIFICATION_VERSION.atLeast(requiredVersion);
    }

    public static boolean isJavaVersionAtMost(JavaVersion requiredVersion) {
        return JAVA_SPECIFICATION_VERSION.atMost(requiredVersion);
    }

    private static boolean getJavaVersionMatches(String versionPrefix) {
        return isJavaVersionMatch(versionPrefix);
    }

    private static boolean isJavaVersionMatch(String versionPrefix) {
        return JAVA_SPECIFICATION_VERSION != null && JAVA_SPECIFICATION_VERSION.toString().startsWith(versionPrefix);
    }

    /**
     * Runs the executable with -XshowSettings:properties -version, merging stderr into stdout
     * because that listing is printed to stderr. It returns the text after '=' on the first line
     * naming java.specification.version; for example, "    java.specification.version = 17" gives
     * "17".
     */
    public static String getJavaVersionForJavaPath(String javaPath) {
        try {
            final Process getJavaVersionProcess = new ProcessBuilder(javaPath,
                    "-XshowSettings:properties", "-version")
                    .redirectErrorStream(true)
                    .start();

            String line;

            try (BufferedReader in = new BufferedReader(new InputStreamReader(getJavaVersionProcess.getInputStream()))) {
                while ((line = in.readLine()) != null) {
                    if (line.contains("java.specification.version")) {

                        return line.substring(line.indexOf("=") + 1).trim();
                    }
                }
            }

            // Reached only when no line matched; the method then falls back to the current
            // runtime's version, not the target's.
            getJavaVersionProcess.waitFor();
        } catch (IOException | InterruptedException e) {
            // A missing executable, other I/O failure or interrupt is rethrown unchecked.
            throw new RuntimeException(e);
        }

        return JAVA_SPECIFICATION_VERSION.toString();
    }

    public static int getNewComplianceLevel() {
        int newComplianceLevel;

        // Versions above 21 are clamped, so Java 23 gives 21; otherwise the version string is
        // parsed, so "17" gives 17. A non-integer version such as "1.8" fails to parse and raises
        // PelsaTecException.
        if (!isJavaVersionAtMost(JavaVersion.get(String.valueOf(SPOON_MAXIMUM_COMPLIANCE_LEVEL)))) {
            newComplianceLevel = SPOON_MAXIMUM_COMPLIANCE_LEVEL;
        } else {
            try {
                newComplianceLevel = Integer.parseInt(JAVA_SPECIFICATION_VERSION.toString());
            } catch (NumberFormatException e) {
                throw new PelsaTecException("Only Java version 11 or higher is supported", e);
            }
        }

        return newComplianceLevel;
    }

    @Deprecated
    public static int getComplianceLevel() {
        final int complianceLevel;
        // Checks newest first; a runtime matching no flag, such as 22 or 1.8, falls through to the
        // default of 21.
        if (IS_JAVA_21) {
            complianceLevel = 21;
        } else if (IS_JAVA_20) {
            complianceLevel = 20;
        } else if (IS_JAVA_19) {
            complianceLevel = 19;
        } else if (IS_JAVA_18) {
            complianceLevel = 18;
        } else if (IS_JAVA_17) {
            complianceLevel = 17;
        } else if (IS_JAVA_16) {
            complianceLevel = 16;
        } else if (IS_JAVA_15) {
            complianceLevel = 15;
        } else if (IS_JAVA_14) {
            complianceLevel = 14;
        } else if (IS_JAVA_13) {
            complianceLevel = 13;
        } else if (IS_JAVA_12) {
            complianceLevel = 12;
        } else if (IS_JAVA_11) {
            complianceLevel = 11;
        } else {
            //default compliance level for spoon
            complianceLevel = SPOON_MAXIMUM_COMPLIANCE_LEVEL;
        }

        return complianceLevel;
    }

    /**
     * These initializers run after the static block above, in textual order, so the version is
     * already set when the prefixes are tested; if they were placed above that block, every flag
     * would be false.
     */
    private static final boolean IS_JAVA_21 = getJavaVersionMatches("21");
    private static final boolean IS_JAVA_20 = getJavaVersionMatches("20");
    private static final boolean IS_JAVA_19 = getJavaVersionMatches("19");
    private static final boolean IS_JAVA_18 = getJavaVersionMatches("18");
    private static final boolean IS_JAVA_17 = getJavaVersionMatches("17");
    private static final boolean IS_JAVA_16 = getJavaVersionMatches("16");
    private static final boolean IS_JAVA_15 = getJavaVersionMatches("15");
    private static final boolean IS_JAVA_14 = getJavaVersionMatches("14");
    private static final boolean IS_JAVA_13 = getJavaVersionMatches("13");
    private static final boolean IS_JAVA_12 = getJavaVersionMatches("12");
    private static final boolean IS_JAVA_11 = getJavaVersionMatches("11");
}

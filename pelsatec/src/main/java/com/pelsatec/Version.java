/*
 * Keeps the core version and a beta flag as static, process-wide state, starting from the build's
 * own version, and reads the latest released version from the network.
 */
package com.pelsatec;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jetbrains.annotations.NotNull;

/** The analyzer core version that the plug-in runs. */
public final class Version {
    /**
     * isDevelopment compares the current version to this marker exactly.
     */
    static final String DEVELOPMENT_VERSION = "0.0.0";

    @NotNull
    private static String actualVersion = BuildInfo.VERSION;
    private static boolean beta = false;

    private Version() {
    }

    @NotNull
    public static String getActualVersion() {
        return actualVersion;
    }

    /**
     * Static, so a change stays for every later caller until it is set again.
     */
    public static void setActualVersion(final @NotNull String version) {
        actualVersion = version;
    }

    public static boolean isDevelopment() {
        return DEVELOPMENT_VERSION.equals(actualVersion);
    }

    public static boolean isBeta() {
        return beta;
    }

    public static void setBeta(final boolean isBeta) {
        beta = isBeta;
    }

    /**
     * Reads the latest released version from the vendor's version file (the text of its root element).
     * @throws PelsaTecException if the file cannot be read
     */
    @NotNull
    public static String getLatestVersion() throws PelsaTecException {
        // The one-element array lets the lambda pass its result out, since captured locals must be
        // effectively final.
        final String[] latest = new String[1];
        PelsaTecDownloader.tryExecuteAction(proxy -> {
            try {
                final URLConnection connection = new URL(AnalyzerConfig.HTTP_GLOBAL_VERSION_PVS).openConnection(proxy);
                // One-second connect and read timeouts keep a slow server from stalling the
                // caller.
                connection.setConnectTimeout(1000);
                connection.setReadTimeout(1000);
                try (InputStream in = connection.getInputStream()) {
                    latest[0] = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                            .getDocumentElement().getTextContent().trim();
                }
                return true;
            } catch (Exception e) {
                // Every failure, XML parsing included, becomes a PelsaTecException with the cause
                // kept.
                throw new PelsaTecException("Unable to read the latest version: " + e.getMessage(), e);
            }
        });
        return latest[0];
    }
}

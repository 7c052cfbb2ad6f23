/*
 * Picks which analyzer core version to use, downloads its zip archive when that version's
 * directory is missing, unpacks it into the standard directory, and on Unix copies the bundled
 * documentation. initCore drives the flow: coreExists resolves the version and stores it in
 * Version, tryExecuteAction runs downloadCore over several network routes, and installCore unpacks
 * the archive that downloadCore wrote to the same local path. Version's actual version and beta
 * flag are the shared state between steps. The process-wide default Authenticator, the redirect
 * setting and the system-proxy property are changed along the way.
 */
package com.pelsatec;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.mutable.MutableInt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PelsaTecDownloader {
    /**
     * The path depends on Version.getActualVersion(), so it must be read after coreExists has set
     * the version; downloadCore writes here and installCore reads and then deletes the same file.
     */
    private static File getLocalZipFile() {
        return new File(AnalyzerConfig.PVS_JAVA_STANDARD_DIRECTORY, Version.getActualVersion() + ".zip");
    }

    /**
     * The release and beta archives are both named after the actual version and differ only in
     * their remote directory.
     */
    private static String getRemotePathRelease() {
        return String.format("%s/%s.zip", "http://files.vendor.example/java/analyzer-cores", Version.getActualVersion());
    }

    private static String getRemotePathBeta() {
        return String.format("%s/%s.zip", "http://files.vendor.example/java/beta/analyzer-cores", Version.getActualVersion());
    }

    private PelsaTecDownloader() {
    }

    /**
     * Replaces the process-wide default Authenticator, so each call discards the previous one and
     * only the proxy passed last can receive credentials.
     */
    private static void initializeProxyAuthenticator(
            @NotNull String protocol,
            @NotNull Proxy proxy) {
        Authenticator.setDefault(new java.net.Authenticator() {
            @Override
            @Nullable
            public PasswordAuthentication getPasswordAuthentication() {
                String proxyHost = "";
                int proxyPort = -1;

                // Host stays empty and port stays -1 when the proxy address is not a socket
                // address, so the match below does not hit any normal request.
                if (proxy.address() instanceof InetSocketAddress) {
                    proxyHost = ((InetSocketAddress) proxy.address()).getHostName();
                    proxyPort = ((InetSocketAddress) proxy.address()).getPort();
                }

                final String currentHost = getRequestingHost();
                final int currentPort = getRequestingPort();

                // Only answer credential requests coming from this proxy
                if (proxyHost != null && proxyHost.equalsIgnoreCase(currentHost) && proxyPort == currentPort) {
                    // SOCKS credentials come from java.net.socks.username and
                    // java.net.socks.password; any other protocol uses its own pair, for example
                    // https.proxyUser and https.proxyPassword. A null return means no credentials
                    // are supplied.
                    String proxyUser = !protocol.equals("socks") ? System.getProperty(protocol + ".proxyUser") : System.getProperty("java.net.socks.username");
                    String proxyPass = !protocol.equals("socks") ? System.getProperty(protocol + ".proxyPassword") : System.getProperty("java.net.socks.password");

                    if (proxyUser != null && proxyPass != null)
                        return new PasswordAuthentication(proxyUser, proxyPass.toCharArray());
                }
                return null;
            }
        });
    }

    /**
     * Asks the default ProxySelector which proxy to use for the core download site. An exception
     * or an empty list gives NO_PROXY; otherwise the first entry is returned, which may be DIRECT,
     * and the caller checks for that.
     */
    private static Proxy getSystemProxy() {
        List<Proxy> proxies;

        try {
            ProxySelector defaultProxy = ProxySelector.getDefault();
            proxies = defaultProxy.select(new URI("http://files.vendor.example/java/analyzer-cores"));
        } catch (Exception e) {
            return Proxy.NO_PROXY;
        }

        if (proxies == null || proxies.isEmpty()) {
            return Proxy.NO_PROXY;
        }
        return proxies.get(0);
    }

    /**
     * Finds the newest installed release core that shares the build's major.minor prefix, skipping
     * directories that hold a beta marker file. For example, with build 7.20.1 and directories
     * 7.20.3 and 7.20.10, the result is 7.20.10, because isNewer compares the parts as numbers.
     * Returns null if the directory cannot be listed or nothing matches.
     */
    @Nullable
    private static String getHighestLocalCoreReleaseVersion() {
        // Drops the revision part, so 7.20.1 becomes 7.20.
        String majorMinor = BuildInfo.VERSION.substring(0, BuildInfo.VERSION.lastIndexOf('.'));

        File[] files = new File(AnalyzerConfig.PVS_JAVA_STANDARD_DIRECTORY).listFiles();
        if (files == null)
            return null;
        return Stream.of(files)
                .filter(File::isDirectory)
                .filter(f -> f.getName().startsWith(majorMinor))
                .filter(f -> !new File(f, "beta").exists())
                .map(File::getName)
                .max((a, b) -> isNewer(a, b) ? 1 : isNewer(b, a) ? -1 : 0)
                .orElse(null);
    }

    /**
     * Sends a HEAD request for the beta archive of the actual version and returns true only if the
     * answer is 200. A 404 answer gives false, and so does a failure of every route, which
     * tryExecuteAction reports by throwing PelsaTecException.
     */
    private static boolean isCurrentVersionBeta() {
        try {
            MutableInt responseCode = new MutableInt(-1);
            tryExecuteAction((proxy) -> {
                try {
                    // This is a static setting that affects every HttpURLConnection in the
                    // process, and it stays off after this call.
                    HttpURLConnection.setFollowRedirects(false);
                    HttpURLConnection connection = (HttpURLConnection) new URL(getRemotePathBeta()).openConnection(proxy);
                    connection.setReadTimeout(1000);
                    connection.setConnectTimeout(1000);
                    connection.setRequestMethod("HEAD");
                    int code = connection.getResponseCode();
                    // Only 200 and 404 count as a definite answer; any other code returns false,
                    // so tryExecuteAction moves on to the next route.
                    if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NOT_FOUND) {
                        responseCode.setValue(code);
                        return true;
                    }
                } catch (Exception ignored) { }
                return false;
            });
            if (!responseCode.getValue().equals(HttpURLConnection.HTTP_OK)) {
                return false;
            }
        } catch (PelsaTecException e) {
            return false;
        }
        return true;
    }

    /**
     * Resolves the actual version and then reports whether its directory exists. Resolution is
     * skipped if the core directory holds a beta marker, if this is a development build, or if the
     * beta archive exists remotely; in those cases the version already in Version is kept.
     */
    public static boolean coreExists() {
        if (!new File(Utils.absolutePath(AnalyzerConfig.PVS_JAVA_ANALYZER_CORE_DIRECTORY, "beta")).exists() &&
            !Version.isDevelopment() && !isCurrentVersionBeta()) {
            PelsaTecException initLatestVersionEx = null;
            String latestVersion = "";

            // The failure is kept rather than thrown so that an installed local core can still be
            // used when the latest version cannot be fetched.
            try {
                latestVersion = Version.getLatestVersion();
            } catch (PelsaTecException e) {
                initLatestVersionEx = e;
            }
            String highestLocalReleaseCoreVersion = getHighestLocalCoreReleaseVersion();
            // Without the latest version: if there is no local release, the build version is used.
            // If the build is newer than the newest local release, the saved failure is rethrown.
            // Otherwise the newest local release is used.
            if (initLatestVersionEx != null) {
                if (highestLocalReleaseCoreVersion == null) {
                    Version.setActualVersion(BuildInfo.VERSION);
                } else {
                    if (isNewer(BuildInfo.VERSION, highestLocalReleaseCoreVersion)) {
                        throw initLatestVersionEx;
                    }
                    Version.setActualVersion(highestLocalReleaseCoreVersion);
                }
            } else {
                if (latestVersion.isEmpty()) {
                    throw new PelsaTecException("Unknown version! Latest version is empty!");
                }

                // Same major.minor: the latest version is used unless the build is newer. With
                // build 7.20.1, latest 7.20.3 gives 7.20.3, and latest 7.20.0 gives 7.20.1.
                if (latestVersion.substring(0, latestVersion.lastIndexOf('.')).compareTo(BuildInfo.VERSION.substring(0, BuildInfo.VERSION.lastIndexOf('.'))) == 0) {
                    if (!isNewer(BuildInfo.VERSION, latestVersion)) {
                        Version.setActualVersion(latestVersion);
                    } else {
                        Version.setActualVersion(BuildInfo.VERSION);
                    }
                } else {
                    // Different major.minor: the newest local release is used if the build is not
                    // newer than it; otherwise the build version is used.
                    if (highestLocalReleaseCoreVersion != null && !isNewer(BuildInfo.VERSION, highestLocalReleaseCoreVersion)) {
                        Version.setActualVersion(highestLocalReleaseCoreVersion);
                    }else {
                        Version.setActualVersion(BuildInfo.VERSION);
                    }
                }
            }
            // The configuration is updated with the chosen version before the existence check
            // below reads the directory for that version.
            AnalyzerConfig.updateAnalyzerVersion(Version.getActualVersion());
        }
        // The result decides whether initCore downloads and installs a core.
        return new File(AnalyzerConfig.PVS_JAVA_STANDARD_DIRECTORY, Version.getActualVersion()).exists();
    }

    /**
     * Streams the URL into the file in 10 KiB chunks, with 10-second connect and read timeouts. On
     * any failure the partial file is deleted and the exception is rethrown, so installCore never
     * sees a truncated archive.
     */
    private static boolean doDownload(@NotNull URL url,
                                      @NotNull File file,
                                      @NotNull Proxy proxy) throws IOException {
        URLConnection connection = url.openConnection(proxy);
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(10000);

        try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
             InputStream inputStream = connection.getInputStream()) {
            byte[] buffer = new byte[10 * 1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (Exception ex) {
            FileUtils.deleteQuietly(file);
            throw ex;
        }

        return file.exists();
    }

    /**
     * Tries the release archive first and the beta archive only if the release download throws. A
     * beta success sets the beta flag, which installCore later turns into a marker file. If both
     * fail, the release error's message is thrown; a plain false return lets tryExecuteAction try
     * the next route.
     */
    private static boolean downloadCore(@NotNull Proxy proxy) {
        try {
            if (doDownload(new URL(getRemotePathRelease()), getLocalZipFile(), proxy)) {
                return true;
            }
        } catch (final IOException ex1) {
            // Release archive unavailable: fall back to the beta channel
            try {
                if (doDownload(new URL(getRemotePathBeta()), getLocalZipFile(), proxy)) {
                    Version.setBeta(true);
                    return true;
                }
            }
            catch (final IOException ignored) { }
            throw new PelsaTecException(ex1.getMessage());
        }
        return false;
    }

    /**
     * Applies the action directly, then through each proxy taken from system properties, then
     * through the operating-system proxy, and returns at the first true result. Each exception
     * adds a line to the final message. A false result adds nothing. If no route succeeds, all the
     * lines are thrown together. The standard directory is created first because downloads write
     * into it.
     */
    static void tryExecuteAction(Function<Proxy, Boolean> executor) {
        if (!new File(AnalyzerConfig.PVS_JAVA_STANDARD_DIRECTORY).exists() &&
            !(new File(AnalyzerConfig.PVS_JAVA_STANDARD_DIRECTORY).mkdirs())) {
            throw new PelsaTecException("Unable to create directory: " + AnalyzerConfig.PVS_JAVA_STANDARD_DIRECTORY);
        }

        StringBuilder messageException = new StringBuilder("Unable to download PVS-Studio Java analyzer core.");

        try {
            if (executor.apply(Proxy.NO_PROXY)) {
                return;
            }
        } catch (Exception ex) {
            messageException.append("\nDirect download failed: ").append(ex.getMessage());
            // Each appended failure line is made to end with a period.
            if (!messageException.toString().endsWith("."))
                messageException.append('.');
        }

        // Collect proxies configured through system properties
        String[] protocols = {"http", "https", "ftp"};
        // A HashMap is used, so the order in which these proxies are tried is not defined.
        Map<String, String> proxyAddresses = new HashMap<>();

        for (String protocol : protocols) {
            String host = System.getProperty(protocol + ".proxyHost");
            String port = System.getProperty(protocol + ".proxyPort");
            if (host != null && port != null) {
                proxyAddresses.put(protocol, String.format("%s:%s", host, port));
            }
        }

        if (System.getProperty("socksProxyHost") != null && System.getProperty("socksProxyPort") != null) {
            proxyAddresses.put("socks", String.format("%s:%s", System.getProperty("socksProxyHost"), System.getProperty("socksProxyPort")));
        }

        Map<String, Proxy> availableProxies = new HashMap<>();
        for (Map.Entry<String, String> entry : proxyAddresses.entrySet()) {
            // A value that does not split into exactly two parts, such as an IPv6 host, is
            // skipped. A port that is not a number makes parseInt throw out of this method.
            String[] hostport = entry.getValue().split(":");
            if (hostport.length != 2) {
                continue;
            }

            // Every key except socks, including https and ftp, becomes an HTTP-type proxy.
            availableProxies.put(entry.getKey(), new Proxy(!entry.getKey().equals("socks") ? Proxy.Type.HTTP : Proxy.Type.SOCKS,
                    new InetSocketAddress(hostport[0], Integer.parseInt(hostport[1]))));
        }

        for (Map.Entry<String, Proxy> entry : availableProxies.entrySet()) {
            try {
                // The authenticator is installed before each attempt so that credentials match the
                // proxy being tried.
                initializeProxyAuthenticator(entry.getKey(), entry.getValue());
                if (executor.apply(entry.getValue())) {
                    return;
                }
            } catch (Exception ex) {
                messageException.append("\nDownload through ");
                // The cast holds because every proxy here was built from an InetSocketAddress.
                InetSocketAddress address = (InetSocketAddress) entry.getValue().address();
                messageException.append(String.format("%s @ %s:%s", entry.getKey().toUpperCase(), address.getHostName(), address.getPort()));
                messageException.append(" failed: ").append(ex.getMessage());
                if (!messageException.toString().endsWith("."))
                    messageException.append('.');
            }
        }

        // Last resort: the proxy configured in the operating system
        System.setProperty("java.net.useSystemProxies", "true");
        // getSystemProxy sees the operating-system proxy only because the property has just been
        // switched on.
        Proxy proxy = getSystemProxy();
        // A DIRECT entry means the system has no proxy set for the site, so this route is skipped.
        if (proxy != Proxy.NO_PROXY && proxy.type() != Proxy.Type.DIRECT) {
            try {
                // Any type other than HTTP takes its credentials from the SOCKS properties.
                initializeProxyAuthenticator(proxy.type() == Proxy.Type.HTTP ? "http" : "socks", proxy);
                if (executor.apply(proxy)) {
                    return;
                }
            } catch (Exception ex) {
                messageException.append("\nDownload through ").append(proxy);
                messageException.append(" failed: ").append(ex.getMessage());
            }
        }
        System.setProperty("java.net.useSystemProxies", "false");

        messageException.append("\nIf you use proxy, you should specify proxy credentials (user and password, " +
                "for example, -Dhttp.proxyUser, -Dhttp.proxyPassword) " +
                "to enable the analyzer to download and update its core.");
        throw new PelsaTecException(messageException.toString());
    }

    /**
     * True only when both strings have exactly three dot-separated integer parts and version1 is
     * strictly greater, comparing major, then minor, then revision. For example, 7.10.0 against
     * 7.9.5 gives true by number, even though it would sort lower as a string. Any other shape
     * gives false, and a part that is not a number makes parseInt throw.
     */
    private static boolean isNewer(String version1, String version2) {
        if (version1.equals(version2)) {
            return false;
        }

        String[] split1 = version1.split("\\.");
        String[] split2 = version2.split("\\.");
        if (split1.length == 3 && split2.length == 3) {
            int major1 = Integer.parseInt(split1[0]);
            int minor1 = Integer.parseInt(split1[1]);
            int revision1 = Integer.parseInt(split1[2]);
            int major2 = Integer.parseInt(split2[0]);
            int minor2 = Integer.parseInt(split2[1]);
            int revision2 = Integer.parseInt(split2[2]);

            if (major1 > major2) {
                return true;
            } else if (major1 == major2) {
                if (minor1 > minor2) {
                    return true;
                } else if (minor1 == minor2) {
                    return revision1 > revision2;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Deletes every core directory older than the actual version, except the development one.
     * Names that isNewer cannot compare are kept. A failed delete stops the loop with
     * PelsaTecException.
     */
    private static void deleteOldCores() {
        File[] dirs = new File(AnalyzerConfig.PVS_JAVA_STANDARD_DIRECTORY).listFiles(File::isDirectory);
        if (dirs != null) {
            for (File d : dirs) {
                if (!d.getName().equals(Version.DEVELOPMENT_VERSION) && isNewer(Version.getActualVersion(), d.getName())) {
                    try {
                        FileUtils.deleteDirectory(d);
                    } catch (IOException e) {
                        throw new PelsaTecException("Unable to remove old installation: " + d.getName(), e);
                    }
                }
            }
        }
    }

    /**
     * Unpacks each entry under the standard directory. Any entry that Utils.isRelative does not
     * place inside that directory aborts the whole unpack. The archive is deleted only after a
     * successful unpack; then the beta marker is written and older cores are removed.
     */
    private static void installCore() {
        try (ZipFile zipFile = new ZipFile(getLocalZipFile())) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File entryDestination = new File(AnalyzerConfig.PVS_JAVA_STANDARD_DIRECTORY, entry.getName());
                if (!Utils.isRelative(entryDestination.getPath(), AnalyzerConfig.PVS_JAVA_STANDARD_DIRECTORY)) {
                    throw new IOException("Entry is outside of the target directory: " + entry.getName());
                }

                if (entry.isDirectory()) {
                    entryDestination.mkdirs();
                } else {
                    // Parent directories are created here because a file entry may come before its
                    // directory entry.
                    entryDestination.getParentFile().mkdirs();
                    InputStream in = zipFile.getInputStream(entry);
                    try (OutputStream out = new FileOutputStream(entryDestination)) {
                        IOUtils.copy(in, out);
                    } finally {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new PelsaTecException("Unable to unzip PVS-Studio Core.", e);
        }
        FileUtils.deleteQuietly(getLocalZipFile());
        // coreExists checks this marker file and skips version selection on later runs; a failure
        // to create it is ignored.
        if (Version.isBeta()) {
            try {
                new File(Utils.absolutePath(AnalyzerConfig.PVS_JAVA_ANALYZER_CORE_DIRECTORY, "beta")).createNewFile();
            } catch (IOException e) {
            }
        }
        deleteOldCores();
    }

    /**
     * Copies the core's Documentation directory into the user's home documentation path, replacing
     * what is there. If the core has no documentation, nothing happens. If the old copy cannot be
     * deleted, it is left as is. A copy failure only prints a message.
     */
    private static void unpackDocumentation() {
        File newDocumentationDirectory = new File(Utils.absolutePath(AnalyzerConfig.PVS_JAVA_ANALYZER_CORE_DIRECTORY, "Documentation"));
        if (!newDocumentationDirectory.exists()) return;

        File documentationDirectory = new File(Utils.absolutePath(System.getProperty("user.home"),
                AnalyzerConfig.PVS_STUDIO_DOCUMENTATION_PATH_ON_UNIX), "Documentation");
        // An existing directory is deleted first so that no stale files remain; copyDirectory then
        // recreates it.
        if (!documentationDirectory.exists()) {
            documentationDirectory.mkdirs();
        } else {
            try {
                FileUtils.deleteDirectory(documentationDirectory);
            } catch (IOException e) {
                return;
            }
        }

        try {
            FileUtils.copyDirectory(newDocumentationDirectory, documentationDirectory);
        } catch (IOException e) {
            System.out.println("Unable to save documentation");
        }
    }

    /**
     * The version in the messages has already been resolved by coreExists. Documentation is
     * unpacked on Unix whether or not a download took place.
     */
    public static void initCore() {
        if (!coreExists()) {
            System.out.printf("Downloading PVS-Studio Core v%s...%n", Version.getActualVersion());
            tryExecuteAction(PelsaTecDownloader::downloadCore);
            System.out.printf("Unzipping PVS-Studio Core v%s...%n", Version.getActualVersion());
            installCore();
        }

        if (PvsOSUtils.isUnix()) {
            unpackDocumentation();
        }
    }
}

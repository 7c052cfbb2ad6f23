/*
 * Reports a valid, non-free license to a registration endpoint once per key. It skips the request
 * when a hash of the key recorded in a file under the standard directory matches. Otherwise it
 * gathers the OS name, an OS release or distribution label, the product version and the host name,
 * POSTs them as form data, and records the hash only after an HTTP 200. Every exception in
 * sendLicenseRegistration is swallowed, so registration never fails the caller.
 */
package com.pelsatec;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

public final class LicenseRegistration {

    private LicenseRegistration() {

    }
    /**
     * Only an os.version of exactly three numeric parts is used. Major 10 maps to a release name
     * by minor index, so "10.14.6" gives names[14] = "Mojave". Other such versions, like "11.2.3",
     * or "10.15.7" whose index 15 is past the table, return the raw string; anything else returns
     * empty.
     */
    private static Optional<String> getMacOsName() {
        final String osVersion = System.getProperty("os.version");
        if (osVersion != null) {
            final String[] ver = osVersion.split("\\.");
            if (ver.length == 3 && Arrays.stream(ver).allMatch(StringUtils::isNumeric)) {
                final String[] names = new String[]{
                        "Cheetah",
                        "Puma",
                        "Jaguar",
                        "Panther",
                        "Tiger",
                        "Leopard",
                        "Snow Leopard",
                        "Lion",
                        "Mountain Lion",
                        "Mavericks",
                        "Yosemite",
                        "El Capitan",
                        "Sierra",
                        "High Sierra",
                        "Mojave"
                };

                if (Integer.parseInt(ver[0]) == 10 && Integer.parseInt(ver[1]) < names.length) {
                    return Optional.of(names[Integer.parseInt(ver[1])]);
                }
                return Optional.of(osVersion);
            }
        }
        
        return Optional.empty();
    }

    private static Optional<String> getLinuxDistributionName(final String line) {
        final List<String> knownDistributions = Arrays.asList(
                "Debian",
                "Ubuntu",
                "Mint",
                "openSUSE",
                "Fedora",
                "CentOS",
                "Red Hat",
                "Gentoo",
                "Arch Linux",
                "Mandriva",
                "SteamOS",
                "Manjaro",
                "Elementary",
                "FreeBSD",
                "OpenBSD",
                "Slackware"
        );

        // Returns the first listed name found as a substring of the line, in list order and
        // case-sensitive; for example, "Linux Mint 21" gives "Mint".
        return knownDistributions.stream().filter(line::contains).findFirst();
    }

    private static Optional<String> getLinuxDistributionName(final String fileName, final String pattern) {
        try (final BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(fileName)));
        ) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Only pattern=value lines count, and the value, quotes included, is matched
                // against known names; for example, NAME="Ubuntu" gives "Ubuntu".
                if (line.startsWith(pattern + '=')) {
                    final Optional<String> res = getLinuxDistributionName(line.substring(pattern.length() + 1));
                    if (res.isPresent()) {
                        return res;
                    }
                }
            }
        } catch (final IOException e) {
            return Optional.empty();
        }

        return Optional.empty();
    }

    private static Optional<String> getLinuxDistributionName(final List<String> cmd) {
        Process process = null;

        try {
            process = new ProcessBuilder(cmd).start();
            try (final BufferedReader br = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));) {

                final String firstLine;
                // Only the first output line is inspected.
                if ((firstLine = br.readLine()) != null){
                    final Optional<String> res = getLinuxDistributionName(firstLine);
                    if (res.isPresent()) {
                        return res;
                    }
                }
            }
        } catch (final IOException ignored) {

        } finally {
            // Once the process has started, it is destroyed and awaited even after a match or an
            // I/O error, so no child process is left running.
            if (process != null) {
                try {
                    process.destroy();
                    process.waitFor();
                } catch (final Exception ignored) {

                }
            }
        }

        return Optional.empty();
    }

    private static Optional<String> getLinuxDistributionName() {
        Optional<String> res;

        // /etc/os-release is tried first; lsb_release runs only when that file is unreadable or
        // names no known distribution.
        if ((res = getLinuxDistributionName("/etc/os-release", "NAME")).isPresent()) {
            return res;
        }

        if ((res = getLinuxDistributionName(Arrays.asList("lsb_release", "-ds"))).isPresent()) {
            return res;
        }

        return Optional.empty();
    }

    /**
     * Hash over the key that ignores spaces and tabs, so "a b" and "ab" hash alike. Each step
     * notes whether bit 31 is set, shifts left by one, XORs in the character, and XORs in 1 if bit
     * 31 was set. Higher bits are kept. Example: "ab" gives 0<<1^97 = 97, then 194^98 = 160.
     */
    private static long GetHashCodePVS(final String input) {

        long sum = 0;
        for (final char ch: input.toCharArray()) {
            if (ch == ' ' || ch == '\t')
                continue;

            final boolean hiBit = (sum & Integer.toUnsignedLong(Integer.MIN_VALUE)) != 0;

            sum = sum << 1;

            sum ^= (long)ch;

            if (hiBit)
                sum ^= Integer.toUnsignedLong(1);
        }

        return sum;
    }

    public static void sendLicenseRegistration(final @NotNull String name, final @NotNull String key, final @NotNull License license) {
        try {
            // Invalid and free licenses are never registered.
            if (!license.valid || license.isFreeLicense(name, key))
                return;

            // If the standard directory is missing and cannot be created, registration is skipped
            // without notice.
            if (!new File(AnalyzerConfig.PVS_JAVA_STANDARD_DIRECTORY).exists())
                if (!new File(AnalyzerConfig.PVS_JAVA_STANDARD_DIRECTORY).mkdirs())
                    return;

            // file keeping the hash of the last successfully registered key
            final String hashFileName = Utils.absolutePath(AnalyzerConfig.PVS_JAVA_STANDARD_DIRECTORY, "30d59484437b42b");
            // The stored value is the key hash plus 2^32; for key "ab" it is 4294967456.
            final long newHash = 0x100000000L + GetHashCodePVS(key);

            if (new File(hashFileName).exists()) {
                final Optional<String> line = Files.lines(Paths.get(hashFileName)).findFirst();
                if (line.isPresent()) {
                    // A first line that is not an integer counts as 0, and 0 never matches, so the
                    // key is registered again.
                    final long oldHash = line.get().matches("-?\\d+") ? Long.parseLong(line.get()) : 0;
                    if (oldHash != 0 && newHash == oldHash)
                        return;
                }
            }

            HttpURLConnection connection = null;
            try {
                final String osName;
                final String osVersion;

                // Windows sends its full os.name as the version. macOS sends the release name and
                // Linux the distribution, each falling back to "Other". Any other OS sends its raw
                // os.name and os.version.
                if (SystemUtils.IS_OS_WINDOWS) {
                    osName = "Windows";
                    osVersion = System.getProperty("os.name");
                } else if (SystemUtils.IS_OS_MAC) {
                    osName = "macOS";
                    osVersion = getMacOsName().orElse("Other");
                } else if (SystemUtils.IS_OS_LINUX) {
                    osName = "Linux";
                    osVersion = getLinuxDistributionName().orElse("Other");
                } else {
                    osName = System.getProperty("os.name");
                    osVersion = System.getProperty("os.version");
                }

                final String pcName = InetAddress.getLocalHost().getHostName();
                // Drops the last dot-separated numeric part, so "1.2.3" becomes "1.2".
                final String pvsVersion = Version.getActualVersion().replaceAll("\\.\\d+$", "");

                // Values are inserted as they are, and only spaces are then replaced by %20.
                final String data = String.format("key=%1$s&type=%2$s&os=%3$s&version=%4$s&language=Java&pvsversion=%5$s&pcname=%6$s",
                        key,
                        license.type,
                        osName,
                        osVersion,
                        pvsVersion,
                        pcName
                ).replace(" ", "%20");

                connection = (HttpURLConnection) new URL("https://registration.example/").openConnection();

                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("charset", "UTF-8");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Connecting is given 10 seconds before it fails.
                connection.setConnectTimeout(10000);

                try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream())) {
                    outputStreamWriter.write(data);
                }

                // The hash is written only on HTTP 200, so any other response or an exception
                // leaves the old record, and the next call tries again.
                if (connection.getResponseCode() == 200) {
                    try (BufferedWriter writer = new BufferedWriter(new FileWriter(hashFileName))) {
                        writer.write(String.valueOf(newHash));
                    }
                }

            } finally {
                // Disconnect runs whether the request succeeded or threw.
                if (connection != null)
                    connection.disconnect();
            }
        } catch (final Exception ignored) {

        }
    }
}

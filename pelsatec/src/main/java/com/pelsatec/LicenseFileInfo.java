package com.pelsatec;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The user name and license key kept in a license file: a text file with the name on its first line and the key
 * on its second, or, for an {@code .xml} settings file, its {@code UserName} and {@code SerialNumber} elements.
 */
public final class LicenseFileInfo {
    private static final String XML_EXTENSION = ".xml";

    @NotNull
    private final String userName;
    @NotNull
    private final String licenseKey;

    public LicenseFileInfo(final @NotNull String userName, final @NotNull String licenseKey) {
        this.userName = userName;
        this.licenseKey = licenseKey;
    }

    /** @return the credentials of the license file in the standard location, empty ones if there is none */
    @NotNull
    public static LicenseFileInfo readFromStandardPath() throws IOException, ParserConfigurationException, SAXException {
        final String path = AnalyzerConfig.getExistLicenseFileStandardPath();
        return path == null ? new LicenseFileInfo("", "") : read(new File(path));
    }

    @NotNull
    private static LicenseFileInfo read(final @NotNull File file) throws IOException, ParserConfigurationException, SAXException {
        if (file.getName().toLowerCase().endsWith(XML_EXTENSION)) {
            final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            return new LicenseFileInfo(elementText(document, "UserName"), elementText(document, "SerialNumber"));
        }
        final List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        return new LicenseFileInfo(line(lines, 0), line(lines, 1));
    }

    /** Writes the credentials as a text license file. */
    public void save(final @NotNull File file) throws IOException {
        Utils.createDirectoriesToFile(file);
        Files.write(file.toPath(), Arrays.asList(userName, licenseKey), StandardCharsets.UTF_8);
    }

    @NotNull
    private static String elementText(final @NotNull Document document, final @NotNull String tag) {
        final NodeList nodes = document.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    @NotNull
    private static String line(final @NotNull List<String> lines, final int index) {
        return lines.size() > index ? lines.get(index).trim() : "";
    }

    @NotNull
    public String getUserName() {
        return userName;
    }

    @NotNull
    public String getLicenseKey() {
        return licenseKey;
    }
}

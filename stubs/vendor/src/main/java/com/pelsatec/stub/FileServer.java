/*
 * STAND-IN for the vendor's file server, reached as an HTTP proxy on 127.0.0.1 (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT). A GET or HEAD of a release core ".../VERSION.zip" answers a zip holding the given
 * analyzer core stand-in jar as "VERSION/<core jar name>", as PelsaTecDownloader unpacks it; the beta channel
 * and every other path answer 404; HTTPS tunnels (CONNECT) and other methods are refused.
 * Usage: FileServer PORT CORE_JAR
 */
package com.pelsatec.stub;

import com.pelsatec.AnalyzerConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileServer {
    private FileServer() {
    }

    public static void main(final String[] args) throws IOException {
        final ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("File server stand-in on 127.0.0.1:" + server.getLocalPort());
        serve(server, new File(args[1]));
    }

    /** Answers requests until the server socket is closed. */
    public static void serve(final ServerSocket server, final File coreJar) {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                answer(socket, coreJar);
            } catch (IOException | RuntimeException e) {
                if (!server.isClosed()) {
                    System.out.println("File server stand-in: " + e);
                }
            }
        }
    }

    private static void answer(final Socket socket, final File coreJar) throws IOException {
        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        final String[] requestLine = String.valueOf(in.readLine()).split(" ");
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            // headers are not needed
        }
        final OutputStream out = socket.getOutputStream();
        final String method = requestLine[0];
        if (requestLine.length < 2 || !(method.equals("GET") || method.equals("HEAD"))) {
            respond(out, "403 Forbidden", new byte[0], false);
            return;
        }
        final String path = String.valueOf(URI.create(requestLine[1]).getPath());
        final String fileName = path.substring(path.lastIndexOf('/') + 1);
        if (path.contains("/beta/") || !fileName.endsWith(".zip")) {
            respond(out, "404 Not Found", new byte[0], false);
            return;
        }
        final String version = fileName.substring(0, fileName.length() - ".zip".length());
        final ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream zipOut = new ZipOutputStream(zip)) {
            zipOut.putNextEntry(new ZipEntry(version + "/"));
            zipOut.putNextEntry(new ZipEntry(version + "/" + AnalyzerConfig.PVS_JAVA_ANALYZER_JAR_NAME));
            zipOut.write(Files.readAllBytes(coreJar.toPath()));
        }
        respond(out, "200 OK", zip.toByteArray(), method.equals("GET"));
    }

    private static void respond(final OutputStream out, final String status, final byte[] body, final boolean withBody) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/zip\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        if (withBody) {
            out.write(body);
        }
        out.flush();
    }
}

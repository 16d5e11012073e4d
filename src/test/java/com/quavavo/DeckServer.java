/*
 * Test helper that runs a Python deck server as a child process on a port picked once per JVM, and
 * publishes that port through the headsup.server system property. start launches the process at
 * most once while it is alive, waits for its first output line and registers a shutdown hook; stop
 * destroys it. ask sends one request and parses the reply body as JSON.
 */
package com.quavavo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Starts stubs/server/deck_server.py on a free port, which the server setting then names. */
public class DeckServer {
    /**
     * Binding port 0 lets the system pick a free port; the socket closes before the server binds
     * it. Static initializers run in textual order, so the property below already sees this value.
     */
    public static final int PORT = freePort();
    private static Process process;

    static {
        System.setProperty("headsup.server", "http://127.0.0.1:" + PORT);
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Synchronized with stop, so concurrent callers launch only one process.
     */
    public static synchronized void start() throws Exception {
        if (process != null && process.isAlive()) {
            return;
        }
        process = new ProcessBuilder("python3", new File("stubs/server/deck_server.py").getAbsolutePath(),
                "--port", String.valueOf(PORT)).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // readLine blocks until the server prints its first line; null means the process ended
        // without output.
        String line = out.readLine();
        if (line == null || !line.startsWith("deck server on")) {
            throw new IllegalStateException("deck server did not start: " + line);
        }
        // Each successful start adds another hook; stop does nothing once process is null, so
        // extra hooks are harmless.
        Runtime.getRuntime().addShutdownHook(new Thread(DeckServer::stop));
    }

    /** The consent backend's answer to a GET or an empty POST, with the device id in the uid header. */
    public static JSONObject ask(String method, String path, String uid) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("uid", uid);
            // An empty POST still opens and closes the output stream, so a zero-byte body is sent.
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.getOutputStream().close();
            }
            // For an HTTP error status getInputStream throws, which ends up as the
            // IllegalStateException below.
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}

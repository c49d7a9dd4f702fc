package com.brirovio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.location.AppHelper;
import app.location.PreferencesHelper;

/**
 * Starts the server stand-in (stubs/server) for the tests that need it, once per test run, and
 * stops it when the run ends; calls it as the client app and the mail service would; and runs the
 * main looper until the app's answers have arrived.
 */
public final class TestServer {

    public static final String BASE_URL = "http://watchpost.example/webservices/";

    private static Process process;

    private TestServer() {
    }

    public static synchronized void start() throws Exception {
        if (answers()) {
            return;
        }
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        new File("target").mkdirs();
        process = new ProcessBuilder(java, "stubs/server/Server.java")
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/server.log")))
                .start();
        Process started = process;
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (!answers()) {
            if (!started.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("The server stand-in did not start; see target/server.log");
            }
            Thread.sleep(100);
        }
    }

    /** Stops the server stand-in, so that a test may answer in its place. */
    public static synchronized void stop() throws Exception {
        ProcessHandle.allProcesses()
                .filter(p -> p.info().commandLine().orElse("").contains("stubs/server/Server.java"))
                .forEach(ProcessHandle::destroy);
        long end = System.currentTimeMillis() + 10000;
        while (listens(80) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        process = null;
    }

    private static boolean answers() {
        return listens(80) && listens(443);
    }

    private static boolean listens(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Calls the server like any client: name/value pairs as a form. */
    public static JSONObject call(String path, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        return post(path, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject post(String path, String type, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Calls the server with the name/value pairs and one file, as a multipart form. */
    public static JSONObject upload(String path, String fileField, byte[] file, String... nameValues) throws Exception {
        String boundary = "----" + UUID.randomUUID();
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < nameValues.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nameValues[i] + "\"\r\n\r\n"
                    + nameValues[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
                + "\"; filename=\"picture.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(file);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return post(path, "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    /** The bytes at a URL the server gave, such as an uploaded picture. */
    public static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A guard signed up with the server; returns its id. */
    public static String signUp(String email, String password) throws Exception {
        return call("guards/add", "fname", "Sam", "lname", "Dlamini", "email", email, "password", password)
                .getString("guard_id");
    }

    /** The guard goes on duty at the device's position, as the switch and LatLongService leave it. */
    public static void onDuty(String guardId) throws Exception {
        call("guards/update_available", "guard_id", guardId, "is_available", "1");
        call("guards/update_location", "guard_id", guardId,
                "latitude", String.valueOf(Host.LATITUDE), "longitude", String.valueOf(Host.LONGITUDE));
    }

    /** A new guard on duty and logged in on this device, as LoginActivity leaves it; returns its id. */
    public static String guardOnDuty() throws Exception {
        String guardId = signUp(newEmail(), "secret1");
        onDuty(guardId);
        PreferencesHelper.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppHelper.GUARD_ID, guardId).apply();
        return guardId;
    }

    /** The client app's call: a panic of the given type at lat,lng, offered to every guard on duty. */
    public static JSONObject raisePanic(String clientId, String type, double latitude, double longitude) throws Exception {
        return call("clients/raisePanic", "client_id", clientId, "panic_type", type,
                "c_latlng", latitude + "," + longitude, "panic_address", "12 Main Road");
    }

    /** The guard's pending and accepted alerts as the server lists them. */
    public static JSONObject alerts(String guardId) throws Exception {
        return call("panicalerts/getGuardallPanicAlerts", "guard_id", guardId);
    }

    /** What the server holds about the guard. */
    public static JSONObject guard(String guardId) throws Exception {
        return call("inspect/guard", "guard_id", guardId);
    }

    public static String newEmail() {
        return "guard-" + UUID.randomUUID() + "@example.com";
    }

    /** Runs the main looper until the condition holds, as the app's network answers arrive. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        shadowOf(getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Answers every call on port 80 with the given text, in the server's place, until closed. */
    public static HttpServer answerWith(String json) throws Exception {
        return answerWith(200, json);
    }

    /** Answers every call on port 80 with the status and text, in the server's place, until closed. */
    public static HttpServer answerWith(int status, String json) throws Exception {
        stop();
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        fake.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        fake.start();
        return fake;
    }
}

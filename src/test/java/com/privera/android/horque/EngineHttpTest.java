/*
 * Drives NativeBindings.HTTPSendJSONRequest and ImageDownloader against an HttpServer on
 * 127.0.0.1. The server is started fresh before each test and stopped after it. Each request
 * carries an id. A test waits until ShadowNativeBindings has recorded an HTTPPostComplete call
 * with that id, then compares its error flag and status, and the bytes gathered for the id in
 * ShadowNativeBindings.httpData. The /echo handler records in received the headers it saw for each
 * method, so tests can check what reached the server, including after redirects. Unreachable
 * targets use a port that closedPort() has just released.
 */
package com.privera.android.horque;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** HTTP for the engine (HTTPSendJSONRequest) and the image downloader, against a local server. */
public class EngineHttpTest extends GameTestBase {
    /**
     * 20000 characters is enough that the GET reply from /echo reaches the engine in at least
     * three HTTPPostData calls, which the first test checks.
     */
    private static final String BIG = "x".repeat(20000);
    /**
     * Extra request headers in name:value form. The first splits at its first colon only, so the
     * server sees X-Token as abc:def. The other two have no colon or an empty name, and every
     * request in these tests still succeeds with them present.
     */
    private static final String[] HEADERS = {"X-Token:abc:def", "NoColon", ":empty"};
    /**
     * Maps method to the Content-Type and X-Token values seen by /echo. It is written from the
     * server's handler threads, hence the concurrent map. A header that was not sent shows as the
     * text null, because getFirst returns null and string concatenation turns it into "null".
     */
    private final Map<String, String> received = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back into base once the server
        // is running.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            String method = ex.getRequestMethod();
            received.put(method, ex.getRequestHeaders().getFirst("Content-Type") + " " + ex.getRequestHeaders().getFirst("X-Token"));
            byte[] body = ex.getRequestBody().readAllBytes();
            // A POST gets its own body echoed back; any other method gets BIG.
            reply(ex, 200, method.equals("POST") ? body : BIG.getBytes(), false);
        });
        // Replies gzip-compressed, so a body of "unpacked" at the engine proves the client
        // inflated it.
        server.createContext("/packed", ex -> reply(ex, 200, "unpacked".getBytes(), true));
        // A 302 to /packed, so the request that hits this path ends with the status and body of
        // /packed rather than the redirect's.
        server.createContext("/moved", ex -> {
            ex.getResponseHeaders().set("Location", base + "/packed");
            reply(ex, 302, new byte[0], false);
        });
        server.createContext("/missing", ex -> reply(ex, 404, "no such page".getBytes(), false));
        // A fixed base64 text decoded to bytes and served as the image for the download test.
        server.createContext("/face.png", ex -> reply(ex, 200, Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="), false));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void requestsStreamTheBodyInChunksThenComplete() throws Exception {
        launch();
        // The server sees no Content-Type on this GET even though text/plain is passed, as the
        // expected "null abc:def" shows.
        NativeBindings.HTTPSendJSONRequest(1, base + "/echo", "GET", "text/plain", null, HEADERS);
        assertAnswer(1, false, 200, BIG);
        assertEquals("null abc:def", received.get("GET"));
        // BIG arrives in several pieces rather than in one call.
        assertTrue(ShadowNativeBindings.calls("HTTPPostData").size() >= 3);
        NativeBindings.HTTPSendJSONRequest(2, base + "/echo", "POST", "application/json", "{\"a\":1}".getBytes(), HEADERS);
        assertAnswer(2, false, 200, "{\"a\":1}");
        assertEquals("application/json abc:def", received.get("POST"));

        // Requests 3 to 6 are all sent before any answer is awaited, so they may run at the same
        // time. Each one is matched to its answer by id.
        NativeBindings.HTTPSendJSONRequest(3, base + "/packed", "GET", "", null, HEADERS);
        NativeBindings.HTTPSendJSONRequest(4, base + "/moved", "GET", "", null, HEADERS);
        NativeBindings.HTTPSendJSONRequest(5, base + "/missing", "GET", "", null, HEADERS);
        NativeBindings.HTTPSendJSONRequest(6, "http://127.0.0.1:" + closedPort() + "/", "GET", "", null, HEADERS);
        assertAnswer(3, false, 200, "unpacked");
        assertAnswer(4, false, 200, "unpacked");
        assertAnswer(5, false, 404, "no such page");
        // An unreachable port reports error true, status 0 and no data at all.
        assertAnswer(6, true, 0, null);
        // A URL with no scheme fails the same way as an unreachable host.
        NativeBindings.HTTPSendJSONRequest(8, "no-scheme", "GET", "", null, HEADERS);
        assertAnswer(8, true, 0, null);

        // The engine refusing a chunk stops the transfer without completion.
        ShadowNativeBindings.acceptHttpData = false;
        NativeBindings.HTTPSendJSONRequest(7, base + "/echo", "GET", "", null, HEADERS);
        await(() -> ShadowNativeBindings.httpData.containsKey(7L));
        // Gives any further chunk time to arrive, so the count of exactly one below shows the
        // transfer really stopped.
        Thread.sleep(300);
        assertEquals(1, ShadowNativeBindings.calls("HTTPPostData").stream().filter(c -> c.args[0].equals(7L)).count());
        // Seven completions, from requests 1 to 6 and 8. Request 7 adds none.
        assertEquals(7, ShadowNativeBindings.calls("HTTPPostComplete").size());
    }

    @Test
    public void redirectBetweenHttpsAndHttpKeepsTheHeadersAndReportsTheFinalStatus() throws Exception {
        launch();
        // A new self-signed key for 127.0.0.1, which this test's https connections trust.
        File store = new File(activity.getFilesDir(), "tls.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
                "-storepass", "secret", "-alias", "tls", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store is used as trust material, so clients using this context accept the
        // self-signed certificate.
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Redirects from https to the plain-http /echo, which crosses schemes.
        https.createContext("/to-plain", ex -> {
            ex.getResponseHeaders().set("Location", base + "/echo");
            reply(ex, 302, new byte[0], false);
        });
        https.start();
        // The default factory is process-wide, so it is saved here and restored in finally to keep
        // other tests on the normal trust.
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            NativeBindings.HTTPSendJSONRequest(9, "https://127.0.0.1:" + https.getAddress().getPort() + "/to-plain",
                    "GET", "", null, HEADERS);
            assertAnswer(9, false, 200, BIG);
            // X-Token still reaches /echo after the switch from https to http.
            assertEquals("null abc:def", received.get("GET"));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
            https.stop(0);
        }
    }

    @Test
    public void imageDownloadSavesTheFileAndAnswersEveryWaitingToken() throws Exception {
        launch();
        File face = new File(activity.getFilesDir(), "face.png");
        File lost = new File(activity.getFilesDir(), "lost.png");
        ImageDownloader downloader = new ImageDownloader();
        // Two downloads of the same file with different tokens. The single finished message lists
        // both tokens in no fixed order, hence the sort before comparing.
        downloader.download(base + "/face.png", face, "first");
        downloader.download(base + "/face.png", face, "second");
        downloader.download("http://127.0.0.1:" + closedPort() + "/lost.png", lost, "third");
        await(() -> messages("DOWNLOAD_IMAGE_FINISHED").size() == 2);
        List<Object[]> done = messages("DOWNLOAD_IMAGE_FINISHED");
        Arrays.sort((String[]) done.get(0)[2]);
        assertArrayEquals(new Object[] {true, face.getPath(), new String[] {"first", "second"}}, done.get(0));
        // The failed download reports false, an empty path and only its own token, and no file is
        // left behind.
        assertArrayEquals(new Object[] {false, "", new String[] {"third"}}, done.get(1));
        assertTrue(face.length() > 0);
        assertFalse(lost.exists());
    }

    /**
     * With gzip set, the body is compressed first and Content-Encoding is set, so the client knows
     * to inflate it.
     */
    private static void reply(HttpExchange ex, int status, byte[] body, boolean gzip) throws IOException {
        if (gzip) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            // Closing the GZIPOutputStream writes the gzip trailer, so toByteArray has to come
            // after the try block.
            try (GZIPOutputStream out = new GZIPOutputStream(packed)) {
                out.write(body);
            }
            body = packed.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        // For HttpServer, -1 means no body, while 0 would mean a chunked reply of unknown length.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Waits (up to 10 s) for the request's thread to complete it, then checks what the engine got. */
    private static void assertAnswer(long id, boolean error, int status, String body) throws InterruptedException {
        await(() -> completion(id) != null);
        // The completion's arguments are, in order, the id, the error flag and the status.
        assertArrayEquals(new Object[] {id, error, status}, completion(id));
        synchronized (ShadowNativeBindings.httpData) {
            ByteArrayOutputStream data = ShadowNativeBindings.httpData.get(id);
            // A null entry means no chunk was ever accepted for this id, which matches an expected
            // body of null.
            assertEquals(body, data == null ? null : data.toString());
        }
    }

    private static Object[] completion(long id) {
        // Returns the arguments of the first HTTPPostComplete recorded for the id, or null while
        // there is none yet.
        return ShadowNativeBindings.calls("HTTPPostComplete").stream()
                .filter(c -> c.args[0].equals(id)).map(c -> c.args).findFirst().orElse(null);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 10 s, calling idle() on each pass, and fails the test once
        // the deadline passes.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            idle();
        }
    }

    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}

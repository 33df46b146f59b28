/*
 * Drives the game's API client classes against a loopback HttpServer and checks what they send and
 * how they report results. Each test first starts the Android launcher through Robolectric, or a
 * GameStart.Host for the queue tests. It then registers per-path handlers on Server and runs a
 * client through Done.run, which blocks until onEnd fires. Finally it inspects the recorded
 * callbacks, the ResultState and the paths the server saw. Handlers build and read bodies with the
 * local aes, deflate and inflate helpers, so the client's encoding is checked against an
 * independent JDK implementation. stopServer shuts the server down after every test.
 */
package com.quatera.moo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.HttpClient;
import com.quatera.moo.api.OnMemoryDownloader;
import com.quatera.moo.api.PartialDownloader;
import com.quatera.moo.api.user.Login;
import com.quatera.moo.api.user.SessionBegin;
import com.quatera.moo.api.user.Update;
import com.quatera.moo.api.user.model.LoginReq;
import com.quatera.moo.api.user.model.LoginRes;
import com.quatera.moo.api.user.model.SessionBeginReq;
import com.quatera.moo.api.user.model.UpdateReq;
import com.quatera.moo.api.user.model.UpdateRes;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.ConnectionManager;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.scene.title.TitleScene;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's server calls through Gdx.net against a server on 127.0.0.1: the wire format (deflate,
 * AES-CFB with the session key), the documented failure paths, the download resume and the
 * ConnectionManager queue.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallTest {
    /**
     * Both keys are 16 bytes, so aes() runs AES-128 with them; KEY1 is the key the client is first
     * given, and KEY2 is the one login hands back in its place.
     */
    private static final byte[] KEY1 = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    private static final byte[] KEY2 = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
    /**
     * Only handlers use it, to parse the JSON the client sent once the body is decrypted and
     * inflated.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each test that needs a server sets this; the closed-port test never does, which is why
     * stopServer checks for null.
     */
    private Server server;

    @After
    public void stopServer() {
        // A delay of 0 closes the listener at once without waiting for open exchanges, so a
        // handler that hangs cannot hold up the next test.
        if (server != null) server.http.stop(0);
    }

    // ---------------------------------------------------------------- plain calls

    @Test
    public void sessionBeginThenLoginCarryTheSessionKeyBothWays() throws Exception {
        // connect needs this env, and building the launcher sets up the Gdx host the call runs
        // through.
        Environment env = startLauncher();
        server = new Server();
        // No key exists yet at session begin, so this endpoint sees and answers bodies that are
        // only deflated, with no AES layer.
        server.on("/x/user/session", ex -> {
            JsonNode req = JSON.readTree(inflate(ex.body));
            assertEquals("ABC", req.get("code").asText());
            // The key travels as Base64 text; the client must decode it to the 16 raw bytes that
            // the assertion on session.cryptoKey compares with KEY1.
            ex.reply(200, deflate("{\"sessionId\":\"S1\",\"cryptoKey\":\"" + b64(KEY1) + "\"}"));
        });
        server.on("/c/user/login", ex -> {
            // Login must carry the sessionId from the first reply as a header and mark its body
            // with this content type.
            assertEquals("S1", ex.header("sessionId"));
            assertEquals("application/moo", ex.header("Content-Type"));
            // Unwrapping runs in the reverse order of the client's wrapping: decrypt with KEY1
            // first, then inflate, so the client must deflate before it encrypts.
            JsonNode req = JSON.readTree(inflate(aes(Cipher.DECRYPT_MODE, ex.body, KEY1)));
            assertEquals("ABC", req.get("code").asText());
            assertEquals(7, req.get("targetType").asInt());
            // The reply is deflated and then encrypted with the old KEY1, while its JSON hands out
            // KEY2 and a new sessionId.
            ex.reply(200, aes(Cipher.ENCRYPT_MODE, deflate("{\"sessionId\":\"S2\",\"cryptoKey\":\""
                    + b64(KEY2) + "\",\"lastLogin\":123,\"createdTime\":45,\"updateInterval\":60}"), KEY1));
        });
        SessionData session = new SessionData();

        SessionBeginReq begin = new SessionBeginReq();
        begin.code = "ABC";
        Done<Object> first = new Done<>();
        // Only onFailure is overridden, so SessionBegin's own success handling runs unchanged;
        // what it leaves in session is checked below.
        SessionBegin sessionBegin = new SessionBegin(server.url("/x/user/session"), begin, session) {
            @Override public void onFailure(int code, byte[] body) { first.failed(code, body); }
        };
        first.run(sessionBegin, env);
        // An empty list shows onFailure never ran, and comparing with emptyList prints any codes
        // if it did.
        assertEquals(Collections.emptyList(), first.failure);
        assertEquals("S1", session.sessionId);
        assertArrayEquals(KEY1, session.cryptoKey);

        LoginReq req = new LoginReq();
        req.code = "ABC";
        req.targetType = 7;
        Done<LoginRes> second = new Done<>();
        Login login = new Login(server.url("/c/user/login"), req, session) {
            // Calling super.onSuccess keeps Login's own handling in place before the response is
            // recorded; the session checks below see whatever it does.
            @Override public void onSuccess(LoginRes res) { super.onSuccess(res); second.succeeded(res); }
            @Override public void onFailure(int code, byte[] body) { second.failed(code, body); }
        };
        second.run(login, env);
        assertEquals(Collections.emptyList(), second.failure);
        assertEquals(60, second.success.get(0).updateInterval);
        // The reply was read with the old key; the new one replaces it for the next call.
        assertEquals("S2", session.sessionId);
        assertArrayEquals(KEY2, session.cryptoKey);
        // The camelCase reply fields lastLogin and createdTime land in the snake_case fields
        // last_login and created_time.
        assertEquals(123, session.last_login);
        assertEquals(45, session.created_time);
        // Both calls reached the server, and in this order.
        assertEquals(List.of("/x/user/session", "/c/user/login"), server.paths());
    }

    /**
     * Error replies here are plain JSON, neither deflated nor encrypted, and onFailure must
     * receive them byte for byte.
     */
    @Test
    public void errorStatusesReachOnFailureWithTheirBodyAndSetTheQueueFlags() throws Exception {
        Environment env = startLauncher();
        server = new Server();
        server.on("/crypto", ex -> ex.reply(400, "{\"code\":\"50\"}".getBytes(StandardCharsets.UTF_8)));
        server.on("/cheat", ex -> ex.reply(500, "{\"code\":\"99\"}".getBytes(StandardCharsets.UTF_8)));
        server.on("/maintenance", ex -> ex.reply(503,
                "{\"maintenance_title_en\":\"Closed\",\"other\":1}".getBytes(StandardCharsets.UTF_8)));

        // A session error (code 50) counts as a network error for the queue.
        Done<UpdateRes> crypto = update(env, "/crypto");
        // Only the HTTP status goes to onFailure as the code; the code 50 inside the body is what
        // the queue flags react to.
        assertEquals(List.of(400), crypto.failure);
        assertEquals("{\"code\":\"50\"}", new String(crypto.bodies.get(0), StandardCharsets.UTF_8));
        assertTrue(crypto.success.isEmpty());
        // Code 50 marks a network error but asks for no retry, and it leaves no maintenance
        // result.
        assertTrue(crypto.state.isNetworkError());
        assertFalse(crypto.state.isRetry());
        assertNull(crypto.state.getMaintenanceRes());

        // Other server codes only reach onFailure.
        Done<UpdateRes> cheat = update(env, "/cheat");
        // Code 99 with status 500 still reaches onFailure with its body, but it sets no
        // network-error flag.
        assertEquals(List.of(500), cheat.failure);
        assertEquals("{\"code\":\"99\"}", new String(cheat.bodies.get(0), StandardCharsets.UTF_8));
        assertFalse(cheat.state.isNetworkError());

        // 503 leaves the maintenance text read from the body.
        Done<UpdateRes> maintenance = update(env, "/maintenance");
        assertEquals(List.of(503), maintenance.failure);
        // The title is read from the 503 body even though the body also holds an extra field,
        // other, and the call still fails with 503.
        assertEquals("Closed", maintenance.state.getMaintenanceRes().maintenance_title_en);
        assertFalse(maintenance.state.isNetworkError());
    }

    @Test
    public void repliesThatCannotBeReadFailWithoutOnSuccess() throws Exception {
        Environment env = startLauncher();
        server = new Server();
        // This body is deflated but never encrypted, so decrypting it with KEY1 gives bytes that
        // do not inflate.
        byte[] unencrypted = deflate("{\"sessionId\":\"S9\",\"cryptoKey\":\"" + b64(KEY2) + "\"}");
        server.on("/plain", ex -> ex.reply(200, unencrypted));
        // This body is properly encrypted and deflated, but its JSON is cut off and gives
        // sessionId an array, so only the conversion step can fail.
        server.on("/badjson", ex -> ex.reply(200,
                aes(Cipher.ENCRYPT_MODE, deflate("{\"sessionId\":[1,2]"), KEY1)));

        // A body that does not decrypt and inflate takes the status-code path with the raw body.
        Done<UpdateRes> plain = update(env, "/plain");
        // The status was 200, yet it arrives as a failure because the body could not be unwrapped.
        assertEquals(List.of(200), plain.failure);
        assertTrue(plain.bodies.get(0) != null);
        assertTrue(plain.success.isEmpty());

        // A body that inflates but is no UpdateRes gives ERROR_CONVERT_RESPONSE without a body.
        Done<UpdateRes> badJson = update(env, "/badjson");
        // ERROR_CONVERT_RESPONSE replaces the HTTP status here, and no body is passed.
        assertEquals(List.of(ApiConstants.ERROR_CONVERT_RESPONSE), badJson.failure);
        assertNull(badJson.bodies.get(0));
        assertTrue(badJson.success.isEmpty());
        assertFalse(badJson.state.isNetworkError());
    }

    @Test
    public void brokenConnectionsAreRetriedThreeTimesThenFailWithErrorIo() throws Exception {
        Environment env = startLauncher();
        // Binding port 0 picks a free loopback port; closing the socket at the end of the try
        // leaves nothing listening there, so each connect is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        SessionData session = new SessionData();
        session.sessionId = "S1";
        session.cryptoKey = KEY1;
        Done<UpdateRes> done = new Done<>();
        // The URL is built by hand because this test starts no Server.
        Update update = new Update("http://127.0.0.1:" + closedPort + "/c/user/update", new UpdateReq(), session) {
            @Override public void onFailure(int code, byte[] body) { done.failed(code, body); }
        };
        // ConnectionManager reconnects the same instance while the result asks for a retry.
        for (int attempt = 1; attempt <= 3; attempt++) {
            // Each run is a single connect on the same instance. done's lists keep growing across
            // runs while state is replaced, so an empty failure list means no attempt has reached
            // onFailure yet. Meanwhile the retry count climbs 1, 2, 3.
            done.run(update, env);
            assertTrue(done.failure.isEmpty());
            assertTrue(done.state.isRetry());
            assertEquals(attempt, done.state.getRetryCount());
            assertFalse(done.state.isNetworkError());
        }
        // The fourth connect gives up: onFailure gets ERROR_IO once, the retry flag is cleared and
        // the network-error flag is set.
        done.run(update, env);
        assertEquals(List.of(ApiConstants.ERROR_IO), done.failure);
        assertFalse(done.state.isRetry());
        assertTrue(done.state.isNetworkError());
    }

    @Test
    public void withoutNetworkTheCallEndsAtOnceWithErrorNotConnected() throws Exception {
        Environment env = startLauncher();
        server = new Server();
        ConnectivityManager cm = (ConnectivityManager) AndroidLauncher.getMainActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow now reports no active network, and the call must end without sending
        // anything.
        shadowOf(cm).setActiveNetworkInfo(null);

        Done<UpdateRes> done = update(env, "/c/user/update");
        assertEquals(List.of(ApiConstants.ERROR_NOT_CONNECTED), done.failure);
        assertNull(done.bodies.get(0));
        // No recorded path proves the request never left the client.
        assertEquals(Collections.emptyList(), server.paths());
    }

    @Test
    public void partialDownloaderResumesWithARangeAndReportsTheMd5() throws Exception {
        Environment env = startLauncher();
        // A seeded Random fills the 20000 bytes the same way on every run, so a failure can be
        // replayed.
        byte[] file = new byte[20000];
        new Random(5).nextBytes(file);
        server = new Server();
        server.on("/assets/a.bin", ex -> {
            String range = ex.header("Range");
            // The first request carries no Range header. The server sends bytes 0 to 7999 as a
            // complete 200 reply of length 8000, which falls short of the 20000 the downloader was
            // told to expect.
            if (range == null) {
                // The transfer breaks off after 8000 bytes.
                ex.reply(200, java.util.Arrays.copyOf(file, 8000));
            } else {
                // The second request must resume from exactly the 8000 bytes already received.
                // "bytes=8000-" is an open range to the end of the file, answered with 206 and the
                // remaining 12000 bytes.
                assertEquals("bytes=8000-", range);
                ex.reply(206, java.util.Arrays.copyOfRange(file, 8000, file.length));
            }
        });
        // The target sits in a subdirectory, dl, of the per-test temporary folder, and that
        // subdirectory does not exist yet.
        FileHandle target = Gdx.files.absolute(tmp.getRoot().getPath()).child("dl/a.bin");
        List<Long> progress = Collections.synchronizedList(new ArrayList<>());
        List<Object[]> completed = Collections.synchronizedList(new ArrayList<>());
        Done<Object> done = new Done<>();
        PartialDownloader downloader = new PartialDownloader(server.url("/assets/a.bin"), file.length, target,
                env.getCacheDirectory()) {
            @Override public void inProgress(long written, long expected) {
                progress.add(written);
                // Every progress report must give the full 20000 as the expected total, during the
                // resumed part too.
                assertEquals(file.length, expected);
            }
            @Override public void onComplete(long written, byte[] hash) { completed.add(new Object[]{written, hash}); }
            @Override public void onFailure(int code, byte[] body) { done.failed(code, body); }
        };

        done.run(downloader, env);
        // The short first transfer ends as a retry with count 1, without onFailure, without
        // onComplete and without creating the target.
        assertTrue(done.state.isRetry());
        assertEquals(1, done.state.getRetryCount());
        assertTrue(completed.isEmpty());
        assertFalse(target.exists());

        // Running the same instance again is what sends the Range request.
        done.run(downloader, env);
        assertTrue(done.failure.isEmpty());
        assertFalse(done.state.isRetry());
        assertEquals(1, completed.size());
        assertEquals((long) file.length, completed.get(0)[0]);
        // The MD5 passed to onComplete must cover the whole file, including the 8000 bytes from
        // the first try, not just the resumed 12000.
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(file), (byte[]) completed.get(0)[1]);
        assertArrayEquals(file, target.readBytes());
        // The last progress value equals the full length, so the count includes the bytes received
        // before the resume.
        assertEquals(Long.valueOf(file.length), progress.get(progress.size() - 1));
        assertEquals(List.of("/assets/a.bin", "/assets/a.bin"), server.paths());
    }

    // ---------------------------------------------------------------- ConnectionManager

    @Test
    public void connectionManagerRunsPostsOneAfterAnotherAndChainsBeforeLaterPosts() throws Exception {
        // A full game host; its stage's ConnectionManager only moves when host.frame runs, which
        // frameUntil calls.
        GameStart.Host host = new GameStart.Host();
        // Handlers run in parallel, so a request sent too early would be seen too early.
        server = new Server(Executors.newCachedThreadPool());
        // /a answers after 300 ms and /c after 100 ms, so if all three were sent at once the
        // replies would come back as B, C, A.
        server.on("/a", ex -> { Thread.sleep(300); ex.reply(200, "A".getBytes(StandardCharsets.UTF_8)); });
        server.on("/b", ex -> ex.reply(200, "B".getBytes(StandardCharsets.UTF_8)));
        server.on("/c", ex -> { Thread.sleep(100); ex.reply(200, "C".getBytes(StandardCharsets.UTF_8)); });
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        ConnectionManager cm = host.stage().connectionManager;

        // post appends to the queue, while chain puts /c right after the call now running, ahead
        // of the already posted /b.
        cm.post(download("/a", received));
        cm.post(download("/b", received));
        cm.chain(download("/c", received));
        frameUntil(host, () -> received.size() == 3);

        // Worked order: /a runs first, /c was chained behind it, and /b waits until last, giving
        // A, C, B.
        assertEquals(List.of("A", "C", "B"), received);
        // The server saw the requests in that order too, so each one was sent only after the one
        // before it ended.
        assertEquals(List.of("/a", "/c", "/b"), server.paths());
    }

    @Test
    public void aSessionErrorShowsTheNetworkDialogAndReleasesQueuedCalls() throws Exception {
        GameStart.Host host = new GameStart.Host();
        // The dialog's art is loaded by the time the title shows.
        frameUntil(host, () -> host.stage().rootLayer.getChildren().peek() instanceof TitleScene);
        server = new Server();
        // Status 400 with code 50 is the session error that sets the network-error flag in the
        // earlier test.
        server.on("/c/user/update", ex -> ex.reply(400, "{\"code\":\"50\"}".getBytes(StandardCharsets.UTF_8)));
        server.on("/queued", ex -> ex.reply(200, new byte[]{1}));
        ConnectionManager cm = host.stage().connectionManager;
        SessionData session = host.stage().gameData.sessionData;
        session.sessionId = "S1";
        session.cryptoKey = KEY1;
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        List<Integer> queuedFailures = Collections.synchronizedList(new ArrayList<>());

        // This Update overrides nothing, so its failure is left to the manager's own handling.
        cm.post(new Update(server.url("/c/user/update"), new UpdateReq(), session));
        cm.post(new OnMemoryDownloader(server.url("/queued")) {
            @Override public void onSuccess(byte[] bytes) { received.add("queued"); }
            @Override public void onFailure(int code, byte[] body) { queuedFailures.add(code); }
        });
        frameUntil(host, () -> cm.errorDialog != null);

        assertTrue(cm.errorDialog instanceof NetworkErrorDialog);
        // The call queued behind the failed one is never sent; it gets onFailure with -2 instead.
        assertEquals(List.of(-2), queuedFailures);
        // While the dialog is up a new call fails at once and is not sent.
        List<Integer> lateFailures = new ArrayList<>();
        cm.post(new OnMemoryDownloader(server.url("/queued")) {
            @Override public void onSuccess(byte[] bytes) { received.add("late"); }
            @Override public void onFailure(int code, byte[] body) { lateFailures.add(code); }
        });
        // lateFailures is a plain list checked with no frame in between, so the -2 failure is
        // delivered within post itself.
        assertEquals(List.of(-2), lateFailures);
        // Ten frames give any call that slipped through time to reach the server, yet only the
        // failed update is recorded and nothing was received.
        for (int i = 0; i < 10; i++) host.frame();
        assertEquals(List.of("/c/user/update"), server.paths());
        assertTrue(received.isEmpty());

        // Closing the dialog on the title clears the queue, and calls run again.
        cm.errorDialog.remove();
        // Removing the dialog clears errorDialog, and after that a new post is sent and succeeds.
        assertNull(cm.errorDialog);
        cm.post(new OnMemoryDownloader(server.url("/queued")) {
            @Override public void onSuccess(byte[] bytes) { received.add("after"); }
            @Override public void onFailure(int code, byte[] body) { received.add("failure " + code); }
        });
        frameUntil(host, () -> !received.isEmpty());
        assertEquals(List.of("after"), received);
    }

    @Test
    public void aNetworkErrorAlsoReleasesTheCallsChainedBehindIt() throws Exception {
        GameStart.Host host = new GameStart.Host();
        frameUntil(host, () -> host.stage().rootLayer.getChildren().peek() instanceof TitleScene);
        server = new Server();
        server.on("/c/user/update", ex -> ex.reply(400, "{\"code\":\"50\"}".getBytes(StandardCharsets.UTF_8)));
        ConnectionManager cm = host.stage().connectionManager;
        SessionData session = host.stage().gameData.sessionData;
        session.sessionId = "S1";
        session.cryptoKey = KEY1;
        List<String> received = Collections.synchronizedList(new ArrayList<>());

        cm.post(new Update(server.url("/c/user/update"), new UpdateReq(), session));
        // The chained call sits behind the failing update; it is released with -2, shown through
        // download's failure text, and never sent.
        cm.chain(download("/chained", received));
        frameUntil(host, () -> cm.errorDialog != null);

        assertEquals(List.of("failure -2"), received);
    }

    // ---------------------------------------------------------------- helpers

    /** The Android host without a drawing surface: enough for Gdx.net and the environment. */
    private static Environment startLauncher() {
        // setup drives the activity through its start lifecycle; only its env field is used.
        return Robolectric.buildActivity(AndroidLauncher.class).setup().get().env;
    }

    /**
     * Every call made here uses session S1 with KEY1 and request code ABC, and records both
     * callbacks; super.onSuccess keeps Update's own success handling.
     */
    private Done<UpdateRes> update(Environment env, String path) throws Exception {
        SessionData session = new SessionData();
        session.sessionId = "S1";
        session.cryptoKey = KEY1;
        UpdateReq req = new UpdateReq();
        req.code = "ABC";
        Done<UpdateRes> done = new Done<>();
        Update update = new Update(server.url(path), req, session) {
            @Override public void onSuccess(UpdateRes res) { super.onSuccess(res); done.succeeded(res); }
            @Override public void onFailure(int code, byte[] body) { done.failed(code, body); }
        };
        done.run(update, env);
        return done;
    }

    /**
     * Success records the body as UTF-8 text and failure as "failure " plus the code, so order
     * checks can mix both kinds in one list.
     */
    private OnMemoryDownloader download(String path, List<String> received) {
        return new OnMemoryDownloader(server.url(path)) {
            @Override public void onSuccess(byte[] bytes) { received.add(new String(bytes, StandardCharsets.UTF_8)); }
            @Override public void onFailure(int code, byte[] body) { received.add("failure " + code); }
        };
    }

    private static void frameUntil(GameStart.Host host, java.util.function.BooleanSupplier done) throws Exception {
        // There is a 15 s deadline. Each pass runs one game frame, then sleeps 16 ms so network
        // threads can make progress, and the loop fails with "timed out" once the deadline passes.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.frame();
            Thread.sleep(16);
        }
    }

    /** What one connect reported: callbacks, and the result state once onEnd ran. */
    private static final class Done<T> {
        /**
         * Callbacks may arrive on a thread other than the test's, hence the synchronized lists;
         * all three lists grow with every run, while state holds only the latest.
         */
        final List<T> success = Collections.synchronizedList(new ArrayList<>());
        final List<Integer> failure = Collections.synchronizedList(new ArrayList<>());
        final List<byte[]> bodies = Collections.synchronizedList(new ArrayList<>());
        /**
         * run sets this once onEnd has fired; it stays null before the first run.
         */
        HttpClient.ResultState state;

        void succeeded(T res) { success.add(res); }

        void failed(int code, byte[] body) {
            failure.add(code);
            bodies.add(body);
        }

        void run(HttpClient client, Environment env) throws InterruptedException {
            // onEnd is set before connect so an end that comes quickly is not missed; the await
            // allows 20 s before failing with "no end".
            CountDownLatch ended = new CountDownLatch(1);
            client.setOnEnd(ended::countDown);
            client.connect(env);
            assertTrue("no end", ended.await(20, TimeUnit.SECONDS));
            // This is read after the end, so it reflects the finished attempt, retry flags
            // included.
            state = client.getResultState();
        }
    }

    /** A server on 127.0.0.1 that records the paths asked for and lets a handler answer each. */
    private static final class Server {
        final HttpServer http;
        private final List<String> paths = Collections.synchronizedList(new ArrayList<>());
        private final Map<String, Handler> handlers = new ConcurrentHashMap<>();

        Server() throws IOException {
            // A null executor makes HttpServer use its default, which handles exchanges one at a
            // time on its own thread.
            this(null);
        }

        Server(java.util.concurrent.Executor executor) throws IOException {
            // Port 0 takes any free port, which url() reads back; a backlog of 0 uses the system
            // default.
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.setExecutor(executor);
            // One context at "/" catches every path, and the path is recorded before its handler
            // runs, so even failing requests show in paths().
            http.createContext("/", exchange -> {
                Exchange ex = new Exchange(exchange);
                paths.add(exchange.getRequestURI().getPath());
                try {
                    // A path with no registered handler gives null here, and the resulting
                    // NullPointerException is answered like any other failure below.
                    handlers.get(exchange.getRequestURI().getPath()).handle(ex);
                } catch (Throwable t) {
                    // A failed check on the server side answers 599, which no test expects.
                    t.printStackTrace();
                    ex.reply(599, String.valueOf(t).getBytes(StandardCharsets.UTF_8));
                }
            });
            http.start();
        }

        void on(String path, Handler handler) {
            // A later on() call for the same path replaces the earlier handler.
            handlers.put(path, handler);
        }

        String url(String path) {
            return "http://127.0.0.1:" + http.getAddress().getPort() + path;
        }

        List<String> paths() {
            // Copying under the list's own lock is needed because a synchronizedList does not
            // guard iteration, and handlers may still be adding paths.
            synchronized (paths) {
                return new ArrayList<>(paths);
            }
        }
    }

    private interface Handler {
        void handle(Exchange ex) throws Exception;
    }

    private static final class Exchange {
        final HttpExchange exchange;
        final byte[] body;

        Exchange(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            // The whole request body is read before any handler runs, so handlers get it complete
            // as body.
            this.body = readAll(exchange.getRequestBody());
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        void reply(int status, byte[] bytes) throws IOException {
            // A length of -1 tells HttpServer that no body follows, for an empty reply; otherwise
            // the exact length is sent as Content-Length.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            // Closing the response stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // The wire format, written here with the JDK alone.

    private static byte[] aes(int mode, byte[] data, byte[] key) throws Exception {
        // CFB without padding keeps the output the same length as the input. The IV is fixed, so
        // the same key and data always give the same bytes, and each mode undoes what the other
        // mode produced.
        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"),
                new IvParameterSpec("MOO-AndroidiOSIV".getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }

    private static byte[] deflate(String text) {
        // The default Deflater writes the zlib format, header and checksum included, which
        // Inflater and the client both read.
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
        // end frees the native zlib memory at once rather than waiting for garbage collection.
        deflater.end();
        return out.toByteArray();
    }

    private static String inflate(byte[] data) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            // Without this check a stream cut short would loop forever, because inflate would keep
            // returning 0 while waiting for input that never comes; inside a handler the
            // IOException becomes a 599 reply.
            if (n == 0 && inflater.needsInput()) throw new IOException("truncated zlib data");
            out.write(buf, 0, n);
        }
        inflater.end();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        // It reads until end of stream, so it returns only once the client has finished sending.
        return out.toByteArray();
    }
}

/*
 * Robolectric tests that run OkHttpUtils against a real local HTTP server and record the order of
 * callbacks. Each test builds a request and runs it with a Recorder. It then waits in await for
 * the finish callback while idling the main looper. The server echoes what it received, so the
 * assertions check both what was sent and how the answer was parsed.
 */
package com.q1.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.q1.common.net.callback.ResponseCallback;
import com.q1.common.net.okhttp.parser.JsonParserAdapter;
import com.q1.common.net.okhttp.request.OkRequestTag;
import com.q1.common.util.OkHttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {

    private HttpServer server;
    private String base;

    /** Echoes method, query and body as JSON; /missing answers 404. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base after start, so
        // tests never clash over a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            InputStream body = exchange.getRequestBody();
            byte[] buf = new byte[1024];
            for (int n; (n = body.read(buf)) > 0; ) in.write(buf, 0, n);
            boolean missing = exchange.getRequestURI().getPath().equals("/missing");
            Map<String, String> echo = new HashMap<>();
            echo.put("method", exchange.getRequestMethod());
            // getQuery is null when the URL has no query; String.valueOf turns that into "null" so
            // every echo value is a String.
            echo.put("query", String.valueOf(exchange.getRequestURI().getQuery()));
            echo.put("body", in.toString("UTF-8"));
            // All echo values are Strings, which is why the tests parse the answer as Map<String,
            // String>.
            byte[] out = (missing ? "not here" : new com.google.gson.Gson().toJson(echo)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(missing ? 404 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Records each callback as a string in arrival order, so a test can assert the whole sequence,
     * e.g. [start, success, finish].
     */
    private static class Recorder implements ResponseCallback<Map<String, String>> {
        final List<String> events = new ArrayList<>();
        Map<String, String> result;

        public void onStart() { events.add("start"); }
        public void onSuccess(Map<String, String> response) { result = response; events.add("success"); }
        public void onFailure(int code, Throwable e) { events.add("failure " + code + " " + e.getMessage()); }
        public void onFinish() { events.add("finish"); }
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s; if finish never arrives it returns anyway and the
     * assertions fail.
     */
    private Recorder await(Recorder recorder) throws InterruptedException {
        for (int i = 0; i < 500 && !recorder.events.contains("finish"); i++) {
            Thread.sleep(10);
            // Idling the main looper runs any callbacks posted to it, which Robolectric otherwise
            // holds back.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return recorder;
    }

    private Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        // An Integer, so the JSON body shows 42 unquoted, while the form and query encodings show
        // uid=42.
        params.put("uid", 42);
        return params;
    }

    @Test
    public void eachMethodSendsItsParamsAndParsesTheAnswer() throws Exception {
        JsonParserAdapter<Map<String, String>> adapter = new JsonParserAdapter<>(new TypeToken<Map<String, String>>() { }.getType());

        Recorder get = new Recorder();
        // GET appends the params to the URL, so the echoed query is uid=42.
        OkHttpUtils.get().url(base + "/a").params(params()).build().setAdapter(adapter).execute(get);
        await(get);
        assertEquals("[start, success, finish]", get.events.toString());
        assertEquals("GET", get.result.get("method"));
        assertEquals("uid=42", get.result.get("query"));

        Recorder post = new Recorder();
        OkHttpUtils.post().url(base + "/a").params(params()).build().setAdapter(adapter).execute(post);
        // POST sends the same params as a form body.
        assertEquals("uid=42", await(post).result.get("body"));

        Recorder postJson = new Recorder();
        OkHttpUtils.postJson().url(base + "/a").params(params()).build().setAdapter(adapter).execute(postJson);
        // postJson sends the params as a JSON object body.
        assertEquals("{\"uid\":42}", await(postJson).result.get("body"));
    }

    @Test
    public void non200AnswerReachesOnFailureWithItsCodeAndBody() throws Exception {
        Recorder recorder = new Recorder();
        // A 404 goes to onFailure with the status code and with the body text as the exception
        // message, still between start and finish.
        OkHttpUtils.get().url(base + "/missing").build().setAdapter(new JsonParserAdapter<Map<String, String>>(null)).execute(recorder);
        assertEquals("[start, failure 404 not here, finish]", await(recorder).events.toString());
    }

    @Test
    public void unreachableServerFailsWithMinusOne() throws Exception {
        // Stopping the server first makes the connection fail. Index 1 is the event after start
        // and must carry failure code -1.
        server.stop(0);
        Recorder recorder = new Recorder();
        OkHttpUtils.get().url(base + "/a").build().execute(recorder);
        assertTrue(await(recorder).events.get(1).startsWith("failure -1"));
    }

    @Test
    public void textAnswerCutShortFailsWithMinusOne() throws Exception {
        server.createContext("/cut", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            // Promises 100 bytes but sends 7 and then closes, so reading the text body fails
            // partway.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("partial".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        Recorder recorder = new Recorder();
        OkHttpUtils.get().url(base + "/cut").build().execute(recorder);
        // Exactly three events show that the failure is reported once and finish still follows.
        assertTrue(await(recorder).events.toString(), recorder.events.size() == 3 && recorder.events.get(1).startsWith("failure -1"));
    }

    @Test
    public void taggedRequestReportsUploadAndDownloadProgress() throws Exception {
        List<long[]> up = new ArrayList<>();
        List<long[]> down = new ArrayList<>();
        // The first listener gets bytes written and the total for the request body; the second
        // gets bytes read and the total for the answer.
        OkRequestTag tag = new OkRequestTag((w, total) -> up.add(new long[]{w, total}), (r, total) -> down.add(new long[]{r, total}));
        Recorder recorder = new Recorder();
        OkHttpUtils.post().url(base + "/a").params(params()).tag(tag).build().setAdapter(new JsonParserAdapter<Map<String, String>>(null)).execute(recorder);
        await(recorder);
        long[] lastUp = up.get(up.size() - 1);
        // The form body uid=42 is 6 bytes, so the last upload report must be 6 of 6.
        assertEquals("uid=42".length(), lastUp[0]);
        assertEquals(lastUp[1], lastUp[0]);
        long[] lastDown = down.get(down.size() - 1);
        // The last download report must equal the total, which shows the whole answer was counted.
        assertEquals(lastDown[1], lastDown[0]);
        assertTrue(lastDown[0] > 0);
    }
}

/*
 * Robolectric tests for the report pipeline. ReportApi builds a request, and ReportRepository's
 * current ReportConfig supplies the interceptors, lists and strategies. Each target's strategy
 * then handles the request. Recording strategies write into trace instead of sending, while a
 * local HTTP server at /log receives what the BC strategy posts. track turns the asynchronous
 * callback into a string result that each test can compare.
 */
package com.q1.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.q1.common.app.ContextManager;
import com.q1.common.reporter.ReportApi;
import com.q1.common.reporter.ReportRepository;
import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.callback.ReportCallback;
import com.q1.common.reporter.core.ReportCall;
import com.q1.common.reporter.db.DatabaseAdapter;
import com.q1.common.reporter.entity.ReportConfig;
import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.ReportResponse;
import com.q1.common.reporter.strategy.BCCommonStrategy;
import com.q1.common.reporter.strategy.ReportStrategy;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReportPipelineTest {

    /**
     * Synchronized so that writes from the pipeline and reads on the test thread do not race.
     */
    private final List<String> trace = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    /**
     * volatile because the test thread sets it and the server's handler thread reads it.
     */
    private volatile int serverStatus = 200;
    /**
     * Only bodies answered with 200 are kept, so failed attempts never appear here.
     */
    private final List<String> posted = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // ContextManager gets the Robolectric application before any report code runs.
        ContextManager.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", exchange -> {
            // The \A delimiter makes Scanner return the whole body as one token. Decoding it lets
            // assertions match text such as ExtInfo={"sdkver":"1.0"} instead of its
            // percent-encoded form.
            String form = URLDecoder.decode(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next(), "UTF-8");
            // The body is the same for every status, so the 500 case differs from success only in
            // its status code.
            byte[] out = "{\"code\":1,\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            if (serverStatus == 200) posted.add(form);
            exchange.sendResponseHeaders(serverStatus, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // ReportRepository is a shared singleton, so the default config is restored to keep one
        // test's interceptors and lists out of the next test.
        ReportRepository.getInstance().setConfig(new ReportConfig.ReportConfigBuilder().build());
    }

    /**
     * Writes TARGET:action{params}{ext} to trace and answers code 0 without sending anything.
     */
    private ReportStrategy recordingStrategy(ReportTarget target) {
        return new ReportStrategy() {
            public ReportTarget getReportTarget() { return target; }
            public ReportResponse report(ReportRequest request) {
                trace.add(target + ":" + request.getAction() + request.getParamsMaps() + request.getReportExtMaps());
                return new ReportResponse(request, 0, "ok");
            }
        };
    }

    private BCCommonStrategy bcStrategy() {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/log";
        // Only the target and the URL are overridden, so everything else the test sees comes from
        // BCCommonStrategy.
        return new BCCommonStrategy() {
            public ReportTarget getReportTarget() { return ReportTarget.BC_START; }
            public String getUrl() { return url; }
        };
    }

    private String track(ReportRequest.Builder builder) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        builder.track(new ReportCallback() {
            public void onSuccess(ReportCall call, ReportResponse response) { result.complete("success " + response.getCode()); }
            public void onFailed(ReportCall call, RuntimeException e) { result.complete("failed " + e.getMessage()); }
        });
        // Waits at most 20 s; a call that never calls back makes get throw TimeoutException, and
        // the test fails.
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void requestPassesInterceptorsInOrderThenTheStrategyOfEachTarget() throws Exception {
        // The first interceptor adds pub=p to the request's params, and both strategies see it,
        // which shows the chain passes the same request on.
        ReportRepository.getInstance().setConfig(new ReportConfig.ReportConfigBuilder()
                .addInterceptor(chain -> { trace.add("first"); chain.request().getParamsMaps().put("pub", "p"); return chain.proceed(chain.request()); })
                .addInterceptor(chain -> { trace.add("second"); return chain.proceed(chain.request()); })
                .addStrategies(recordingStrategy(ReportTarget.THINKING_GAME))
                .addStrategies(recordingStrategy(ReportTarget.THINKING_SDK))
                .build());
        // Cleared after setConfig so that trace holds only this call's steps.
        trace.clear();
        String result = track(ReportApi.action("on_start").params("isfirst", true).ext("e", "x")
                .target(ReportTarget.THINKING_GAME, ReportTarget.THINKING_SDK));
        assertEquals("success 0", result);
        // Both interceptors run once, in order, before either strategy records anything.
        assertEquals(Arrays.asList("first", "second"), trace.subList(0, 2));
        assertTrue(trace.contains("THINKING_GAME:on_start{isfirst=true, pub=p}{e=x}"));
        assertTrue(trace.contains("THINKING_SDK:on_start{isfirst=true, pub=p}{e=x}"));
    }

    @Test
    public void validityCheckRefusesBadRequestsAndListedActions() throws Exception {
        ReportRepository.getInstance().setConfig(new ReportConfig.ReportConfigBuilder()
                .isUsingBlack(true).blackList(new HashSet<>(Collections.singletonList("banned")))
                .addStrategies(recordingStrategy(ReportTarget.THINKING_GAME)).build());
        // An empty action and a missing target are both refused when build is called, before
        // anything is sent.
        assertThrows(RuntimeException.class, () -> ReportApi.action("").target(ReportTarget.THINKING_GAME).build());
        assertThrows(RuntimeException.class, () -> ReportApi.action("a").build());
        // A blacklisted action reaches onFailed rather than throwing, with a message naming the
        // black list.
        assertTrue(track(ReportApi.action("banned").target(ReportTarget.THINKING_GAME)).contains("black list"));
        // A target with no registered strategy also fails through the callback.
        assertTrue(track(ReportApi.action("a").target(ReportTarget.BC_USER)).contains("no strategy for BC_USER"));

        // With a white list only listed actions pass: other fails and allowed succeeds.
        ReportRepository.getInstance().setConfig(new ReportConfig.ReportConfigBuilder()
                .isUsingWhite(true).whiteList(new HashSet<>(Collections.singletonList("allowed")))
                .addStrategies(recordingStrategy(ReportTarget.THINKING_GAME)).build());
        assertTrue(track(ReportApi.action("other").target(ReportTarget.THINKING_GAME)).contains("white list"));
        assertEquals("success 0", track(ReportApi.action("allowed").target(ReportTarget.THINKING_GAME)));
    }

    @Test
    public void aThrowingInterceptorFailsTheCallAndTheNextCallStillRuns() throws Exception {
        // The interceptor throws only for action bad, and onFailed receives its
        // IllegalStateException message.
        ReportRepository.getInstance().setConfig(new ReportConfig.ReportConfigBuilder()
                .addInterceptor(chain -> { if (chain.request().getAction().equals("bad")) throw new IllegalStateException("boom"); return chain.proceed(chain.request()); })
                .addStrategies(recordingStrategy(ReportTarget.THINKING_GAME)).build());
        assertEquals("failed boom", track(ReportApi.action("bad").target(ReportTarget.THINKING_GAME)));
        // A later call succeeds, so one failure does not break the calls that follow.
        assertEquals("success 0", track(ReportApi.action("good").target(ReportTarget.THINKING_GAME)));
    }

    @Test
    public void bcStrategyPostsTheFormAndKeepsAFailedPostForLater() throws Exception {
        // Retry is on, with retryCount 1 and a 10 ms interval.
        ReportRepository.getInstance().setConfig(new ReportConfig.ReportConfigBuilder()
                .isRetry(true).retryCount(1).retryIntervalMillis(10).addStrategies(bcStrategy()).build());
        assertEquals("success 0", track(ReportApi.action("onCreate").params("UUID", "u1").ext("sdkver", "1.0").target(ReportTarget.BC_START)));
        assertTrue(posted.get(0).contains("action=onCreate"));
        assertTrue(posted.get(0).contains("UUID=u1"));
        // Ext values arrive as a JSON object in the ExtInfo field, while params become form fields
        // of their own.
        assertTrue(posted.get(0).contains("ExtInfo={\"sdkver\":\"1.0\"}"));

        // From here the server answers 500 and records nothing.
        serverStatus = 500;
        assertTrue(track(ReportApi.action("lost").target(ReportTarget.BC_START)).startsWith("failed HTTP 500"));
        // The failed request is kept in the history table as one row.
        assertEquals(1, DatabaseAdapter.getInstance().queryHistoryList().size());

        serverStatus = 200;
        posted.clear();
        // The next track also sends the stored request first: posted holds lost before next, and
        // the history table is empty afterwards.
        assertEquals("success 0", track(ReportApi.action("next").target(ReportTarget.BC_START)));
        assertTrue(posted.get(0).contains("action=lost"));
        assertTrue(posted.get(1).contains("action=next"));
        assertEquals(0, DatabaseAdapter.getInstance().queryHistoryList().size());
    }
}

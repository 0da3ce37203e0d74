/*
 * Checks HttpUtils and HttpExecutor against the test server. A failed asynchronous GET reaches the
 * callback's onError and leads to a NetConnectCheck event in the SDK's Thinking instance naming
 * the request's host. The blocking calls send their params URL-encoded and return the server's
 * answer.
 */
package com.q1.sdk.abroad.http;

import static com.q1.sdk.abroad.TestGame.await;
import static com.q1.sdk.abroad.TestGame.lastEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.callback.DefaultRequestCallback;
import com.q1.sdk.abroad.entity.BaseRespEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnosisTest {

    @Test
    public void aFailedRequestHasApmDiagnoseTheNetworkToItsHost() throws Exception {
        TestGame.start();
        // A CopyOnWriteArrayList, because onError may add from a thread other than the one polling
        // in await.
        final List<Integer> errors = new CopyOnWriteArrayList<>();

        // the server has no such endpoint: HTTP 404
        HttpUtils.get(Router.Cmd.CONFIG, new HashMap<String, Object>(), new DefaultRequestCallback<BaseRespEntity>() {
            @Override
            public void onError(int code, String msg) {
                // super.onError keeps the default callback's own handling before the code is
                // recorded.
                super.onError(code, msg);
                errors.add(code);
            }
        }, null);

        await("the error", () -> !errors.isEmpty());
        assertEquals(404, (int) errors.get(0));
        await("APM's diagnosis", () -> lastEvent(TestGame.thinkingSdk(), "NetConnectCheck") != null);
        // The diagnosed host must be the one the CONFIG request went to.
        assertEquals("passport.4g.vendor.example",
                lastEvent(TestGame.thinkingSdk(), "NetConnectCheck").properties.getString("host"));
    }

    @Test
    public void blockingCallsSendTheQueryEncodedAndReturnTheAnswer() throws Exception {
        TestGame.start();
        Map<String, Object> params = new HashMap<>();
        // A space, &, = and a non-ASCII letter would each break the query if sent unencoded; the
        // server must decode the exact same string.
        params.put("name", "a b&c=d é");
        HttpExecutor.doGet(Router.makeUrl(Router.Cmd.CONFIG), params);
        // The server records CONFIG requests under MGetConfigData; the newest one is this call's.
        List<VendorServer.Request> got = TestGame.server().received("MGetConfigData");
        assertEquals("a b&c=d é", got.get(got.size() - 1).param("name"));

        HttpResp resp = HttpUtils.post(Router.Cmd.APP_SETTING, params);
        assertEquals(200, resp.getResponseCode());
        assertTrue(resp.getBody(), resp.getBody().contains("extKeys"));
    }
}

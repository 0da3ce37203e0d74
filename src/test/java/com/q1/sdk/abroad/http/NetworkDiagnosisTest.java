package com.q1.sdk.abroad.http;

import static com.q1.sdk.abroad.TestGame.await;
import static com.q1.sdk.abroad.TestGame.lastEvent;
import static org.junit.Assert.assertEquals;

import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.callback.DefaultRequestCallback;
import com.q1.sdk.abroad.entity.BaseRespEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnosisTest {

    @Test
    public void aFailedRequestHasApmDiagnoseTheNetworkToItsHost() throws Exception {
        TestGame.start();
        final List<Integer> errors = new CopyOnWriteArrayList<>();

        // the server has no such endpoint: HTTP 404
        HttpUtils.get(Router.Cmd.CONFIG, new HashMap<String, Object>(), new DefaultRequestCallback<BaseRespEntity>() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                errors.add(code);
            }
        }, null);

        await("the error", () -> !errors.isEmpty());
        assertEquals(404, (int) errors.get(0));
        await("APM's diagnosis", () -> lastEvent(TestGame.thinkingSdk(), "NetConnectCheck") != null);
        assertEquals("passport.4g.vendor.example",
                lastEvent(TestGame.thinkingSdk(), "NetConnectCheck").properties.getString("host"));
    }
}

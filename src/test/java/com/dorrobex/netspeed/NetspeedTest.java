/*
 * Checks Netspeed's traffic sampling against Robolectric's shadowed TrafficStats counters.
 * getnetSpeed replies with upload and download bytes per second, and a second request is ignored
 * while one is running. Sampling ends on destroy, on onClean, or when the counters are
 * unsupported, which is reported as code -1.
 */
package com.dorrobex.netspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrobex.Call;
import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class NetspeedTest {

    private final Netspeed netspeed = new Netspeed(new UZWebView(RuntimeEnvironment.getApplication()));

    @Test
    public void getnetSpeedReportsByteDeltasPerSecondAndIgnoresASecondCall() throws Exception {
        ShadowTrafficStats.setTotalRxBytes(10000);
        ShadowTrafficStats.setTotalTxBytes(5000);
        Call call = new Call("{\"fresh\":2}");
        Call second = new Call("{\"fresh\":1}");
        netspeed.jsmethod_getnetSpeed(call.context);
        // Issued while the first sampling is still running; this call never gets a reply.
        netspeed.jsmethod_getnetSpeed(second.context);

        JSONObject[] first = call.await(1);
        // The first reply has no earlier counters to compare with, so both speeds are 0.
        assertEquals(0, first[0].getLong("speedup"));
        assertEquals(0, first[0].getLong("speeddown"));
        assertEquals(0, first[1].getInt("code"));

        ShadowTrafficStats.setTotalRxBytes(14000);
        ShadowTrafficStats.setTotalTxBytes(6000);
        // Received 14000 − 10000 = 4000 bytes and sent 6000 − 5000 = 1000 bytes with fresh 2,
        // giving 2000 down and 500 up per second.
        JSONObject[] next = call.await(2);
        assertEquals(500, next[0].getLong("speedup"));
        assertEquals(2000, next[0].getLong("speeddown"));
        assertEquals(0, next[1].getInt("code"));
        assertTrue(second.replies.isEmpty());
        // Stops the sampling so it does not keep replying after the test.
        netspeed.jsmethod_destroy(call.context);
    }

    @Test
    public void unsupportedCountersStopTheSamplingWithCodeMinusOne() throws Exception {
        // Puts the counters back to Robolectric's defaults, which Netspeed reports as unsupported.
        ShadowTrafficStats.restoreDefaults();
        Call call = new Call("{\"fresh\":1}");
        netspeed.jsmethod_getnetSpeed(call.context);

        assertEquals(-1, call.await(1)[1].getInt("code"));
        // After 1.5 s with fresh 1 there is still only the -1 reply, so the sampling stopped.
        Call.runMainLooper(1500);
        assertEquals(1, call.replies.size());
    }

    @Test
    public void destroyAndOnCleanStopTheSampling() throws Exception {
        ShadowTrafficStats.setTotalRxBytes(1000);
        Netspeed cleaned = new Netspeed(new UZWebView(RuntimeEnvironment.getApplication()));
        Call destroyed = new Call("{\"fresh\":1}");
        Call onClean = new Call("{\"fresh\":1}");
        netspeed.jsmethod_getnetSpeed(destroyed.context);
        cleaned.jsmethod_getnetSpeed(onClean.context);

        netspeed.jsmethod_destroy(new Call("{}").context);
        cleaned.onClean();
        // Both samplings were stopped before any sample was sent, so neither call gets a single
        // reply.
        Call.runMainLooper(1500);
        assertTrue(destroyed.replies.isEmpty());
        assertTrue(onClean.replies.isEmpty());
    }
}

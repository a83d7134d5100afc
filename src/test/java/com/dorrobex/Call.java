package com.dorrobex;

import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** One JS call as the APICloud host makes it: its params, and the replies (ret, err) it gets. */
public final class Call implements UZModuleContext.Callback {

    public final UZModuleContext context;
    public final List<JSONObject[]> replies = new CopyOnWriteArrayList<>();

    public Call(String params) throws JSONException {
        context = new UZModuleContext(new JSONObject(params), this);
    }

    @Override
    public void reply(JSONObject ret, JSONObject err) {
        replies.add(new JSONObject[] {ret, err});
    }

    /** Runs the main looper until the n-th reply came (10 s at most) and returns that reply. */
    public JSONObject[] await(int n) {
        for (long end = System.currentTimeMillis() + 10000; replies.size() < n && System.currentTimeMillis() < end; ) {
            runMainLooper(10);
        }
        assertTrue("reply " + n + " came", replies.size() >= n);
        return replies.get(n - 1);
    }

    /** Runs the main looper for ms of real time, its clock moving along. */
    public static void runMainLooper(long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

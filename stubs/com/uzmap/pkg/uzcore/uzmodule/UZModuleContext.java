/*
 * Stand-in for the APICloud engine's call context; no registry serves the engine. It holds the JS
 * call's params and hands each reply to whoever made the call, as APICloud calls the page's
 * callback(ret, err). A reply with delete true ends the callback: later replies are dropped.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {

    /** Receives the replies of one call. */
    public interface Callback {
        void reply(JSONObject ret, JSONObject err);
    }

    private final JSONObject params;
    private final Callback callback;
    private boolean ended;

    public UZModuleContext(JSONObject params, Callback callback) {
        this.params = params;
        this.callback = callback;
    }

    public String optString(String name, String defaultValue) {
        return params.optString(name, defaultValue);
    }

    public int optInt(String name, int defaultValue) {
        return params.optInt(name, defaultValue);
    }

    public long optLong(String name, long defaultValue) {
        return params.optLong(name, defaultValue);
    }

    public double optDouble(String name, double defaultValue) {
        return params.optDouble(name, defaultValue);
    }

    public boolean optBoolean(String name, boolean defaultValue) {
        return params.optBoolean(name, defaultValue);
    }

    public void success(JSONObject ret, boolean delete) {
        reply(ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        reply(ret, err, delete);
    }

    private synchronized void reply(JSONObject ret, JSONObject err, boolean delete) {
        if (ended) {
            return;
        }
        ended = delete;
        callback.reply(ret, err);
    }
}

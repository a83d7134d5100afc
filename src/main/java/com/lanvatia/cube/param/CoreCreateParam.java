/*
 * Carries the server URL and both timeouts, fixed at construction, plus profiling switches that
 * can change later. Engine reads these getters each time it connects, waits or logs, so a later
 * setProfEnable takes effect at the engine's next log line.
 */
package com.lanvatia.cube.param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How CoreService.initCore creates an engine: the server, its timeouts in seconds and the
 * profiling log.
 */
public class CoreCreateParam {

    private final String serverUrl;
    private final int connectTimeout;
    private final int serverTimeout;
    private final boolean offline;
    private boolean profEnable;
    private String profOutput;

    public CoreCreateParam(String serverUrl, int connectTimeout, int serverTimeout, boolean offline) {
        this.serverUrl = serverUrl;
        this.connectTimeout = connectTimeout;
        this.serverTimeout = serverTimeout;
        this.offline = offline;
    }

    public void setProfEnable(boolean profEnable) {
        this.profEnable = profEnable;
    }

    public void setProfOutput(String profOutput) {
        this.profOutput = profOutput;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getServerTimeout() {
        return serverTimeout;
    }

    /** The profiling log's path, or null while profiling is off. */
    public String getProfFile() {
        // Needs both switches: enabled without a path still gives null, and a path set while
        // disabled is ignored.
        return profEnable ? profOutput : null;
    }

    /**
     * Feeds the engine's create log line; a null profOutput drops that key, since JSONObject.put
     * with null removes it.
     */
    public JSONObject getCoreCreateParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("serverUrl", serverUrl);
        params.put("connectTimeout", connectTimeout);
        params.put("serverTimeout", serverTimeout);
        params.put("offline", offline);
        params.put("profEnable", profEnable);
        params.put("profOutput", profOutput);
        return params;
    }
}

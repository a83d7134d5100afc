package com.lanvatia.cube.output;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON result from the engine or the server; toString gives its JSON text.
 */
public class JsonResult extends JSONObject {

    public JsonResult(String json) throws JSONException {
        super(json);
    }
}

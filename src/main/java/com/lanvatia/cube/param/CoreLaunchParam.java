/*
 * Collects one recording's evaluation settings: five fixed at construction, and the rest set
 * afterwards. Those start with a 100-point rank, precision 1 and every flag off. toJSON flattens
 * all of them, including the nested Request's attachAudioUrl, into the object CoreService sends as
 * the start message's request.
 */
package com.lanvatia.cube.param;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.Rank;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What one recording asks of the server. The request sent with it is the JSON of these values.
 */
public class CoreLaunchParam {

    private final boolean cloud;
    private final CoreType coreType;
    private final boolean realtime;
    private final String refText;
    private final boolean returnDetails;
    /**
     * Fixed for the life of this object; callers change it through getRequest, and toJSON reads
     * its flag at call time.
     */
    private final Request request = new Request();
    private Rank rank = Rank.rank100;
    private float precision = 1;
    private boolean extWordDetailsForEnPredScore;
    private boolean vadEnable;
    private boolean soundIntensityEnable;
    private boolean wordDetailsForCnPredRaw;

    public CoreLaunchParam(boolean cloud, CoreType coreType, boolean realtime, String refText,
                           boolean returnDetails) {
        this.cloud = cloud;
        this.coreType = coreType;
        this.realtime = realtime;
        this.refText = refText;
        this.returnDetails = returnDetails;
    }

    public void setRank(Rank rank) {
        this.rank = rank;
    }

    public Request getRequest() {
        return request;
    }

    public void setClientParamsExtWordDetailsForEnPredScore(boolean extWordDetails) {
        this.extWordDetailsForEnPredScore = extWordDetails;
    }

    public void setPrecision(float precision) {
        this.precision = precision;
    }

    public void setVadEnable(boolean vadEnable) {
        this.vadEnable = vadEnable;
    }

    public void setSoundIntensityEnable(boolean soundIntensityEnable) {
        this.soundIntensityEnable = soundIntensityEnable;
    }

    public boolean isSoundIntensityEnable() {
        return soundIntensityEnable;
    }

    public void setResultDetailsWordForCnPredRaw(boolean wordDetails) {
        this.wordDetailsForCnPredRaw = wordDetails;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("cloud", cloud);
        // The enum's name is sent as it stands, so CoreType.en_sent_score becomes en_sent_score; a
        // null coreType throws NullPointerException here.
        json.put("coreType", coreType.name());
        json.put("realtime", realtime);
        json.put("refText", refText);
        json.put("returnDetails", returnDetails);
        json.put("rank", rank.getScale());
        // Going through the float's shortest decimal text keeps the value the caller wrote: 0.1f
        // becomes 0.1, where plain widening would give 0.10000000149011612.
        json.put("precision", Double.parseDouble(Float.toString(precision)));
        json.put("attachAudioUrl", request.attachAudioUrl);
        json.put("extWordDetailsForEnPredScore", extWordDetailsForEnPredScore);
        json.put("vadEnable", vadEnable);
        // Sent to the server, and also read locally by CoreService to decide whether to post
        // volume updates.
        json.put("soundIntensityEnable", soundIntensityEnable);
        json.put("wordDetailsForCnPredRaw", wordDetailsForCnPredRaw);
        return json;
    }

    /** The request's own settings. */
    public static class Request {

        private boolean attachAudioUrl;

        public void setAttachAudioUrl(boolean attachAudioUrl) {
            this.attachAudioUrl = attachAudioUrl;
        }
    }
}

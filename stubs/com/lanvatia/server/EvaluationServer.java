/*
 * Stand-in for the vendor's cloud evaluation server named by LanvatiaCommon.serverUrl, which can't
 * be had here; no served package scores pronunciation. It speaks the engine's protocol on
 * 127.0.0.1 and scores only how much of the audio is voiced: per recording it keeps the start
 * message's request, collects the PCM frames, and at the stop message answers the request as
 * received with a result whose overall is the rank times the share of 20 ms frames whose RMS is
 * above a silence threshold, rounded to the request's precision, and the audio's length in seconds.
 */
package com.lanvatia.server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class EvaluationServer extends WebSocketServer {

    /** A 20 ms frame whose RMS is at most this counts as silence. */
    private static final double SILENCE_RMS = 500;

    private final CountDownLatch started = new CountDownLatch(1);

    /** One recording: its request, its sample rate and the PCM received so far. */
    private static final class Recording {
        final JSONObject request;
        final int sampleRate;
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

        Recording(JSONObject request, int sampleRate) {
            this.request = request;
            this.sampleRate = sampleRate;
        }
    }

    private EvaluationServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts listening on 127.0.0.1 at the port given, 0 for any free port. */
    public static EvaluationServer startOn(int port) throws InterruptedException {
        EvaluationServer server = new EvaluationServer(port);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the evaluation server did not start on port " + port);
        }
        return server;
    }

    public String getUrl() {
        return "ws://127.0.0.1:" + getPort();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JSONObject json = new JSONObject(message);
            String cmd = json.optString("cmd");
            if ("start".equals(cmd)) {
                int sampleRate = json.getJSONObject("audio").getInt("sampleRate");
                conn.setAttachment(new Recording(json.getJSONObject("request"), sampleRate));
            } else if ("stop".equals(cmd)) {
                Recording recording = conn.getAttachment();
                conn.setAttachment(null);
                conn.send(evaluate(recording).toString());
            }
        } catch (JSONException e) {
            conn.send("{\"error\":" + JSONObject.quote("bad message: " + e.getMessage()) + "}");
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        Recording recording = conn.getAttachment();
        if (recording != null) {
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            recording.pcm.write(data, 0, data.length);
        }
    }

    private static JSONObject evaluate(Recording recording) throws JSONException {
        JSONObject reply = new JSONObject();
        if (recording == null) {
            return reply.put("error", "stop without start");
        }
        reply.put("request", recording.request);
        ShortBuffer samples = ByteBuffer.wrap(recording.pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int frameLength = recording.sampleRate / 50;
        int frames = samples.remaining() / frameLength;
        if (frames == 0) {
            return reply.put("error", "no audio");
        }
        int voiced = 0;
        for (int f = 0; f < frames; f++) {
            double sum = 0;
            for (int i = 0; i < frameLength; i++) {
                double sample = samples.get();
                sum += sample * sample;
            }
            if (Math.sqrt(sum / frameLength) > SILENCE_RMS) {
                voiced++;
            }
        }
        double overall = recording.request.optInt("rank", 100) * voiced / (double) frames;
        double precision = recording.request.optDouble("precision", 1);
        if (precision > 0) {
            BigDecimal step = BigDecimal.valueOf(precision);
            overall = BigDecimal.valueOf(overall).divide(step, 0, RoundingMode.HALF_UP).multiply(step).doubleValue();
        }
        JSONObject result = new JSONObject().put("overall", overall)
                .put("duration", samples.capacity() / (double) recording.sampleRate);
        return reply.put("result", result);
    }
}

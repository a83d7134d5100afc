/*
 * Runs engine creation and each recording on background threads, and reports back to listeners
 * through the main looper. initCore connects a new Engine. recordStart marks that engine busy and
 * starts a thread that sends a start message and streams microphone PCM in 100 ms chunks, until
 * the duration ends or recordStop raises stopRequested. That thread then sends stop, saves the
 * audio and waits for the server's reply. Replay is separate: one MediaPlayer at a time, kept in
 * player until it is released.
 */
package com.lanvatia.core;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.lanvatia.AIConfig;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.media.OnReplayListener;

import de.sciss.jump3r.lowlevel.LameEncoder;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Creates engines, records and evaluates through them, and replays recordings. Every listener is
 * called on the main thread.
 */
public class CoreService {

    /**
     * Built eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final CoreService instance = new CoreService();

    /** onCompletion's type: this service makes cloud engines only. */
    private static final int CLOUD = 1;
    /** onAfterReplay's result code when playback reached the end. */
    private static final int PLAYED = 0;
    /**
     * One rate serves the capture, the start message, the WAV header and the MP3 encoder input, so
     * changing it here changes all four together.
     */
    private static final int SAMPLE_RATE = 16000;

    private MediaPlayer player;

    private CoreService() {
    }

    public static CoreService getInstance() {
        return instance;
    }

    /**
     * Any exception while building, logging or connecting ends as CONNECT_FAILED with the
     * exception's text. That includes a JSONException from getCoreCreateParams and an interrupted
     * connect.
     */
    public void initCore(Context context, final CoreCreateParam param, final OnCreateProcessListener listener) {
        new Thread(() -> {
            String why;
            Engine engine = null;
            try {
                engine = new Engine(param);
                engine.log("create " + param.getCoreCreateParams());
                why = engine.connect();
            } catch (Exception e) {
                why = String.valueOf(e);
            }
            if (why == null) {
                // Copied into an effectively final local so the lambda can capture it; on this
                // branch connect returned null, so the engine is set.
                Engine created = engine;
                post(() -> listener.onCompletion(CLOUD, created));
            } else {
                ErrorCode.ErrorMsg msg = new ErrorCode.ErrorMsg(ErrorCode.CONNECT_FAILED, why);
                post(() -> listener.onError(ErrorCode.CONNECT_FAILED, msg));
            }
        }, "core-create").start();
    }

    /**
     * Records up to duration ms of 16 kHz mono audio, streams it to the server, saves it and
     * hands on the server's reply.
     */
    public void recordStart(Context context, final Engine engine, final long duration,
                            final CoreLaunchParam param, final OnLaunchProcessListener listener) {
        if (engine.isDestroyed() || engine.running) {
            fail(engine, listener, ErrorCode.ENGINE_UNAVAILABLE,
                    engine.isDestroyed() ? "the engine is destroyed" : "the engine is already recording");
            return;
        }
        // Set before the thread starts, so a second recordStart on the same engine is refused at
        // once. Clearing stopRequested keeps a recordStop from an earlier recording from ending
        // this one immediately.
        engine.running = true;
        engine.stopRequested = false;
        // Queued before the recording thread exists, so it reaches the listener ahead of that
        // thread's volume updates and result.
        post(() -> listener.onBeforeLaunch(duration));
        new Thread(() -> record(engine, duration, param, listener), "core-record").start();
    }

    /**
     * Only sets the flag. The loop sees it before its next read, so at most one more 100 ms chunk
     * is captured, and the stop message, saving and reply handling still run as for a full
     * recording.
     */
    public void recordStop(Engine engine) {
        engine.stopRequested = true;
    }

    private void record(Engine engine, long duration, CoreLaunchParam param, OnLaunchProcessListener listener) {
        AIConfig config = AIConfig.getInstance();
        String id = UUID.randomUUID().toString().replace("-", "");
        RecordFile recordFile = new RecordFile(new File(config.getRecordFilePath(), id + config.getAudioSuffix()));
        AudioRecord recorder = null;
        try {
            JSONObject audio = new JSONObject().put("audioType", "pcm").put("sampleRate", SAMPLE_RATE)
                    .put("channel", 1).put("sampleBytes", 2);
            engine.sendStart(new JSONObject().put("cmd", "start").put("appKey", config.getAppKey())
                    .put("userId", config.getUserId()).put("audio", audio)
                    .put("request", param.toJSON()).toString());

            int channel = android.media.AudioFormat.CHANNEL_IN_MONO;
            int encoding = android.media.AudioFormat.ENCODING_PCM_16BIT;
            // 1600 samples, which is 100 ms at 16 kHz, is the largest chunk read and sent at a
            // time.
            short[] buffer = new short[SAMPLE_RATE / 10];
            int bufferBytes = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, channel, encoding), buffer.length * 2);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, channel, encoding, bufferBytes);
            recorder.startRecording();

            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            // Samples to capture: 2550 ms gives 2550 × 16000 / 1000 = 40800, read as 25 chunks of
            // 1600 and one of 800. A duration of 0 skips the loop but still sends stop and saves
            // an empty recording.
            long wanted = duration * SAMPLE_RATE / 1000;
            long read = 0;
            while (read < wanted && !engine.stopRequested) {
                int n = recorder.read(buffer, 0, (int) Math.min(buffer.length, wanted - read));
                if (n < 0) {
                    throw new IOException("AudioRecord.read failed: " + n);
                }
                byte[] bytes = new byte[n * 2];
                // Turns the n samples just read into little-endian bytes, the order that both the
                // WAV data and the MP3 encoder's source format expect.
                ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(buffer, 0, n);
                engine.sendAudio(bytes);
                pcm.write(bytes, 0, bytes.length);
                read += n;
                // One update per chunk, about ten a second. Each goes to onRealTimeVolume and also
                // to onAfterLaunch as resultCode 3.
                if (param.isSoundIntensityEnable()) {
                    double dbs = level(buffer, n);
                    JsonResult volume = new JsonResult("{}");
                    volume.put("sound_intensity", dbs);
                    post(() -> {
                        listener.onRealTimeVolume(dbs);
                        listener.onAfterLaunch(3, volume, recordFile);
                    });
                }
            }
            // Freed before the wait for the reply, so the microphone is not held meanwhile;
            // nulling it stops finally from releasing it again.
            recorder.release();
            recorder = null;
            engine.sendStop(new JSONObject().put("cmd", "stop").toString());
            save(recordFile.getRecordFile(), pcm.toByteArray(), config);

            String reply = engine.awaitReply();
            // Cleared before any callback is posted, so a listener may start the next recording
            // from within its result or error callback.
            engine.running = false;
            if (reply == null) {
                fail(engine, listener, ErrorCode.SERVER_TIMEOUT, "no reply from the server in time");
                return;
            }
            engine.log("result " + reply);
            JsonResult result = new JsonResult(reply);
            // A reply whose JSON has an error key is passed on as 1, and any other reply as 2.
            int resultCode = result.has("error") ? 1 : 2;
            post(() -> listener.onAfterLaunch(resultCode, result, recordFile));
        } catch (Exception e) {
            engine.running = false;
            fail(engine, listener, ErrorCode.RECORD_FAILED, String.valueOf(e));
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
    }

    private static void fail(Engine engine, OnLaunchProcessListener listener, int code, String why) {
        engine.log("error " + why);
        ErrorCode.ErrorMsg msg = new ErrorCode.ErrorMsg(code, why);
        post(() -> listener.onError(code, msg));
    }

    /** The level of n samples in dB: 10·log10 of their mean square, 0 for silence. */
    private static double level(short[] samples, int n) {
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += (double) samples[i] * samples[i];
        }
        // Silence returns 0 instead of log10(0). For example, samples all equal to 100 give a mean
        // square of 10000 and 40 dB; full-scale 32767 gives about 90.3 dB.
        return sum == 0 ? 0 : 10 * Math.log10(sum / n);
    }

    /** Writes 16 kHz mono 16-bit PCM as WAV, or as MP3 for any other format. */
    private static void save(File file, byte[] pcm, AIConfig config) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            if (config.isAudioFormatWav()) {
                // The 44-byte header of a PCM WAV. The RIFF size is the file length minus 8 (36 +
                // data), followed by a 16-byte fmt chunk, format 1, 1 channel, 16000 Hz, 32000
                // bytes per second, block align 2 and 16 bits. One second of audio (32000 bytes)
                // gives a RIFF size of 32036 and a 32044-byte file.
                ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes())
                        .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE)
                        .putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                        .put("data".getBytes()).putInt(pcm.length);
                out.write(header.array());
                out.write(pcm);
                return;
            }
            LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                    32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int chunk = encoder.getPCMBufferSize();
            // Feeds the PCM in pieces of the encoder's input size, the last one possibly shorter,
            // and writes however many MP3 bytes each call returns.
            for (int offset = 0; offset < pcm.length; offset += chunk) {
                out.write(mp3, 0, encoder.encodeBuffer(pcm, offset, Math.min(chunk, pcm.length - offset), mp3));
            }
            out.write(mp3, 0, encoder.encodeFinish(mp3));
            encoder.close();
        }
    }

    public void replayStart(Context context, final File file, final OnReplayListener listener) {
        // Keeps one replay at a time: any earlier player is stopped and released first.
        replayStop();
        MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setOnPreparedListener(p -> {
            listener.onBeforeReplay(p.getDuration());
            p.start();
        });
        mediaPlayer.setOnCompletionListener(p -> {
            release(p);
            listener.onAfterReplay(PLAYED);
        });
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener and report PLAYED too.
        mediaPlayer.setOnErrorListener((p, what, extra) -> {
            release(p);
            listener.onError(ErrorCode.REPLAY_FAILED,
                    new ErrorCode.ErrorMsg(ErrorCode.REPLAY_FAILED, "cannot play " + file + ": " + what + "/" + extra));
            return true;
        });
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            release(mediaPlayer);
            listener.onError(ErrorCode.REPLAY_FAILED, new ErrorCode.ErrorMsg(ErrorCode.REPLAY_FAILED, String.valueOf(e)));
        }
    }

    public void replayStop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            release(player);
        }
    }

    private void release(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
        // Clears the field only when it still names this player, so releasing an older player
        // leaves a newer replay in place.
        if (player == mediaPlayer) {
            player = null;
        }
    }

    private static void post(Runnable callback) {
        // Works from any thread: each call makes a Handler on the main looper and queues the
        // callback there.
        new Handler(Looper.getMainLooper()).post(callback);
    }
}

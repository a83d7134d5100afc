/*
 * Drives ModuleLanvatia under Robolectric the way a page would: each test calls a jsmethod_ by
 * name with a Call's context and reads the replies. One EvaluationServer, started for the whole
 * class, answers the engine's evaluation requests. Before each test the module is rebuilt and
 * LanvatiaCommon.serverUrl points at that server. The shadowed microphone plays a short tone and
 * then silence, recordings are saved as MP3, and every played file lasts 300 ms. Tests that change
 * the microphone or the audio format do so before calling createParam and recordStart.
 */
package com.dorrobex.moduleLanvatiaApk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorrobex.Call;
import com.lanvatia.AIConfig;
import com.lanvatia.media.AudioFormat;
import com.lanvatia.server.EvaluationServer;
import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ModuleLanvatiaTest {

    /**
     * Shared by all tests in this class. It is started on port 0, so it takes any free port, and
     * getUrl reports the port it got.
     */
    private static EvaluationServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private ModuleLanvatia module;

    @BeforeClass
    public static void startServer() throws Exception {
        server = EvaluationServer.startOn(0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void makeModule() {
        // Set before the module is built, so each engine created during the test connects to this
        // class's server.
        LanvatiaCommon.serverUrl = server.getUrl();
        module = new ModuleLanvatia(new UZWebView(app));
        // The microphone hears `toneSamples` of a 440 Hz tone, then silence, as fast as it is read.
        feedMicrophone(8000, 0);
        // AIConfig is a singleton shared across tests, so the format is reset here after any test
        // that switches to wav.
        AIConfig.getInstance().setAudioFormat(AudioFormat.mp3);
        // Every played data source reports a 300 ms duration and no preparation delay, which the
        // playback test waits past.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Returns how many samples the microphone has been read for so far. */
    private static AtomicInteger feedMicrophone(int toneSamples, long msPerRead) {
        // Counts samples across all reads, so the tone ends after toneSamples in total however the
        // reads are sized.
        AtomicInteger position = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    int at = position.getAndIncrement();
                    // Sample number at is 8000·sin(2π·440·at/16000): a 440 Hz tone at 16000
                    // samples per second with amplitude 8000. For example, at 0 gives 0, and any
                    // index from toneSamples on gives 0, which is silence.
                    data[offset + i] = at < toneSamples ? (short) (8000 * Math.sin(2 * Math.PI * 440 * at / 16000)) : 0;
                }
                // A delay per read paces the recording in real time; 0 lets each read return at
                // once.
                sleep(msPerRead);
                return size;
            }
        });
        return position;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject[] call(String method, String params) throws Exception {
        Call call = new Call(params);
        // Invokes jsmethod_<method> by reflection, so method is the JS-facing name such as
        // recordStart. An exception thrown by the method arrives wrapped in
        // InvocationTargetException.
        ModuleLanvatia.class.getMethod("jsmethod_" + method, com.uzmap.pkg.uzcore.uzmodule.UZModuleContext.class)
                .invoke(module, call.context);
        return call.await(1);
    }

    /**
     * Asserts that the call failed, then returns the code the module put in the err object, the
     * second element of the reply.
     */
    private static String errorCode(JSONObject[] reply) throws Exception {
        assertFalse(reply[0].getBoolean("success"));
        return reply[1].getString("errorCode");
    }

    @Test
    public void startCopiesTheProvisionFileAndSetsTheAccountAndPaths() throws Exception {
        AIConfig config = AIConfig.getInstance();
        String files = app.getFilesDir().getAbsolutePath();
        assertEquals(LanvatiaCommon.appKey, config.getAppKey());
        assertEquals(LanvatiaCommon.userId, config.getUserId());
        // The provision file, the record folder and the resource folder all sit under the app's
        // files directory.
        assertEquals(files + "/aiengine.provision", config.getProvisionFile());
        assertEquals(files + "/Records", config.getRecordFilePath());
        assertEquals(files + "/Resources", config.getResDirectory());
        File provision = new File(config.getProvisionFile());
        assertTrue(Files.readString(provision.toPath()).startsWith("PLACEHOLDER"));

        Files.writeString(provision.toPath(), "own copy");
        // A provision file already present is left as it is when another LanvatiaInfaces is built.
        new LanvatiaInfaces(app);
        assertEquals("own copy", Files.readString(provision.toPath()));

        // Copies the samples asset folder into the files directory, keeping its folder name.
        LanvatiaCommon.putAssetsToSDCard(app, "samples", files);
        assertEquals("sample\n", Files.readString(new File(files, "samples/sample.txt").toPath()));
    }

    @Test
    public void createParamCreatesTheEngineAndLogsWhenAsked() throws Exception {
        JSONObject[] reply = call("createParam", "{\"isLog\":true}");
        assertTrue(reply[0].getBoolean("success"));
        // A successful createParam carries no err object.
        assertNull(reply[1]);
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "createParamLogs.txt").toPath()),
                StandardCharsets.UTF_8);
        // With isLog true, the log holds the serverTimeout setting of 60 and a line naming the URL
        // the engine connected to.
        assertTrue(log, log.contains("\"serverTimeout\":60") && log.contains("connected " + server.getUrl()));
    }

    @Test
    public void createParamFailsWith00001WhenTheServerIsUnreachableAnd00002WithoutContext() throws Exception {
        LanvatiaCommon.serverUrl = "ws://127.0.0.1:1";
        assertEquals("00001", errorCode(call("createParam", "{\"connectTimeout\":2}")));

        Call call = new Call("{}");
        // Made with a null context, LanvatiaInfaces can't create the engine and replies 00002 on
        // the call's own context.
        new LanvatiaInfaces(null).createParam(call.context);
        assertEquals("00002", errorCode(call.await(1)));
    }

    @Test
    public void recordStartSendsThrottledVolumeAndThenTheServersEvaluation() throws Exception {
        call("createParam", "{}");
        // With duration 1000 the recording lasts one second, 16000 samples, of which the first
        // 8000 are tone. volumeCallBackTime 0 lets each volume reply through.
        Call record = new Call("{\"refText\":\"ni hao\",\"duration\":1000,\"isSoundCallBack\":true,"
                + "\"volumeCallBackTime\":0}");
        module.jsmethod_recordStart(record.context);

        JSONObject[] volume = record.await(1);
        // The first reply is a volume reply, resultType 1, measured while the tone plays.
        assertEquals(1, volume[0].getInt("resultType"));
        assertEquals(75.05, ((JSONObject) volume[0].get("jsonResult")).getDouble("sound_intensity"), 0.01);
        JSONObject[] last = record.await(11);
        assertEquals(2, last[0].getInt("resultType"));
        JSONObject result = (JSONObject) last[0].get("jsonResult");
        assertEquals("ni hao", result.getJSONObject("request").getString("refText"));
        // The server splits the 16000 samples into 50 frames of 320. The 25 tone frames count as
        // voiced, so with rank 100 the overall score is 100·25/50 = 50.
        assertEquals(50, result.getJSONObject("result").getDouble("overall"), 0);
        // 16000 samples at 16000 per second give 1.0 s.
        assertEquals(1.0, result.getJSONObject("result").getDouble("duration"), 0);
        byte[] mp3 = Files.readAllBytes(new File(last[0].getString("recordFile")).toPath());
        // The saved file has the mp3 suffix and begins with 0xFF, the first byte of an MP3 frame
        // header.
        assertTrue(last[0].getString("recordFile").endsWith(".mp3") && (mp3[0] & 0xff) == 0xff);

        // A 60000 volume interval is longer than the recording, so no volume reply comes and the
        // first reply is already the result, resultType 2.
        Call throttled = new Call("{\"refText\":\"ni hao\",\"duration\":1000,\"isSoundCallBack\":true,"
                + "\"volumeCallBackTime\":60000}");
        module.jsmethod_recordStart(throttled.context);
        assertEquals(2, throttled.await(1)[0].getInt("resultType"));
    }

    @Test
    public void recordStartFailsWith20002WithoutRefTextAnd20001WithoutEngine() throws Exception {
        // No engine exists yet here, but the missing refText still yields 20002, so refText is
        // checked before the engine.
        assertEquals("20002", errorCode(call("recordStart", "{}")));
        assertEquals("20001", errorCode(call("recordStart", "{\"refText\":\"ni hao\"}")));
    }

    @Test
    public void recordStopEndsTheRecordingEarlyAndWavFormatSavesWav() throws Exception {
        // An endless tone read at 20 ms per read, so the recording runs in real time and every
        // frame is voiced.
        AtomicInteger heard = feedMicrophone(Integer.MAX_VALUE, 20);
        AIConfig.getInstance().setAudioFormat(AudioFormat.wav);
        call("createParam", "{}");
        Call record = new Call("{\"refText\":\"ni hao\",\"duration\":60000}");
        module.jsmethod_recordStart(record.context);
        // Stop only once the recording has begun, however slowly its thread starts.
        for (int i = 0; i < 1000 && heard.get() == 0; i++) {
            Call.runMainLooper(10);
        }
        // Lets roughly 300 ms more audio be recorded before stopping.
        Call.runMainLooper(300);

        // recordStop answers its own call, and the pending recordStart call then receives its
        // final result.
        assertTrue(call("recordStop", "{}")[0].getBoolean("success"));
        JSONObject[] last = record.await(1);
        JSONObject result = ((JSONObject) last[0].get("jsonResult")).getJSONObject("result");
        // Far below the 60000 duration asked for, which shows the stop cut the recording short.
        assertTrue(result.getDouble("duration") < 5);
        // Every frame holds tone, so all frames are voiced and overall is 100.
        assertEquals(100, result.getDouble("overall"), 0);
        File wav = new File(last[0].getString("recordFile"));
        assertTrue(wav.getName().endsWith(".wav"));
        // A WAV file here is a 44-byte header plus 2 bytes per sample at 16000 samples per second,
        // 32000 bytes a second. For example, 0.32 s gives 44 + 10240 = 10284 bytes.
        assertEquals(44 + Math.round(result.getDouble("duration") * 32000), wav.length());
        assertEquals("RIFF", new String(Files.readAllBytes(wav.toPath()), 0, 4, StandardCharsets.US_ASCII));
    }

    @Test
    public void playBackRecordPlaysTheLastRecordingAndPlayBackRecordStopStopsIt() throws Exception {
        // Before any recording exists, playBackRecord fails with 40001.
        assertEquals("40001", errorCode(call("playBackRecord", "{}")));
        call("createParam", "{}");
        call("recordStart", "{\"refText\":\"ni hao\",\"duration\":500}");

        JSONObject[] played = call("playBackRecord", "{}");
        assertTrue(played[0].getBoolean("success"));

        Call stopped = new Call("{}");
        // Started without waiting for a reply. Stopping it before the 300 ms playback ends means
        // this call never gets a reply.
        module.jsmethod_playBackRecord(stopped.context);
        assertTrue(call("playBackRecordStop", "{}")[0].getBoolean("success"));
        Call.runMainLooper(500);
        assertTrue(stopped.replies.isEmpty());
    }

    @Test
    public void destoryReleasesTheEngineSoRecordingFails() throws Exception {
        // destory with no engine fails with 50001, both before createParam and again after the
        // engine was released.
        assertEquals("50001", errorCode(call("destory", "{}")));
        call("createParam", "{}");

        assertTrue(call("destory", "{}")[0].getBoolean("success"));
        assertEquals("20001", errorCode(call("recordStart", "{\"refText\":\"ni hao\"}")));
        assertEquals("50001", errorCode(call("destory", "{}")));
    }
}

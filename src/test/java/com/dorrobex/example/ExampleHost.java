/*
 * Drives the modules end to end against a local EvaluationServer. run points LanvatiaCommon at the
 * server and installs the fake microphone and media info. It then sends each calls line, by
 * reflection, to a jsmethod_ on the module named before the dot. A wait line hands control to
 * runMainLooper, which refreshes the TrafficStats shadow between 10 ms looper slices. Replies are
 * printed, not asserted.
 */
package com.dorrobex.example;

import android.app.Activity;

import com.dorrobex.Call;
import com.dorrobex.moduleLanvatiaApk.LanvatiaCommon;
import com.dorrobex.moduleLanvatiaApk.ModuleLanvatia;
import com.dorrobex.netspeed.Netspeed;
import com.lanvatia.server.EvaluationServer;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: does the APICloud host's part under Robolectric, the Android host. It makes the
 * modules with the page's UZWebView, runs each line of the calls file (-Dexample.calls, else the
 * calls.txt beside this class) as the page's JS would, prints every reply, and at the end calls
 * each module's onClean as the host does when the page closes. The microphone plays the 16 kHz
 * mono 16-bit WAV named by -Dexample.wav, then silence; TrafficStats follows /proc/net/dev.
 * Run: mvn -B test -Dtest=ExampleHost [-Dexample.calls=FILE] [-Dexample.wav=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    private static final int SAMPLE_RATE = 16000;
    private long[] trafficAtStart;

    @Test
    public void run() throws Exception {
        EvaluationServer server = EvaluationServer.startOn(0);
        LanvatiaCommon.serverUrl = server.getUrl();
        feedMicrophone(System.getProperty("example.wav"));
        // Every data source reports a 1000 ms duration and no preparation delay, so a replay
        // completes after about a second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Baseline for runMainLooper, which reports traffic since this point.
        trafficAtStart = readTraffic();

        UZWebView webView = new UZWebView(Robolectric.buildActivity(Activity.class).setup().get());
        Map<String, UZModule> modules = new LinkedHashMap<>();
        // The keys are the prefixes that calls lines use before the dot.
        modules.put("moduleLanvatia", new ModuleLanvatia(webView));
        modules.put("netspeed", new Netspeed(webView));

        for (String line : readCalls()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // A limit of 2 keeps JSON params that contain spaces in one piece after the name.
            String[] parts = line.split("\\s+", 2);
            if (parts[0].equals("wait")) {
                runMainLooper(Long.parseLong(parts[1]));
                continue;
            }
            String name = parts[0];
            // For moduleLanvatia.foo the module is moduleLanvatia and the method is jsmethod_foo;
            // a name without a dot makes substring throw.
            UZModule module = modules.get(name.substring(0, name.indexOf('.')));
            JSONObject params = new JSONObject(parts.length > 1 ? parts[1] : "{}");
            UZModuleContext context = new UZModuleContext(params,
                    (ret, err) -> System.out.println(name + " ret=" + ret + " err=" + err));
            module.getClass().getMethod("jsmethod_" + name.substring(name.indexOf('.') + 1), UZModuleContext.class)
                    .invoke(module, context);
        }
        // onClean is looked up on UZModule and made accessible, and invoke still dispatches to
        // each module's override.
        Method onClean = UZModule.class.getDeclaredMethod("onClean");
        onClean.setAccessible(true);
        for (UZModule module : modules.values()) {
            onClean.invoke(module);
        }
        server.stop();
    }

    private static List<String> readCalls() throws Exception {
        String file = System.getProperty("example.calls");
        if (file != null) {
            return Files.readAllLines(Paths.get(file));
        }
        // Without -Dexample.calls, the file must be a resource next to this class.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ExampleHost.class.getResourceAsStream("calls.txt"), StandardCharsets.UTF_8))) {
            return in.lines().toList();
        }
    }

    /** The microphone gives the WAV's samples at real-time pace, then silence. */
    private static void feedMicrophone(String wav) throws Exception {
        ShortBuffer samples = ShortBuffer.allocate(0);
        if (wav != null) {
            byte[] bytes = Files.readAllBytes(Paths.get(wav));
            ByteBuffer data = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            // Walks the RIFF chunks from byte 12, past RIFF, size and WAVE. Each chunk is an id, a
            // 4-byte size and its data padded to even length, so a 16-byte fmt chunk at 12 moves
            // the walk to 36.
            for (int at = 12; at + 8 <= bytes.length; at += 8 + data.getInt(at + 4) + (data.getInt(at + 4) & 1)) {
                if (new String(bytes, at, 4, StandardCharsets.US_ASCII).equals("data")) {
                    // Clamped so a truncated file still yields the samples it has.
                    int length = Math.min(data.getInt(at + 4), bytes.length - at - 8);
                    // slice starts the buffer at the data chunk; the header's format fields are
                    // not read.
                    samples = ByteBuffer.wrap(bytes, at + 8, length).slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    break;
                }
            }
        }
        ShortBuffer source = samples;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Guards the shared position of source across reads.
                synchronized (source) {
                    int fromWav = Math.min(size, source.remaining());
                    source.get(buffer, offset, fromWav);
                    // Past the WAV's end, or with no WAV at all, the rest of each read is zeros.
                    java.util.Arrays.fill(buffer, offset + fromWav, offset + size, (short) 0);
                }
                try {
                    // Sleeps as long as the samples last: 1600 samples take 100 ms, so recordings
                    // run at real-time pace.
                    Thread.sleep(size * 1000L / SAMPLE_RATE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** Runs the main looper for ms of real time, so that posted work, timers and the player go on. */
    private void runMainLooper(long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            long[] traffic = readTraffic();
            // Reports the bytes moved since run began, not since boot.
            ShadowTrafficStats.setTotalRxBytes((int) (traffic[0] - trafficAtStart[0]));
            ShadowTrafficStats.setTotalTxBytes((int) (traffic[1] - trafficAtStart[1]));
            Call.runMainLooper(10);
        }
    }

    /** This machine's received and sent bytes over all interfaces, from /proc/net/dev. */
    private static long[] readTraffic() throws Exception {
        long[] total = new long[2];
        for (String line : Files.readAllLines(Paths.get("/proc/net/dev"))) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                // Interface lines read name: counters, and the two header lines have no colon.
                // After the colon, field 0 is received bytes and field 8 is transmitted bytes.
                String[] fields = line.substring(colon + 1).trim().split("\\s+");
                total[0] += Long.parseLong(fields[0]);
                total[1] += Long.parseLong(fields[8]);
            }
        }
        return total;
    }
}

/*
 * Samples the device-wide network byte counters on a timer and reports upload and download speed
 * to the script side of the page through the module callback. jsmethod_getnetSpeed starts the
 * timer only when none is running. The timer stops when jsmethod_destroy or onClean is called, or
 * when the counters are unsupported. Each tick runs on the Handler's thread and updates the shared
 * last-reading fields there.
 */
package com.dorrobex.netspeed;

import android.net.TrafficStats;
import android.os.Handler;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Netspeed extends UZModule {

	/**
	 * Null means no sampling is running; every stop path sets it back to null so a later
	 * getnetSpeed call can start again.
	 */
	private Timer totaltimer;
	/**
	 * A value of zero means there is no previous reading yet.
	 */
	private long lastTotalRxBytes = 0;
	private long lastTotalTxBytes = 0;

	public Netspeed(UZWebView webView) {
		super(webView);
	}
	
	public void jsmethod_getnetSpeed(final UZModuleContext moduleContext){
		
		if (totaltimer == null) {
			totaltimer = new Timer();
			// A new sampling starts without the baseline of an earlier one.
			lastTotalRxBytes = 0;
			lastTotalTxBytes = 0;
			// This is the sampling period in seconds, and it is also the divisor. A value of 0 or
			// below makes schedule throw before any tick runs.
			final long fresh = moduleContext.optLong("fresh", 2);

			// The Handler is bound to the caller's Looper, so counter reads, field updates and
			// callbacks run there rather than on the Timer thread.
			final Handler handler = new Handler();
			final TimerTask task = new TimerTask() {
				// This stays -1 once it is set, because the task object lives across ticks.
				int errcode = 0;

				@Override
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							long totalRxbytes = getTotalRxBytes();
							long totalTxbytes = getTotalTxBytes();
							long totalRx, totalTx;
							// With readings of 10,000 then 14,000 bytes and fresh = 2, the result
							// is (14,000 - 10,000) / 2 = 2,000 bytes per second. The first tick
							// has no baseline and reports 0.
							if (lastTotalRxBytes != 0) {
								totalRx = (totalRxbytes - lastTotalRxBytes)
										/ fresh;
								totalTx = (totalTxbytes - lastTotalTxBytes)
										/ fresh;
							} else {
								totalRx = 0;
								totalTx = 0;
							}
							lastTotalTxBytes = totalTxbytes;
							lastTotalRxBytes = totalRxbytes;
							JSONObject ret = new JSONObject();
							JSONObject err = new JSONObject();
							// The counters are unsupported here, so the timer stops, but this tick
							// still reports once with code -1.
							if (totalRxbytes == -1) {
								errcode = -1;
								totaltimer.cancel();
								totaltimer = null;
							}
							try {
								ret.put("speedup", totalTx);
								ret.put("speeddown", totalRx);
								err.put("code", errcode);
								moduleContext.error(ret, err, false);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			};
			// The first sample is taken after 1 s, and later samples come every fresh seconds.
			totaltimer.schedule(task, 1 * 1000, fresh * 1000);
		}
	
	}
	
	@Override
    protected void onClean() {
		super.onClean();
        if (totaltimer != null) {
        	totaltimer.cancel();
        	totaltimer = null;
        }
    }

	public void jsmethod_destroy(UZModuleContext moduleContext) {
		if (totaltimer != null) {
			totaltimer.cancel();
			totaltimer = null;
		}
	}

	private long getTotalRxBytes() {
		return TrafficStats.getTotalRxBytes() == TrafficStats.UNSUPPORTED ? -1
				: TrafficStats.getTotalRxBytes();
	}

	private long getTotalTxBytes() {
		return TrafficStats.getTotalTxBytes() == TrafficStats.UNSUPPORTED ? -1
				: TrafficStats.getTotalTxBytes();
	}

}

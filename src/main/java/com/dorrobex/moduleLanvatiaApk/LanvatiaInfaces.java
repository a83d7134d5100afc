/*
 * Runs a speech-evaluation engine for a JS caller. It creates the engine, records and scores one
 * utterance, stops the recording, replays the last recording and releases the engine. createParam
 * builds the engine through a listener and stores it in the inherited zEngine field. recordStart
 * needs that engine: it sends throttled volume events and one final result through the caller's
 * callback, and stores the returned file in lastRecordFile, which playBackRecord replays later.
 * recordStop and destory act on the same zEngine, and destory clears it, so recording again needs
 * a new createParam. Each method answers through the UZModuleContext passed in, and only
 * exceptions raised while the method itself runs fall to its catch-all handler.
 */
package com.dorrobex.moduleLanvatiaApk;

import android.content.Context;
import android.util.Log;

import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;
import com.lanvatia.core.OnCreateProcessListener;
import com.lanvatia.core.OnLaunchProcessListener;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.util.FileHelper;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.media.OnReplayListener;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the speech-evaluation engine to JS callbacks. Every reply carries a "success" flag, and
 * every error goes through LanvatiaCommon.GetError as (title, detail, code). Code 90001 always means
 * an unexpected exception.
 */
public class LanvatiaInfaces extends BaseAudioMain {
    Boolean VolumeCallBackFun = true;
    /**
     * Epoch time in milliseconds of the last volume event passed to JS. It starts at 0, so the
     * first event of the first recording always goes through, and it is not reset between
     * recordings.
     */
    long VolumeDateTime = 0l;//控制语音实时回调的时间变量
    /**
     * Minimum gap in milliseconds between two forwarded volume events. recordStart overwrites it
     * from volumeCallBackTime on every call, with a default of 1000.
     */
    long VolumeCallBackTime = 1000l;//控制语音实时回调的时间
    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    protected String TAG = this.getClass().getName();
    public LanvatiaInfaces(Context context) {
        // The context is stored before any other call, and a null one is not rejected here.
        // createParam reports it later as 00002, and recordStart ends up answering 20001.
        super.setContext(context);
        super.initConfig();
    }


    /**
     * 创建评测引擎
     *
     * @param mcontext
     */
    @Override
    public void createParam(final UZModuleContext mcontext) {
        // Declared final so the anonymous listener can fill and send this same object.
        final JSONObject ret = new JSONObject();
        VolumeCallBackFun = true;
        try {
            if (this.getContext() == null) {
                ret.put("success", false);
                mcontext.error(ret, LanvatiaCommon.GetError("创建引擎失败，丢失上下文context", "丢失上下文context，重新实例化类并创建引擎->重试", "00002"),
                        true);
            } else {
                // Both timeouts fall back to 20 and 60 when the JS options omit them. They go
                // straight into CoreCreateParam together with the server URL from LanvatiaCommon.
                final int connectTimeout = mcontext.optInt("connectTimeout", 20);//连接超时
                final int serverTimeout = mcontext.optInt("serverTimeout", 60);//服务端返回的时间
                boolean isLog = mcontext.optBoolean("isLog", false);//默认不开启日志

                String currCoreUrl = LanvatiaCommon.serverUrl;
                CoreCreateParam param = new CoreCreateParam(currCoreUrl, connectTimeout, serverTimeout, false);
                // With isLog set, profiling output is written to createParamLogs.txt in the app's
                // files directory; otherwise profiling stays as the constructor set it.
                if (isLog) {
                    param.setProfEnable(true);
                    param.setProfOutput(FileHelper.getFilesDir(this.getContext()).getAbsolutePath()
                            + "/createParamLogs.txt");
                }

                // Building the parameter JSON for the log can throw. The failure is only printed,
                // so engine creation still goes ahead.
                try {
                    Log.d(TAG, "new cfgText:" + param.getCoreCreateParams());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //创建引擎
                zCoreService.initCore(this.getContext(), param, new OnCreateProcessListener() {

                    @Override
                    public void onError(int errorCode, ErrorCode.ErrorMsg errorMsg) {
                        Log.e(TAG, "创建引擎错误->" + errorMsg);
                        try {
                            ret.put("success", false);
                            JSONObject errorObj = LanvatiaCommon.GetError("创建化引擎失败", "" + errorMsg, "00001");
                            mcontext.error(ret, errorObj, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    //创建成功
                    @Override
                    public void onCompletion(int type, Engine mCoreEngine) {
                        // zEngine is assigned only here and cleared by destory, so recordStart
                        // answers 20001 until creation has succeeded.
                        zEngine = mCoreEngine;
                        try {
                            ret.put("success", true);
                            ret.put("msg", "引擎创建成功");
                            mcontext.success(ret, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Only exceptions thrown while createParam itself runs land here, for example from
            // building the param or calling initCore. Engine failures reported later come through
            // onError instead.
            try {
                ret.put("success", false);
                mcontext.error(ret, LanvatiaCommon.GetError("创建引擎时异常", e.getMessage(), "90001"), true);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

	/**
	 * 开始录音评测
	 * @param mcontext
	 */
    @Override
    public void recordStart(final UZModuleContext mcontext) {
        final JSONObject ret = new JSONObject();
        VolumeCallBackFun = false;
        try {
            String evalText = mcontext.optString("refText", "");
            // Checked before anything else, so a missing or empty refText gets 20002 even when no
            // engine exists.
            if ("".equals(evalText)) {
                ret.put("success", false);
                mcontext.error(ret, LanvatiaCommon.GetError("请传入测评语句", "请传入测评语句", "20002"),
                        true);
                return;
            }

            // Only the exact strings rank100 and rank4 set a rank. Any other value leaves the rank
            // as the CoreLaunchParam constructor left it.
            String rankStr = mcontext.optString("rank", "rank100");//默认100分制
            Boolean atUrl = mcontext.optBoolean("attachAudioUrl", true);//是否附带原始录音音频数据
            Boolean extDetail = mcontext.optBoolean("extWordScore", true);//是否返回单词详细信息
            // precision defaults to 1 and is narrowed from double to float for setPrecision.
            float rankPrecision = (float) mcontext.optDouble("precision", 1);//语音参数
            Boolean isSoundCall = mcontext.optBoolean("isSoundCallBack", false);//语音强度实时回调
            // Read on every start, so the volume throttle uses the latest call's interval. A value
            // of 0 forwards every volume event.
            VolumeCallBackTime = mcontext.optLong("volumeCallBackTime", 1000);//单位毫秒
            String key = mcontext.optString("coreType", "cn_sent_score");
            CoreType coreType = LanvatiaCommon.GetCoreType(key);//语音类型
            // Recording length passed to recordStart, with a default of 10000 ms, that is 10 s.
            final long duration = mcontext.optLong("duration", 10000l);//录制时长（单位毫秒）
            // With no engine stored (createParam never completed, or destory ran), the else branch
            // answers 20001.
            if (zEngine != null) {
                if (this.getContext() == null) {
                    ret.put("success", false);
                    mcontext.error(ret, LanvatiaCommon.GetError("开启录音失败，丢失上下文context", "丢失上下文context，销毁当前引擎->重新创建引擎->重试", "20001"), true);
                    return;
                }
                //使用延拓方法进行评测参数设置
                //rank100-100分制  rank4-4分制
                //extWordDetails参数，true-支持单词详细文本信息，false-不支持
                CoreLaunchParam param = new CoreLaunchParam(true, coreType, false, evalText, true);
                if (rankStr.equals("rank100")) {
                    param.setRank(Rank.rank100);
                } else if (rankStr.equals("rank4")) {
                    param.setRank(Rank.rank4);
                }
                param.getRequest().setAttachAudioUrl(atUrl);
                param.setClientParamsExtWordDetailsForEnPredScore(extDetail);
                param.setPrecision(rankPrecision);
                // Voice activity detection is always turned off here, whatever the JS options say,
                // while sound intensity reporting follows isSoundCallBack.
                param.setVadEnable(false);
                param.setSoundIntensityEnable(isSoundCall);

                // Word-level details are requested only for the cn_pred_raw core type key.
                if (key.equals("cn_pred_raw")) {
                    param.setResultDetailsWordForCnPredRaw(true);
                }

                zCoreService.recordStart(this.getContext(), zEngine, duration, param,
                        new OnLaunchProcessListener() {

                            @Override
                            public void onAfterLaunch(int resultCode, JsonResult jsonResult,
                                                      RecordFile recordFile) {
                                // Overwritten on every callback, volume events and failures
                                // included, so playBackRecord replays whatever file the latest
                                // callback delivered.
                                lastRecordFile = recordFile;
                                Log.d(
                                        TAG,
                                        "resultCode->" + resultCode + " jsonResult->" + jsonResult
                                                + " recordFile->" + recordFile);

                                // Dispatch on resultCode: 1 is a failure (20004), 3 is a volume
                                // event and any other code is the final result. Failures and final
                                // results carry resultType 2, volume events resultType 1.
                                if (resultCode == 1) {
                                    try {
                                        ret.put("success", false);
                                        ret.put("resultType", 2);
                                        JSONObject errorObj = LanvatiaCommon.GetError("录音评测失败了", "resultCode:" + resultCode + ";jsonResult:" + jsonResult, "20004");
                                        mcontext.error(ret, errorObj, true);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (resultCode == 3) {//语音实时回调
                                    try {
                                        // A fresh object for each volume event keeps these fields
                                        // out of ret, which the final reply still uses.
                                        JSONObject volumeRet = new JSONObject();
                                        volumeRet.put("success", true);
                                        volumeRet.put("resultType", 1);
                                        volumeRet.put("resultCode", resultCode);
                                        volumeRet.put("jsonResult", jsonResult);
                                        volumeRet.put("recordFile", recordFile);
                                        Date curDate = new Date();
                                        // Example with VolumeCallBackTime 1000: if the last send
                                        // was at t, an event at t+400 is dropped (400 < 1000), and
                                        // one at t+1100 is sent (1100 >= 1000) and becomes the new
                                        // reference. Dropped events are not queued.
                                        long timeInterval = curDate.getTime() - VolumeDateTime;
                                        if (timeInterval >= VolumeCallBackTime) {
                                            // Updated only when an event is sent, so the gap is
                                            // measured from the last forwarded event, not from the
                                            // last one received.
                                            VolumeDateTime = curDate.getTime();
                                            mcontext.success(volumeRet, false);//保持js回调状态
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {//有回传评测结果了 resultCode
                                    try {
                                        // The result and the record file object are put into ret
                                        // as received and sent as the closing reply.
                                        ret.put("success", true);
                                        ret.put("resultType", 2);
                                        ret.put("resultCode", resultCode);
                                        ret.put("jsonResult", jsonResult);
                                        ret.put("recordFile", recordFile);
                                        mcontext.success(ret, true);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, ErrorCode.ErrorMsg errorMsg) {
                                // Launch errors reply 20003, unlike 20004, which means the launch
                                // completed but returned resultCode 1.
                                Log.e(TAG, "errorMsg->" + errorMsg);
                                try {
                                    ret.put("success", false);
                                    JSONObject errorObj = LanvatiaCommon.GetError("开始录音失败", "明细：" + errorMsg, "20003");
                                    mcontext.error(ret, errorObj, true);
                                } catch (JSONException e) {
                                }
                            }

                            // Left empty: volume reaches JS only through resultCode 3 in
                            // onAfterLaunch.
                            @Override
                            public void onRealTimeVolume(double dbs) {
                            }

                            @Override
                            public void onBeforeLaunch(long duration) {
                                Log.i(TAG, "duration->" + duration);
                            }
                        });
            } else {
                ret.put("success", false);
                mcontext.error(ret, LanvatiaCommon.GetError("开启录音失败", "销毁当前引擎->重新创建引擎->重试", "20001"), true);
            }
        } catch (Exception e) {
            try {
                ret.put("success", false);
                mcontext.error(ret, LanvatiaCommon.GetError("开启录音时异常", e.getMessage(), "90001"), true);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

	/**
	 * 手动调用结束评测接口，停止录音
	 * @param mcontext
	 */
    @Override
    public void recordStop(UZModuleContext mcontext) {
        JSONObject ret = new JSONObject();
        VolumeCallBackFun = true;
        try {
            String msg = "";

            // The reply is success in every case that does not throw. Stop is sent only when the
            // engine reports it is running, so repeated calls, or a call with no engine, just
            // change msg.
            if (zEngine != null) {
                if (zEngine.isRunning()) {
                    zCoreService.recordStop(zEngine);
                }
                msg = "停止录音成功！";
            } else {
                msg = "没有录音，无需停止！";
            }
            ret.put("success", true);
            ret.put("msg", msg);
            mcontext.success(ret, true);
        } catch (Exception e) {
            try {
                ret.put("success", false);
                mcontext.error(ret, LanvatiaCommon.GetError("停止录音时异常", e.getMessage(), "90001"), true);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 播放当前评测的最后一次录音文件
     *
     * @param mcontext
     */
    @Override
    public void playBackRecord(final UZModuleContext mcontext) {
        final JSONObject ret = new JSONObject();
        try {
            // When lastRecordFile is null, the reply is 40001 and nothing is played.
            if (lastRecordFile == null) {
                ret.put("success", false);
                mcontext.error(ret, LanvatiaCommon.GetError("不存在录音文件", "可能是长时间不访问导致录音丢失，请重试录音！", "40001"), true);
            } else {
                File recordFile = lastRecordFile.getRecordFile();
                // Replay goes through the service, not zEngine, so it does not need a live engine.
                // onAfterReplay reports success whatever resultCode it receives, and onError
                // replies 40002.
                zCoreService.replayStart(this.getContext(), recordFile, new OnReplayListener() {

                    @Override
                    public void onError(int errorCode, ErrorCode.ErrorMsg errorMsg) {
                        Log.e(TAG, "errorMsg->" + errorMsg);
                        try {
                            ret.put("success", false);
                            JSONObject errorObj = LanvatiaCommon.GetError("回放录音错误", "" + errorMsg, "40002");
                            mcontext.error(ret, errorObj, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBeforeReplay(long duration) {
                        Log.d(TAG, "duration->" + duration);
                    }

                    @Override
                    public void onAfterReplay(int resultCode) {
                        Log.d(TAG, "resultCode->" + resultCode);

                        try {
                            ret.put("success", true);
                            ret.put("msg", "播放完成！");
                            mcontext.success(ret, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            try {
                ret.put("success", false);
                mcontext.error(ret, LanvatiaCommon.GetError("回放录音时异常", e.getMessage(), "90001"), true);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
	/**
	 * 停止录音回放，调用该方法将会停止引擎对当前录音文件的播放
	 * @param mcontext
	 */
    @Override
    public void playBackRecordStop(UZModuleContext mcontext) {
        JSONObject ret = new JSONObject();
        try {
            // Checks the service rather than zEngine, so stopping replay still works after
            // destory. Success is sent without knowing whether anything was playing.
            if (zCoreService != null) {
                zCoreService.replayStop();
                ret.put("success", true);
                ret.put("msg", "停止成功");
                mcontext.success(ret, true);
            } else {
                ret.put("success", false);
                mcontext.error(ret, LanvatiaCommon.GetError("当前引擎不存在", "当前引擎不存在", "50001"), true);
            }
        } catch (Exception e) {
            try {
                ret.put("success", false);
                mcontext.error(ret, LanvatiaCommon.GetError("停止回放录音时异常", e.getMessage(), "90001"), true);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

	/**
	 * 销毁引擎
	 * @param mcontext
	 */
    @Override
    public void destory(UZModuleContext mcontext) {
        JSONObject ret = new JSONObject();
        try {
            // Fails with 50001 when no engine exists: none was created, or it was destroyed.
            if (zEngine != null) {
                // If destory throws, the field is not cleared and the reply is 90001, so a later
                // call works on the same engine again.
                zEngine.destory();
                zEngine = null;
                ret.put("success", true);
                ret.put("msg", "引擎释放成功！");
                mcontext.success(ret, true);
            } else {
                ret.put("success", false);
                mcontext.error(ret, LanvatiaCommon.GetError("当前引擎不存在", "当前引擎不存在", "50001"), true);
            }
        } catch (Exception e) {
            try {
                ret.put("success", false);
                mcontext.error(ret, LanvatiaCommon.GetError("删除引擎时异常", e.getMessage(), "90001"), true);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }


}

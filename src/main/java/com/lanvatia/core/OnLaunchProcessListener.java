package com.lanvatia.core;

import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * Told on the main thread how a recording goes. onAfterLaunch's resultCode is 1 for a server
 * reply that carries an error, 2 for the final result and 3 for a sound intensity update.
 */
public interface OnLaunchProcessListener {
    void onAfterLaunch(int resultCode, JsonResult jsonResult, RecordFile recordFile);

    void onError(int errorCode, ErrorCode.ErrorMsg errorMsg);

    void onRealTimeVolume(double dbs);

    void onBeforeLaunch(long duration);
}

package com.lanvatia.core;

import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * Told on the main thread whether CoreService.initCore made an engine.
 */
public interface OnCreateProcessListener {
    void onError(int errorCode, ErrorCode.ErrorMsg errorMsg);

    void onCompletion(int type, Engine engine);
}

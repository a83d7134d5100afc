package com.lanvatia.media;

import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * Told on the main thread how the replay of a recording goes.
 */
public interface OnReplayListener {
    void onError(int errorCode, ErrorCode.ErrorMsg errorMsg);

    void onBeforeReplay(long duration);

    void onAfterReplay(int resultCode);
}

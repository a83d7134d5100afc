/*
 * Defines the integer codes that listeners receive, and ErrorMsg, which pairs a code with its
 * text. ErrorMsg has private fields and no getters, so toString is the only way it exposes them.
 */
package com.lanvatia.cube.util.constant;

/**
 * The engine's error codes, and the message that goes with each error.
 */
public final class ErrorCode {

    public static final int CONNECT_FAILED = 1001;
    public static final int ENGINE_UNAVAILABLE = 2001;
    public static final int RECORD_FAILED = 2002;
    public static final int SERVER_TIMEOUT = 2003;
    public static final int REPLAY_FAILED = 4001;

    private ErrorCode() {
    }

    public static class ErrorMsg {

        private final int code;
        private final String message;

        public ErrorMsg(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Gives, for example, ErrorMsg{code=2003, message=no reply from the server in time}.
         */
        @Override
        public String toString() {
            return "ErrorMsg{code=" + code + ", message=" + message + "}";
        }
    }
}

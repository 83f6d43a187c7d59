// Stand-in for the Tencent MBox SDK (a game server and SDK that can't be had): one answer, code 0
// for success and -1 for a failure, with its text.
package com.tencent.mbox.cp;

public class ResponseInfo {

    private final int code;
    private final String message;

    public ResponseInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

/* Stand-in for the simplesdk channel SDK (com.simplesdk): why a call failed. */
package com.simplesdk.base.userpayment;

public class State {

    private final int code;
    private final String msg;

    public State(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

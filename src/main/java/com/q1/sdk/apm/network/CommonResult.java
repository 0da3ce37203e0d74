/*
 * Response holder; success looks at code alone and ignores message.
 */
package com.q1.sdk.apm.network;

/**
 * Answer of the vendor's log endpoints: code 1 is success.
 */
public class CommonResult {
    public int code;
    public String message;

    public boolean success() {
        return code == 1;
    }
}

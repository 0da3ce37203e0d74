package com.q1.sdk.abroad.entity;

/**
 * A response whose result is a single long, which is 0 until set.
 */
public class DateEntity extends BaseRespEntityV2 {
    protected long result;

    public long getResult() {
        return result;
    }

    public void setResult(long result) {
        this.result = result;
    }
}

/*
 * Logging contract with tagged and untagged info, debug, warning and error methods.
 */
package com.q1.sdk.abroad.log;

public interface ILog {
    void i(String tag, String msg);

    void d(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void i(Object msg);

    void d(Object msg);

    void w(Object msg);

    void e(Object msg);
}

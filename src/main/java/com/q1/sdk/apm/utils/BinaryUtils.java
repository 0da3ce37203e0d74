/*
 * Bit-flag test: with(6, 2) is true, with(6, 3) is false.
 */
package com.q1.sdk.apm.utils;

public class BinaryUtils {
    /**
     * True when every bit of flag is set in value.
     */
    public static boolean with(int value, int flag) {
        return (value & flag) == flag;
    }
}

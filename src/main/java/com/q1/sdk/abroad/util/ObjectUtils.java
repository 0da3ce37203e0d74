/*
 * Object helpers; closeQuietly lets cleanup code close a resource without its own try block.
 */
package com.q1.sdk.abroad.util;

import java.io.Closeable;
import java.io.IOException;

public class ObjectUtils {

    /**
     * Closes it if not null, ignoring a failure.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is swallowed; a runtime exception from close still propagates.
            closeable.close();
        } catch (IOException e) {
            // ignore
        }
    }
}

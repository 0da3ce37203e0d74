/*
 * Supplies cache capacities derived from the device's per-app memory class; the one built-in type
 * scales that figure and caps it at 150 entries.
 */
package com.q1.sdk.abroad.service.cache;

import android.app.ActivityManager;
import android.content.Context;

public interface CacheType {

    int calculateCacheSize(Context context);

    CacheType REPOSITORY_FACTORY_CACHE = new CacheType() {

        private static final int MAX_SIZE = 150;

        /**
         * a cache of atmost the given fraction of the available memory.
         */
        private static final float MAX_SIZE_MULTIPLIER = 0.002f;

        @Override
        public int calculateCacheSize(Context context) {
            final ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            final int memoryClass = activityManager.getMemoryClass();
            // getMemoryClass is in megabytes, so 64 gives 0.002 × 64 × 1024 = 131 after
            // truncation, while 256 gives 524, which the check below lowers to 150.
            int size = (int) (MAX_SIZE_MULTIPLIER * memoryClass * 1024);

            if (size >= MAX_SIZE) {
                return MAX_SIZE;
            } else {
                return size;
            }

        }
    };
}

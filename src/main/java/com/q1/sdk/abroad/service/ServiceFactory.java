/*
 * Hands out one cached instance per service class, keyed by canonical class name in an LruCache
 * sized from the application. Missing instances are created by reflection through the no-arg
 * constructor. Both methods are static synchronized on the class, so a lookup and the insert that
 * follows it cannot interleave across threads.
 */
package com.q1.sdk.abroad.service;

import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.service.cache.Cache;
import com.q1.sdk.abroad.service.cache.CacheType;
import com.q1.sdk.abroad.service.cache.LruCache;
import com.q1.sdk.abroad.util.LogUtils;

/**
 * @desc 服务工厂
 */
public class ServiceFactory {
    private static Cache<String, Object> mCacheServices = null;

    /**
     * The cache is built on the first call, using Q1Sdk's application to size it.
     */
    public static synchronized <T> T obtain(Class<T> clazz) {
        if (null == mCacheServices) {
            mCacheServices = new LruCache<>(
                    CacheType.REPOSITORY_FACTORY_CACHE.calculateCacheSize(Q1Sdk.sharedInstance().getApplication()));
        }

        T result;
        // A hit is cast unchecked to T. An entry evicted by the LRU policy is recreated on the
        // next request, so callers may then get a new instance.
        Object cached = mCacheServices.get(clazz.getCanonicalName());
        if (null != cached) {
            result = (T) cached;
        } else {
            result = obtainClazz(clazz);
            mCacheServices.put(clazz.getCanonicalName(), result);
        }

        return result;
    }

    /**
     * newInstance needs an accessible no-arg constructor. The listed failures are printed and end
     * in a NullPointerException naming the class, so obtain never returns null.
     */
    private static synchronized <T> T obtainClazz(Class<T> clazz) {
        T result = null;
        try {
            result = clazz.newInstance();

        } catch (ClassCastException e) {
            e.printStackTrace();

        } catch (InstantiationException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (null == result) {
            String errorMsg = "DataSourceFactory.obtain(Class clazz) , " + clazz.getName() + " cannot find. ";
            LogUtils.e(errorMsg);
            throw new NullPointerException(errorMsg);
        }

        return result;
    }
}

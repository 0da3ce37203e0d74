package com.q1.sdk.abroad.base;

/**
 * 支持低版本的方法引用工具
 *
 * @param <R> 返回值类型
 */
@FunctionalInterface
public interface Function<R> {

    /**
     * 与原方法同名, 方便引用
     * @return 方法返回
     */
    R apply();
}

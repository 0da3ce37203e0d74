package com.q1.sdk.abroad.repository.base;

/**
 * <pre>
 *     desc  : 基础Repository方法限定、规则
 * </pre>
 */
public interface BaseAbsRepository {

    /******** life cycle ********/

    /**
     * 生命周期
     */
    void onStart();

    /**
     * Counterpart of onStart; AbsRepository supplies empty defaults for both.
     */
    void onDestroy();

}

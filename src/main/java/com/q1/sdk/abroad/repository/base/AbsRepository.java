package com.q1.sdk.abroad.repository.base;

/**
 * <pre>
 *     desc  : Repository基类
 * </pre>
 */
public abstract class AbsRepository<T> implements BaseAbsRepository {

    /******** 可以复写的方法 ********/
    /**
     * 初始化
     */
    public void init(T data) {

    }

    /**
     * 预读取
     */
    public void doPreRead() {

    }

    /**
     * 数据迁移
     */
    public void doMigrate() {

    }


    /******** OnDestroy ********/

    @Override
    public void onDestroy() {

    }

    /******** OnStart ********/

    @Override
    public void onStart() {

    }

}

/*
 * Adds the bind payload to the V2 body. result is null until it is filled from the body, so check
 * it before reading getUsertype.
 */
package com.q1.sdk.abroad.entity;

/**
 * Answer of the guest and user binds: {"code":0,"result":{"usertype":2}}, usertype being the bound platform.
 */
public class BindingEntity extends BaseRespEntityV2 {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int usertype;

        public int getUsertype() {
            return usertype;
        }
    }
}

/*
 * A single static account string, shared across the whole process. It starts empty, and any code
 * can read or overwrite it.
 */
package com.q1.sdk.abroad.entity;

public class PayExtDataEntity {
    // 用户下单数据
    public static String account = "";
}

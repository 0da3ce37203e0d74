/*
 * Public fields with no methods; key and value stay null until filled.
 */
package com.q1.sdk.abroad.entity;

/**
 * One text of the server's language settings: the name of the SDK string it replaces and its text.
 */
public class TextBean {
    public String key;
    public String value;
}

package com.q1.sdk.abroad.entity;

/**
 * Type parameter of the deprecated Q1ResponseCallback; it holds nothing.
 */
@Deprecated
public class Response<T> {
}

package com.q1.sdk.abroad.manager;

/**
 * Base of the MyCard payment.
 */
public abstract class MyCardPayManager extends PayManager {
}

/*
 * Deprecated class with no members; there is nothing in it to call.
 */
package com.q1.sdk.abroad.http;

@Deprecated
public class ResponseParser {
}

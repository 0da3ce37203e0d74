/*
 * Plain mutable settings that are handed to IReporter.init.
 */
package com.q1.sdk.abroad.report;

public class InitConfig {

	public String appId;

	public String serverUrl;

	public boolean adjustBackTo;

}

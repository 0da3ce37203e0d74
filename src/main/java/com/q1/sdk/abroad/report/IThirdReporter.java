/*
 * Contract for the channel reporters that ThirdSdkReporter forwards each event to; TwReporter and
 * TwV3Reporter implement it.
 */
package com.q1.sdk.abroad.report;

import com.q1.sdk.abroad.report.entity.EventParams;

public interface IThirdReporter {
	void trackStartEvent(EventParams data);

	void trackUserEvent(EventParams data);

	void trackEvent(EventParams eventParams);
}

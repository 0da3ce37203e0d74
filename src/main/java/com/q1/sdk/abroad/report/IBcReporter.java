/*
 * Reporter contract with one entry point for start events and one for user events.
 */
package com.q1.sdk.abroad.report;

import com.q1.sdk.abroad.report.entity.EventParams;

public interface IBcReporter {
	void trackStartEvent(EventParams data);

	void trackUserEvent(EventParams data);
}

/*
 * Forwards each event synchronously, in list order, to the channel reporters built in the
 * constructor: TwReporter first, then TwV3Reporter.
 */
package com.q1.sdk.abroad.report;

import com.q1.sdk.abroad.report.entity.EventParams;

import java.util.ArrayList;
import java.util.List;

public class ThirdSdkReporter {
	private static ThirdSdkReporter sReporterSdk;
	private List<IThirdReporter> mReporters;

	public static ThirdSdkReporter getInstance() {
		if (sReporterSdk == null) {
			synchronized (Reporter.class) {
				if (sReporterSdk == null) {
					sReporterSdk = new ThirdSdkReporter();
				}
			}
		}
		return sReporterSdk;
	}

	/**
	 * Both reporters are always added, and each decides in its own init whether to act or ignore
	 * calls. Every instance builds its own list and its own reporters.
	 */
	public ThirdSdkReporter() {
		if (mReporters == null) {
			mReporters = new ArrayList<>();
		}
		{
			//add platform
			IThirdReporter twReporter = new TwReporter();
			mReporters.add(twReporter);
		}
		{
			//add platform
			IThirdReporter twV3Reporter = new TwV3Reporter();
			mReporters.add(twV3Reporter);
		}
	}

	public void trackStartEvent(EventParams data) {
		// An exception from one reporter propagates and skips the reporters after it.
		for (IThirdReporter reporter : mReporters) {
			reporter.trackStartEvent(data);
		}
	}

	public void trackUserEvent(EventParams data) {
		for (IThirdReporter reporter : mReporters) {
			reporter.trackUserEvent(data);
		}
	}

	public void trackEvent(EventParams eventParams) {
		for (IThirdReporter reporter : mReporters) {
			reporter.trackEvent(eventParams);
		}
	}
}

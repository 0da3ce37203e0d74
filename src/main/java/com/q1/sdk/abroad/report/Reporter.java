/*
 * Central event reporter: lifecycle hooks and named events build or relabel an EventParams and
 * pass it to trackStartEvent or trackUserEvent. Those two save game data through GameDataManager,
 * report through ReportApi to a BC target and THINKING_SDK, then give the same object to
 * ThirdSdkReporter. The saved data is cleaned from the report's callback. onCreate, onResume and
 * onPause also send their own event straight to THINKING_GAME. The channel reporters match the
 * action strings set here, so renaming one changes what they forward.
 */
package com.q1.sdk.abroad.report;

import com.q1.common.reporter.ReportApi;
import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.callback.DefaultReportCallback;
import com.q1.common.reporter.callback.ReportCallback;
import com.q1.common.reporter.core.ReportCall;
import com.q1.common.reporter.entity.ReportResponse;
import com.q1.common.util.TimeUtils;
import com.q1.sdk.abroad.report.entity.EventParams;
import com.q1.sdk.abroad.report.util.ReportSpUtils;
import com.q1.sdk.abroad.reportV2.ReportManager;
import com.q1.sdk.abroad.reportV2.ReportUtils;
import com.q1.sdk.abroad.reportV2.data.GameDataManager;
import com.q1.sdk.abroad.util.Q1SpUtils;

import java.util.Map;

public class Reporter {
	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static Reporter sReporterSdk;

	private Reporter() {
	}

	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both saw null from each creating one.
	 */
	public static Reporter getInstance() {
		if (sReporterSdk == null) {
			synchronized (Reporter.class) {
				if (sReporterSdk == null) {
					sReporterSdk = new Reporter();
				}
			}
		}
		return sReporterSdk;
	}

	public void onCreate() {
		// The extra is written as key=value; pairs, the same form TwV3Reporter parses; a start
		// count of 3 gives "startNum=3;".
		String paramEx = "startNum=" + Q1SpUtils.getStartNum() + ";";
		EventParams.Builder builder = new EventParams.Builder();
		EventParams eventParams = builder
				.action("onCreate")
				.extra(paramEx)
				.build();
		trackStartEvent(eventParams);

		// This second report is independent of trackStartEvent: it goes only to THINKING_GAME
		// under its own action and carries the isfirst flag.
		ReportApi
				.action("on_start")
				.params("isfirst", ReportSpUtils.isFirst())
				.target(ReportTarget.THINKING_GAME)
				.track();
	}

	public void onResume() {
		EventParams.Builder builder = new EventParams.Builder();
		EventParams eventParams = builder
				.action("onResume")
				.build();
		trackStartEvent(eventParams);

		ReportApi
				.action("on_resume")
				.target(ReportTarget.THINKING_GAME)
				.track();
	}

	/**
	 * Besides the two pause reports, this stores the current time as the latest_appendtime user
	 * property on THINKING_GAME.
	 */
	public void onPause() {
		EventParams.Builder builder = new EventParams.Builder();
		EventParams eventParams = builder
				.action("onPause")
				.build();
		trackStartEvent(eventParams);

		ReportApi
				.action("on_pause")
				.target(ReportTarget.THINKING_GAME)
				.track();

		//记录活跃时间
		ReportManager.getInstance().thinkingAttributesBuilder()
				.setUserSet("latest_appendtime", TimeUtils.currentTime())
				.addThinking(ReportTarget.THINKING_GAME)
				.userSet();
	}

	/**
	 * The four hooks onDestroy, onRestart, onStart and onStop report nothing.
	 */
	public void onDestroy() {

	}

	public void onRestart() {

	}

	public void onStart() {

	}

	public void onStop() {

	}

	/**
	 * adCheck, openSdk and openSdkError send start events with fixed action names; only
	 * openSdkError passes the caller's string as extra.
	 */
	public void adCheck() {
		EventParams.Builder builder = new EventParams.Builder();
		EventParams eventParams = builder
				.action("adCheck")
				.build();
		trackStartEvent(eventParams);
	}

	public void openSdk() {
		EventParams.Builder builder = new EventParams.Builder();
		EventParams eventParams = builder
				.action("openSDK")
				.build();
		trackStartEvent(eventParams);
	}

	public void openSdkError(String extra) {
		EventParams.Builder builder = new EventParams.Builder();
		EventParams eventParams = builder
				.action("openSdkError")
				.extra(extra)
				.build();
		trackStartEvent(eventParams);
	}

	/**
	 * Order matters: game data is saved, the event goes to BC_START and THINKING_SDK, then to the
	 * channel reporters, and only once the report has been sent is it cleaned. New sends belong
	 * between save and clean.
	 */
	public void trackStartEvent(EventParams data) {
		//解析附加参数
		Map eventExtraParams = ReportUtils.decomposeExtra(data.getExtra());

		// cleanAfterSent is evaluated after this save, so its snapshot already counts this event's
		// own save and only later saves block the clean. The channel reporters below are called
		// right after track, without waiting for the report's callback.
		GameDataManager.getInstance().saveIfNeed(data);

		//Report
		ReportApi
				.action(data.getAction())
				.target(ReportTarget.BC_START)
				.target(ReportTarget.THINKING_SDK)
				.ext(eventExtraParams)
				.track(cleanAfterSent(data));

		//3方
		ThirdSdkReporter.getInstance().trackStartEvent(data);
	}

	public void trackUserEvent(EventParams data) {
		//解析附加参数
		Map eventExtraParams = ReportUtils.decomposeExtra(data.getExtra());

		// Same flow as trackStartEvent, except the report goes to BC_USER instead of BC_START and
		// the channel reporters receive trackUserEvent.
		GameDataManager.getInstance().saveIfNeed(data);

		//Report
		ReportApi
				.action(data.getAction())
				.target(ReportTarget.BC_USER)
				.target(ReportTarget.THINKING_SDK)
				.ext(eventExtraParams)
				.track(cleanAfterSent(data));

		//3方
		ThirdSdkReporter.getInstance().trackUserEvent(data);
	}

	/**
	 * The report's interceptors read the role on the dispatcher's thread, so the role is cleaned
	 * only after they ran, and not if a role was saved since the event was tracked.
	 */
	private static ReportCallback cleanAfterSent(final EventParams data) {
		// Read on the tracking thread just after saveIfNeed. For example, if the count is 5 here
		// and another role is saved before the callback, the callback reads 6, skips the clean and
		// keeps the newer data.
		final int saves = GameDataManager.getInstance().getSaves();
		return new DefaultReportCallback() {
			@Override
			public void onSuccess(ReportCall call, ReportResponse response) {
				// Success and failure both clean, so a failed send still releases the saved data.
				super.onSuccess(call, response);
				clean();
			}

			@Override
			public void onFailed(ReportCall call, RuntimeException e) {
				super.onFailed(call, e);
				clean();
			}

			private void clean() {
				if (GameDataManager.getInstance().getSaves() == saves) {
					GameDataManager.getInstance().cleanIfNeed(data);
				}
			}
		};
	}

	public void trackUpdateError(String error) {
		EventParams.Builder builder = new EventParams.Builder();
		EventParams eventParams = builder
				.action("updateError")
				.extra(error)
				.build();
		trackStartEvent(eventParams);
	}

	public void trackUpdateBegin(String info) {
		EventParams.Builder builder = new EventParams.Builder();
		EventParams eventParams = builder
				.action("updateBegin")
				.extra(info)
				.build();
		trackStartEvent(eventParams);
	}

	public void trackUpdateEnd(String info) {
		EventParams.Builder builder = new EventParams.Builder();
		EventParams eventParams = builder
				.action("updateEnd")
				.extra(info)
				.build();
		trackStartEvent(eventParams);
	}

	/**
	 * These relabel methods overwrite the action on the caller's EventParams, so the object keeps
	 * that action after the call.
	 */
	public void trackSdkLogin(EventParams eventParams) {
		eventParams.setAction("sdkLogin");
		this.trackUserEvent(eventParams);
	}

	public void trackSdkLoginError(EventParams eventParams) {
		eventParams.setAction("sdkLoginError");
		this.trackUserEvent(eventParams);
	}

	public void trackLevelUp(EventParams eventParams) {
		// Both channel reporters match "upgrade", "login", "create" and "selectServer" and map
		// them to their level-up, enter, create-role and select-server events.
		eventParams.setAction("upgrade");
		this.trackUserEvent(eventParams);
	}

	public void trackRoleLogin(EventParams eventParams) {
		eventParams.setAction("login");
		// The flag is set before trackUserEvent, so it is already in place when saveIfNeed and the
		// report handle this login.
		GameDataManager.getInstance().setRoleLogin(true);
		this.trackUserEvent(eventParams);
	}

	public void trackRoleLogout(EventParams eventParams) {
		// TwV3Reporter forwards "logout" as game_logout, while TwReporter ignores it and reacts to
		// trackLogout's "sdkLogout" instead.
		eventParams.setAction("logout");
		this.trackUserEvent(eventParams);
	}

	public void trackCreateRole(EventParams eventParams) {
		eventParams.setAction("create");
		this.trackUserEvent(eventParams);
	}

	public void trackRoleLoginError(EventParams eventParams) {
		eventParams.setAction("loginError");
		this.trackUserEvent(eventParams);
	}

	public void trackSelectServer(EventParams eventParams) {
		eventParams.setAction("selectServer");
		this.trackUserEvent(eventParams);
	}

	public void trackUserLogin(EventParams eventParams) {
		eventParams.setAction("userLogin");
		this.trackUserEvent(eventParams);
	}

	public void trackUserLoginError(EventParams eventParams) {
		eventParams.setAction("userLoginError");
		this.trackUserEvent(eventParams);
	}

	public void trackPayBegin(EventParams eventParams) {
		eventParams.setAction("payBegin");
		this.trackUserEvent(eventParams);
	}

	public void trackPayEnd(EventParams eventParams) {
		eventParams.setAction("payEnd");
		this.trackUserEvent(eventParams);
	}

	public void trackPayOrderSuc(EventParams eventParams) {
		eventParams.setAction("payOrderSuc");
		this.trackUserEvent(eventParams);
	}

	public void trackPayOrderFail(EventParams eventParams) {
		eventParams.setAction("payOrderFail");
		this.trackUserEvent(eventParams);
	}

	public void trackGoogleLaunch(EventParams eventParams) {
		eventParams.setAction("googleLaunch");
		this.trackUserEvent(eventParams);
	}

	/**
	 * Some action strings differ from the method name, here "payPendingGoogle"; the string is what
	 * the reports receive.
	 */
	public void trackGooglePending(EventParams eventParams) {
		eventParams.setAction("payPendingGoogle");
		this.trackUserEvent(eventParams);
	}

	public void trackGooglePurchased(EventParams eventParams) {
		eventParams.setAction("googlePurchased");
		this.trackUserEvent(eventParams);
	}

	public void trackGoogleSubs(EventParams eventParams) {
		eventParams.setAction("googleSubs");
		this.trackUserEvent(eventParams);
	}

	public void trackGoogleDispatch(EventParams eventParams) {
		eventParams.setAction("googleDispatch");
		this.trackUserEvent(eventParams);
	}

	public void trackPayCheckOk(EventParams eventParams) {
		eventParams.setAction("payCheckOk");
		this.trackUserEvent(eventParams);
	}

	public void trackPayCheckError(EventParams eventParams) {
		eventParams.setAction("payCheckError");
		this.trackUserEvent(eventParams);
	}

	public void trackPayCancel(EventParams eventParams) {
		eventParams.setAction("payCancel");
		this.trackUserEvent(eventParams);
	}

	public void trackPayError(EventParams eventParams) {
		eventParams.setAction("payError");
		this.trackUserEvent(eventParams);
	}

	/**
	 * Builds a fresh EventParams that sets only the "sdkLogout" action, so no role or server
	 * fields are filled in. TwReporter still sends game_logout using whatever those fields hold.
	 */
	public void trackLogout() {
		EventParams.Builder builder = new EventParams.Builder();
		EventParams eventParams = builder.
				action("sdkLogout")
				.build();
		this.trackUserEvent(eventParams);
	}
}

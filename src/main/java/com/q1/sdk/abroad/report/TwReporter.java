/*
 * Channel reporter that forwards selected events to TwPlatform as TwUserExtraData. It is active
 * only when the config's channel type is 3 or 5 and TwUserExtraData can be loaded; otherwise every
 * tracking method returns at once. Start events are never forwarded, user events only for five
 * mapped actions, and trackEvent forwards any action under its own name.
 */
package com.q1.sdk.abroad.report;

import android.util.Log;

import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.report.entity.EventParams;
import com.tanwan.mobile.TwPlatform;
import com.tanwan.mobile.net.model.TwUserExtraData;

public class TwReporter implements IThirdReporter{
	private boolean mInit;


	public TwReporter() {
		mInit = false;
		init();
	}

	public void init() {
		// Q1Sdk's config must be available when this runs, because ThirdSdkReporter constructs
		// this reporter in its own constructor.
		int channelType = Q1Sdk.sharedInstance().getConfig().getChannelType();
		if (channelType == 3 ||
				channelType == 5) {
			//渠道SDK存在时才启用
			try {
				// Loading the class by name checks that the channel SDK is present; if loading
				// fails, mInit stays false and the failure is only logged.
				Class.forName("com.tanwan.mobile.net.model.TwUserExtraData");
				mInit = true;
			} catch (Exception e) {
				Log.e("TwReporter", "ignored:" + e.getMessage());
			}
		}
	}

	@Override
	public void trackStartEvent(EventParams data) {
		// Returns in both cases, so start events are never sent.
		if(!mInit) {
			return;
		}
	}

	@Override
	public void trackUserEvent(EventParams data) {
		if(!mInit) {
			return;
		}
		//3方
		TwUserExtraData u8Data = new TwUserExtraData();
		boolean bSend = false;
		// Any action other than these five leaves bSend false and sends nothing. Logout reaches
		// this reporter only as "sdkLogout" from Reporter.trackLogout.
		if (data.getAction().equals("create")) {  //创建
			bSend = true;
			u8Data.setEvent_name("game_create_role");
		} else if (data.getAction().equals("selectServer")) {  //服务器选择
			bSend = true;
			u8Data.setEvent_name("game_select_server");
		} else if (data.getAction().equals("upgrade")) {  //升级
			bSend = true;
			u8Data.setEvent_name("game_level_up");
		} else if (data.getAction().equals("login")) {
			bSend = true;
			u8Data.setEvent_name("game_enter");
		} else if (data.getAction().equals("sdkLogout")) {
			bSend = true;
			u8Data.setEvent_name("game_logout");
		}
		if (bSend) {
			// Numeric fields go through String.valueOf, so a role level of 12 is sent as "12", and
			// money is always 0 on this route.
			u8Data.setServerId(String.valueOf(data.getServerId()));
			u8Data.setServerName(data.getServerName());
			u8Data.setRoleId(data.getRoleId());
			u8Data.setRoleName(data.getRoleName());
			u8Data.setRoleLevel(String.valueOf(data.getRoleLevel()));
			u8Data.setMoneyNum(0);
			TwPlatform.getInstance().twSubmitExtendData(u8Data);
		}
	}

	@Override
	public void trackEvent(EventParams data) {
		if(!mInit) {
			return;
		}
		//3方
		TwUserExtraData u8Data = new TwUserExtraData();
		// No filtering: the action string itself becomes the event name.
		u8Data.setEvent_name(data.getAction());
		u8Data.setServerId(String.valueOf(data.getServerId()));
		u8Data.setServerName(data.getServerName());
		u8Data.setRoleId(data.getRoleId());
		u8Data.setRoleName(data.getRoleName());
		u8Data.setRoleLevel(String.valueOf(data.getRoleLevel()));
		u8Data.setMoneyNum(0);
		TwPlatform.getInstance().twSubmitExtendData(u8Data);
	}
}

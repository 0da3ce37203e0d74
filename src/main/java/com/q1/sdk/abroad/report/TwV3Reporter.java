/*
 * Channel reporter that forwards selected events through API.getInstance() as HhUserData. It is
 * active only for channel type 7 when HhUserData can be loaded. It mirrors TwReporter with three
 * differences: it matches "logout" rather than "sdkLogout", it passes game_tutorial_completion
 * through unchanged, and for user events it reads a moneyNum value from the extra string.
 */
package com.q1.sdk.abroad.report;

import android.text.TextUtils;
import android.util.Log;

import com.happyhour.mobilesdk.API;
import com.happyhour.mobilesdk.net.model.HhUserData;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.report.entity.EventParams;
import com.q1.sdk.abroad.util.LogUtils;

public class TwV3Reporter implements IThirdReporter {
	private boolean mInit;


	public TwV3Reporter() {
		mInit = false;
		init();
	}

	public void init() {
		int channelType = Q1Sdk.sharedInstance().getConfig().getChannelType();
		// When the type is not 7 or the class fails to load, mInit stays false and every tracking
		// method returns at once.
		if (channelType == 7) {
			//渠道SDK存在时才启用
			try {
				Class.forName("com.happyhour.mobilesdk.net.model.HhUserData");
				mInit = true;
			} catch (Exception e) {
				Log.e("TwV3Reporter", "ignored:" + e.getMessage());
			}
		}
	}

	@Override
	public void trackStartEvent(EventParams data) {
		if (!mInit) {
			return;
		}
	}

	@Override
	public void trackUserEvent(EventParams data) {
		if (!mInit) {
			return;
		}
		//3方
		HhUserData u8Data = new HhUserData();
		boolean bSend = false;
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
		} else if (data.getAction().equals("game_tutorial_completion")) {
			bSend = true;
			u8Data.setEvent_name("game_tutorial_completion");
		} else if (data.getAction().equals("logout")) {
			bSend = true;
			u8Data.setEvent_name("game_logout");
		}
		if (bSend) {
			u8Data.setServerId(String.valueOf(data.getServerId()));
			u8Data.setServerName(data.getServerName());
			u8Data.setRoleId(data.getRoleId());
			u8Data.setRoleName(data.getRoleName());
			u8Data.setRoleLevel(String.valueOf(data.getRoleLevel()));
			// 0 is the default and is kept when extra is empty or holds no usable moneyNum entry.
			u8Data.setMoneyNum(0);
			String extra = data.getExtra();
			try {
				if (!TextUtils.isEmpty(extra)) {
					// The extra is split on ';' into key=value cells; for example,
					// "startNum=2;moneyNum=300" gives two cells, and the second sets money to 300.
					String[] cells = extra.split(";");
					//拆分处理
					for (String cell : cells) {
						if (cell != null) {
							String[] pair = cell.split("=");
							// Cells without exactly one '=' are skipped. "moneyNum=" is skipped
							// too, because split drops the trailing empty value and leaves one
							// element. A later valid moneyNum overwrites an earlier one.
							if (pair != null && pair.length == 2) {
								String key = pair[0];
								String value = pair[1];
								if (key != null && value != null && TextUtils.equals(key, "moneyNum")) {
									// A value that is not an integer, or is out of int range,
									// throws. The catch below logs it, ends the loop and keeps the
									// money value set so far.
									u8Data.setMoneyNum(Integer.parseInt(value));
								}
							}
						}
					}
				}
			} catch (Exception e) {
				LogUtils.w("TwV3Reporter:trackUserEvent, 处理moneyNum字段出错:" + e.getMessage());
			}

			// Sent even after a parse failure, because the catch ends before this call.
			API.getInstance().twSubmitExtendData(u8Data);
		}
	}

	@Override
	public void trackEvent(EventParams data) {
		if (!mInit) {
			return;
		}
		//3方
		HhUserData u8Data = new HhUserData();
		// Unfiltered like TwReporter.trackEvent: the action becomes the event name, money is
		// always 0 and the extra is not read.
		u8Data.setEvent_name(data.getAction());
		u8Data.setServerId(String.valueOf(data.getServerId()));
		u8Data.setServerName(data.getServerName());
		u8Data.setRoleId(data.getRoleId());
		u8Data.setRoleName(data.getRoleName());
		u8Data.setRoleLevel(String.valueOf(data.getRoleLevel()));
		u8Data.setMoneyNum(0);
		API.getInstance().twSubmitExtendData(u8Data);
	}
}

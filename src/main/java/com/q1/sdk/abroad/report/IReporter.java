/*
 * Contract for an analytics reporter that covers the activity lifecycle, role and account events,
 * user profile properties, super properties, custom events and the device's distinct id. init
 * receives a Context, an InitConfig and a listener whose getChangePublicProperties supplies public
 * properties as a JSONObject.
 */
package com.q1.sdk.abroad.report;

import android.content.Context;

import com.q1.sdk.abroad.report.entity.EventParams;

import org.json.JSONObject;

public interface IReporter {

	/**
	 * 常规接口
	 */
	void onCreate();

	void onResume();

	void onPause();

	/**
	 * 角色操作
	 */
	void roleLogin(EventParams eventData);  //登录游戏角色
	void levelUp(int level);  //等级提升
	void vipLevelUp(int level);  //vip等级提升
	void createRole(EventParams eventData);  //角色创建
	void updateName(String roleName);  //角色名称更新

	void login(String userId);    //登录
	void updateTotalRevenue(long totalRevenue);   //累计充值金额更新
	void profileIncrement(String fieldName, long count);   //累计货币更新
	void clearSuperProperties();  //清除公共属性

	/**
	 * 公共属性
	 */
	//向事件中添加公共属性
	void registerSuperProperties(String properties);  //公共属性

	//获取预置属性
	String getPresetProperties(); //获取预置属性

	void profileSet(String properties);


	void profileSet(String propertyName, Object value);


	void profileSetOnce(String properties);


	void profileSetOnce(String propertyName, Object value);


	void profileAppend(String propertyName, Object value);


	void trackEvent(String eventName, String properties, boolean isAddPublicProperty);

	//获取设备id
	String getDistinctId();


	void init(Context context, InitConfig initConfig, DynamicSuperPropertiesListener dynamicSuperPropertiesListener);

	interface DynamicSuperPropertiesListener {
		JSONObject getChangePublicProperties();
	}
}

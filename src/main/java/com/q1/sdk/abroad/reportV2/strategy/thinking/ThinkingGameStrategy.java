/*
 * Supplies the THINKING_GAME target's dynamic properties, built on every call as a JSONObject from
 * GameDataManager's current user and role data plus channel and campaign ids from MetaUtils.
 * Construction and the rest of the behavior come from ThinkingStrategy, which receives the context
 * and InitConfig as passed in.
 */
package com.q1.sdk.abroad.reportV2.strategy.thinking;

import android.content.Context;
import android.text.TextUtils;

import com.q1.common.reporter.ReportTarget;
import com.q1.sdk.abroad.report.InitConfig;
import com.q1.sdk.abroad.reportV2.data.GameDataManager;
import com.q1.sdk.abroad.util.MetaUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThinkingGameStrategy extends ThinkingStrategy {

    public ThinkingGameStrategy(Context context, InitConfig config) {
        super(context, config);
    }

    @Override
    public ReportTarget getReportTarget() {
        return ReportTarget.THINKING_GAME;
    }

    @Override
    public JSONObject getDynamicProperties() {
        return getGameDynamicProperties();
    }

    // 游戏数数平台的动态公共属性
    private JSONObject getGameDynamicProperties() {
        Map<String, Object> gameProperties = new HashMap<>();

        // 用户id
        String gameUserId = GameDataManager.getInstance().getGameUserId();
        // Parsed as long, so "3000000000" fits. An empty or null id becomes 0L, and a non-numeric
        // id still throws.
        gameProperties.put("game_user_id", TextUtils.isEmpty(gameUserId) ? 0L : Long.parseLong(gameUserId));

        // 角色id
        String roleId = GameDataManager.getInstance().getRoleId();
        // role_id follows the same rule as game_user_id: an empty value becomes 0L, digits become
        // a long, and a non-numeric id throws NumberFormatException out of this method.
        gameProperties.put("role_id", TextUtils.isEmpty(roleId) ? 0L : Long.parseLong(roleId));

        // The remaining role and server values are stored exactly as GameDataManager returns them,
        // with no conversion, unlike the two ids above.
        gameProperties.put("role_name", GameDataManager.getInstance().getRoleName());   // 角色名
        gameProperties.put("role_level", GameDataManager.getInstance().getRoleLevel()); // 角色等级
        gameProperties.put("server_id", GameDataManager.getInstance().getServerId());   // 服务器 id
        gameProperties.put("role_vip_level", GameDataManager.getInstance().getVipLevel());  // vip 等级

        gameProperties.put("radid", MetaUtils.radid()); // 渠道号
        gameProperties.put("rsid", MetaUtils.rsid());   // 推广活动id

        return new JSONObject(gameProperties);
    }
}

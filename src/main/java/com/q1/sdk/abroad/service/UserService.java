/*
 * Answers user queries live on each call. Account id and session come from AccountUtils, while
 * role id, server, level and name come from GameDataManager's shared instance. Nothing is stored
 * here, and Properties refreshes all six keys rather than caching them.
 */
package com.q1.sdk.abroad.service;

import com.q1.sdk.abroad.reportV2.data.GameDataManager;
import com.q1.sdk.abroad.util.AccountUtils;

/**
 * @desc 用户相关
 */
public class UserService implements IUserService {
    @Override
    public String userId() {
        return AccountUtils.getUserId();
    }

    @Override
    public String actorId() {
        return GameDataManager.getInstance().getRoleId();
    }

    @Override
    public int serverId() {
        return GameDataManager.getInstance().getServerId();
    }

    @Override
    public int actorLevel() {
        return GameDataManager.getInstance().getRoleLevel();
    }

    @Override
    public String actorName() {
        return GameDataManager.getInstance().getRoleName();
    }

    @Override
    public String token() {
        return AccountUtils.getSession();
    }
}

package com.q1.sdk.abroad.service;

/**
 * Per-player values. Properties re-reads every one of these on each request.
 */
public interface IUserService {

    /**
     * 账号 id
     */
    String userId();

    /**
     * 角色id
     */
    String actorId();

    /**
     * 服务区id
     */
    int serverId();

    /**
     * 等级
     */
    int actorLevel();

    /**
     * 角色名称
     */
    String actorName();

    /**
     * token
     */
    String token();
}

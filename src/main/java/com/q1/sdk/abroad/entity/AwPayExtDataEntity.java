/*
 * Mutable holder with setters only: nothing in this class reads the fields back, so whatever
 * builds the ext JSON must take them from the object's fields, and any field left unset stays
 * null.
 */
package com.q1.sdk.abroad.entity;

/**
 * The ext JSON sent with an awin or ShenHun payment: server, role and the game's pid.
 */
public class AwPayExtDataEntity {
    private String worldid;
    private String server_id;
    private String actorid;
    private String role_id;
    private String pid;

    public void setWorldid(String worldid) {
        this.worldid = worldid;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setActorid(String actorid) {
        this.actorid = actorid;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}

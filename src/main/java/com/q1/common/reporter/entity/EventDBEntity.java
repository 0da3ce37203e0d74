/*
 * Row of the pending-events table, holding a stored report waiting to be resent.
 */
package com.q1.common.reporter.entity;

/**
 * One row of the pending events table.
 */
public class EventDBEntity {

    /**
     * Used to delete the row once a resend succeeds.
     */
    private int id;
    private String url;
    /**
     * BCCommonStrategy stores the post's form here as UTF-8 JSON, together with its url.
     */
    private byte[] data;
    private long create_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }
}

/*
 * A bus message pairing an integer type with an untyped payload; nothing here ties the payload's
 * class to the type.
 */
package com.q1.sdk.apm.bean;

/**
 * A message on a MsgPublisher bus: 16 crash, 48 block, 64 ANR, 32 report; on the ordinary bus 83 task consumed,
 * 84 report success, 85 blacklisted action, 86 report failure, 87 upload info, 88 task failed.
 */
public class Message {
    public int type;
    public Object msg;

    public Message(int type, Object msg) {
        this.type = type;
        this.msg = msg;
    }
}

/*
 * Callback through which an implementer receives each Message delivered to it.
 */
package com.q1.sdk.apm.message;

import com.q1.sdk.apm.bean.Message;

public interface IMessageObserver {
    void onReceiveMsg(Message message);
}

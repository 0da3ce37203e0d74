package com.q1.sdk.abroad.callback;

/**
 * AIHelp回调统一管理接口.
 * Interface for callback. When a request is responsed, these
 * callbacks will be called.
 *
 */
public interface AihelpCallback {

    /**
     * Add AIHelp init callback listener.
     *
     * @param isSuccess whether init succeeded
     * @param status    init status
     */
    void onAIHelpInitialized(boolean isSuccess, String status);

    /**
     * Add receive new message listener.
     *
     * @param count message count
     */
    void onMessageCountArrived(int count);


    /**
     * Add receive new operation message listener.
     *
     * @param hasNewMessage whether there is a new operation message
     */
    void onOperationUnreadChanged(boolean hasNewMessage);

    /**
     * Monitor network change.
     *
     * @param result network check result
     */
    void onNetworkCheckResult(String result);

    /**
     * Call back when click user defined url.
     *
     * @param url clicked url
     */
    void OnSpecificUrlClickedCallback(String url);

    /**
     * Monitor session open.
     */
    void onAIHelpSessionOpened();

    /**
     * Monitor session close.
     */
    void onAIHelpSessionClosed();
}

/* Stand-in for the AIHelp customer-support SDK (net.aihelp): receives the unread message count. */
package net.aihelp.ui.listener;

public interface OnMessageCountArrivedCallback {
    void onMessageCountArrived(int count);
}

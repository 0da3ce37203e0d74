/* Stand-in for the AIHelp customer-support SDK (net.aihelp): tells that the support window closed. */
package net.aihelp.ui.listener;

public interface OnAIHelpSessionCloseCallback {
    void onAIHelpSessionClosed();
}

/* Stand-in for the AIHelp customer-support SDK (net.aihelp): tells that the support window opened. */
package net.aihelp.ui.listener;

public interface OnAIHelpSessionOpenCallback {
    void onAIHelpSessionOpened();
}

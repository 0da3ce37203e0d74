/* Stand-in for the AIHelp customer-support SDK (net.aihelp): receives a URL the user clicked in the support window. */
package net.aihelp.ui.listener;

public interface OnSpecificUrlClickedCallback {
    void onSpecificUrlClicked(String url);
}

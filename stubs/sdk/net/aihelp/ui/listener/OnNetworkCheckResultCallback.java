/* Stand-in for the AIHelp customer-support SDK (net.aihelp): receives the result of a network check. */
package net.aihelp.ui.listener;

public interface OnNetworkCheckResultCallback {
    void onNetworkCheckResult(String result);
}

/* Stand-in for the AIHelp customer-support SDK (net.aihelp): tells whether init succeeded. */
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized(boolean isSuccess, String message);
}

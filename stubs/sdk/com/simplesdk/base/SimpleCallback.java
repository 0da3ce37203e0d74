/* Stand-in for the simplesdk channel SDK (com.simplesdk): the callback sdkInit reports to. */
package com.simplesdk.base;

public interface SimpleCallback {
    void callback(boolean flag, String msg);
}

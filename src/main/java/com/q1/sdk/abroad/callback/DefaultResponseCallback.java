/*
 * Deprecated base holding only a flag for showing a loading view.
 */
package com.q1.sdk.abroad.callback;

@Deprecated
public abstract class DefaultResponseCallback<T> {

    protected boolean mIsShowLoading = false;

    public void setShowLoading(boolean showLoading) {
        mIsShowLoading = showLoading;
    }
}

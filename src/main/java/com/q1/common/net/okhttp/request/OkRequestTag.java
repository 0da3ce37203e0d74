/*
 * Carries one upload listener and one download listener as a request's tag.
 */
package com.q1.common.net.okhttp.request;

import com.q1.common.net.okhttp.body.ProgressListener;

/**
 * Tag of a request whose upload or download progress is to be reported (see ProgressInterceptor).
 */
public class OkRequestTag {

    private final ProgressListener upLoadListener;
    private final ProgressListener downloadListener;

    /**
     * The listeners are fixed at construction; each is stored exactly as given.
     */
    public OkRequestTag(ProgressListener upLoadListener, ProgressListener downloadListener) {
        this.upLoadListener = upLoadListener;
        this.downloadListener = downloadListener;
    }

    public ProgressListener getUpLoadListener() {
        return upLoadListener;
    }

    public ProgressListener getDownloadListener() {
        return downloadListener;
    }
}

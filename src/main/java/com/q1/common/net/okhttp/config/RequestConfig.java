/*
 * Holds request timeouts, retry count, time unit and progress listeners as a value that
 * RequestConfigBuilder fills once. The private constructor means instances come only from build().
 */
package com.q1.common.net.okhttp.config;

import com.q1.common.net.okhttp.body.ProgressListener;

import java.util.concurrent.TimeUnit;

public class RequestConfig {
    private int readTimeOut;
    private int writeTimeOut;
    /**
     * All three timeouts are read in timeUnit, which is not necessarily milliseconds.
     */
    private int connTimeOut;
    private int maxRetry;
    private TimeUnit timeUnit;
    /**
     * The listeners are protected and have no getter here, so code in the same package or in a
     * subclass reads them directly.
     */
    protected ProgressListener upLoadListener;
    protected ProgressListener downloadListener;
    /**
     * This is the default for all three timeouts; with the default unit of milliseconds it means
     * 10 seconds.
     */
    public static final int DEFAULT_MILLISECONDS = 10000;


    private RequestConfig() {
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public int getWriteTimeOut() {
        return writeTimeOut;
    }

    public int getConnTimeOut() {
        return connTimeOut;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    /**
     * Values left unset keep these defaults: 10000 for each timeout, milliseconds as the unit, 0
     * retries and null listeners.
     */
    public static final class RequestConfigBuilder {
        private int readTimeOut = DEFAULT_MILLISECONDS;
        private int writeTimeOut = DEFAULT_MILLISECONDS;
        private int connTimeOut = DEFAULT_MILLISECONDS;
        private int maxRetry;
        private TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        private ProgressListener upLoadListener;
        private ProgressListener downloadListener;

        private RequestConfigBuilder() {
        }

        public static RequestConfigBuilder builderRequestConfig() {
            return new RequestConfigBuilder();
        }

        public RequestConfigBuilder maxRetry(int maxRetry) {
            this.maxRetry = maxRetry;
            return this;
        }

        public RequestConfigBuilder readTimeOut(int readTimeOut) {
            this.readTimeOut = readTimeOut;
            return this;
        }

        public RequestConfigBuilder writeTimeOut(int writeTimeOut) {
            this.writeTimeOut = writeTimeOut;
            return this;
        }

        public RequestConfigBuilder connTimeOut(int connTimeOut) {
            this.connTimeOut = connTimeOut;
            return this;
        }

        /**
         * Changing the unit reinterprets every timeout, including the defaults: timeUnit(SECONDS)
         * alone gives 10000-second timeouts.
         */
        public RequestConfigBuilder timeUnit(TimeUnit timeUnit) {
            this.timeUnit = timeUnit;
            return this;
        }

        public RequestConfigBuilder upLoadListener(ProgressListener upLoadListener) {
            this.upLoadListener = upLoadListener;
            return this;
        }

        public RequestConfigBuilder downloadListener(ProgressListener downloadListener) {
            this.downloadListener = downloadListener;
            return this;
        }

        /**
         * Copies each field into a new config, so later builder calls do not change configs
         * already built. No value is checked, so zero or negative timeouts pass through.
         */
        public RequestConfig build() {
            RequestConfig requestConfig = new RequestConfig();
            requestConfig.readTimeOut = this.readTimeOut;
            requestConfig.writeTimeOut = this.writeTimeOut;
            requestConfig.connTimeOut = this.connTimeOut;
            requestConfig.maxRetry = this.maxRetry;
            requestConfig.upLoadListener = this.upLoadListener;
            requestConfig.timeUnit = this.timeUnit;
            requestConfig.downloadListener = this.downloadListener;
            return requestConfig;
        }
    }
}

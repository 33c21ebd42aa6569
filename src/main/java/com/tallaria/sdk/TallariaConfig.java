/*
 * Immutable settings object built through the nested Builder. Each builder method stores one value
 * and returns the builder so calls can be chained, and build copies all seven values into a new
 * config. Of these values, only baseUrl has a getter here.
 */
package com.tallaria.sdk;

/**
 * What the app hands the SDK at start-up. The crash-report and analytics keys are kept here;
 * those services are outside this build and nothing is sent to them.
 */
public class TallariaConfig {
    private final String baseUrl;
    private final String appId;
    private final String appKey;
    private final String appName;
    private final String buglyKey;
    private final String umengKey;
    private final boolean debug;

    /**
     * Values are copied from the builder, so later builder calls do not change a config that was
     * already built.
     */
    private TallariaConfig(Builder builder) {
        baseUrl = builder.baseUrl;
        appId = builder.appId;
        appKey = builder.appKey;
        appName = builder.appName;
        buglyKey = builder.buglyKey;
        umengKey = builder.umengKey;
        debug = builder.debug;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public static class Builder {
        private String baseUrl;
        private String appId;
        private String appKey;
        private String appName;
        private String buglyKey;
        private String umengKey;
        private boolean debug;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder buglyKey(String buglyKey) {
            this.buglyKey = buglyKey;
            return this;
        }

        public Builder umengKey(String umengKey) {
            this.umengKey = umengKey;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * No value is required: strings that were never set stay null and debug stays false.
         */
        public TallariaConfig build() {
            return new TallariaConfig(this);
        }
    }
}

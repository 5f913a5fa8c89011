// Stand-in for the FastBle library (com.clj.fastble): which device names a scan reports, and how long it runs.
package com.clj.fastble.scan;

public class BleScanRuleConfig {
    boolean mFuzzy;
    String[] mNames = new String[0];
    boolean mAutoConnect;
    long mScanTimeOut = 10000;

    /**
     * FastBle's rule config only holds the settings; this name test, fuzzy as contains and exact
     * as equals, belongs to the stub.
     */
    public boolean matches(String name) {
        if (mNames.length == 0) {
            return true;
        }
        for (String rule : mNames) {
            if (name != null && (mFuzzy ? name.contains(rule) : name.equals(rule))) {
                return true;
            }
        }
        return false;
    }

    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    public static class Builder {
        private final BleScanRuleConfig mConfig = new BleScanRuleConfig();

        public Builder setDeviceName(boolean fuzzy, String... names) {
            mConfig.mFuzzy = fuzzy;
            mConfig.mNames = names;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            mConfig.mAutoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            mConfig.mScanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return mConfig;
        }
    }
}

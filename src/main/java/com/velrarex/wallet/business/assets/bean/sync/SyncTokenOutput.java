/*
 * Reply of a cloud sync: whether it succeeded and the environment name it applies to.
 */
package com.velrarex.wallet.business.assets.bean.sync;

public class SyncTokenOutput {
    public boolean success;
    public String environment;

    public SyncTokenOutput() {
    }

    /**
     * Lets the sync code build a result itself, such as a failure for one environment.
     */
    public SyncTokenOutput(boolean success, String environment) {
        this.success = success;
        this.environment = environment;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }
}

/*
 * Stand-in for the Alipay SDK's EnvUtils (com.alipay.sdk.app.EnvUtils): the environment choice,
 * which changes nothing since the Alipay billing service is not rebuilt.
 */
package com.alipay.sdk.app;

/**
 * Chooses Alipay's live or sandbox environment.
 */
public class EnvUtils {

    public enum EnvEnum {
        ONLINE,
        SANDBOX
    }

    /**
     * Ignored here; Alipay switches to the sandbox.
     */
    public static void setEnv(EnvEnum env) {
    }
}

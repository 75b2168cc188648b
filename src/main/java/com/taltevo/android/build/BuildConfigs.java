/*
 * Reads six server and socket settings from string resources once and keeps them in a process-wide
 * singleton; callers read the public fields directly.
 */
package com.taltevo.android.build;

import android.content.Context;

import com.taltevo.android.R;

/**
 * Server settings of this build, read from res/values/build_configs.xml.
 */
public class BuildConfigs {

    private static BuildConfigs sInstance;

    public String server;
    public String betaServer;
    public String testServer;
    public String prefix;
    public String wsClient;
    public String wsPush;

    /**
     * Synchronized so concurrent first calls build one instance; only the first call's context is
     * used, and later contexts are ignored.
     */
    public static synchronized BuildConfigs getInstance(Context context) {
        if (sInstance == null) {
            BuildConfigs configs = new BuildConfigs();
            configs.server = context.getString(R.string.build_config_server);
            configs.betaServer = context.getString(R.string.build_config_beta_server);
            configs.testServer = context.getString(R.string.build_config_test_server);
            configs.prefix = context.getString(R.string.build_config_prefix);
            configs.wsClient = context.getString(R.string.build_config_ws_client);
            configs.wsPush = context.getString(R.string.build_config_ws_push);
            sInstance = configs;
        }
        return sInstance;
    }
}

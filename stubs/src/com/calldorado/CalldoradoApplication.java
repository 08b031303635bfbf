// Stand-in for the Calldorado SDK's per-app state: its configs and ad config, one instance per
// application.
package com.calldorado;

import android.content.Context;

import com.calldorado.configs.Configs;

public class CalldoradoApplication {
    private static CalldoradoApplication instance;
    private static Context owner;
    private final Configs configs = new Configs();
    private final Configs.AdConfig adConfig = new Configs.AdConfig();

    public static synchronized CalldoradoApplication getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || owner != application) {
            instance = new CalldoradoApplication();
            owner = application;
        }
        return instance;
    }

    public Configs getConfigs() {
        return configs;
    }

    public Configs.AdConfig getAdConfig() {
        return adConfig;
    }
}

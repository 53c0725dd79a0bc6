package com.prirovio.common.globalsettings;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's global settings store, which the real SDK fills from its settings
 * service. Nothing here fills it, so the settings stay null, as before any settings arrive.
 */
public class GlobalSdkParams {
    private static final GlobalSdkParams INSTANCE = new GlobalSdkParams();

    private JSONObject settings;

    public static GlobalSdkParams getInstance() {
        return INSTANCE;
    }

    public JSONObject getSettings() {
        return settings;
    }
}

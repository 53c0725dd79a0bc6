package com.prirovio.ttlicense2;

/**
 * Stand-in for the licence SDK's LicenseManager. It always refuses: no feature is ever granted
 * (granted would be 1), so callers take their unlicensed path.
 */
public class LicenseManager {
    private static final LicenseManager INSTANCE = new LicenseManager();

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    public int checkFeatureAuth(String module, String feature) {
        return 0;
    }
}

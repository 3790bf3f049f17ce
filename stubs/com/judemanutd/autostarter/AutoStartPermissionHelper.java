// Stand-in for the AutoStarter library, which no reachable registry serves: it opens a device
// maker's autostart settings, and the devices this runs on have none, so it reports false.
package com.judemanutd.autostarter;

import android.content.Context;

public class AutoStartPermissionHelper {
    private static final AutoStartPermissionHelper INSTANCE = new AutoStartPermissionHelper();

    public static AutoStartPermissionHelper getInstance() {
        return INSTANCE;
    }

    public boolean getAutoStartPermission(Context context) {
        // No settings screen ever opens here, even on makers the library supports.
        return false;
    }
}

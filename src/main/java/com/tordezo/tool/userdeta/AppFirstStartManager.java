/*
 * Records whether the app is still in its first-start state as booleans in a private preferences
 * file. A read returns false as soon as any listed legacy version key holds false; otherwise it
 * uses the unversioned key, which defaults to true. Under the force flag, only a separate suffixed
 * key is read. A write stores the unversioned key and deletes every legacy key, so later reads
 * depend on the unversioned key alone.
 */
package com.tordezo.tool.userdeta;

import android.content.Context;
import android.content.SharedPreferences;

public class AppFirstStartManager {
    SharedPreferences preference;
    SharedPreferences.Editor preferenceEdit;
    private static  final String[] HAD_PUBLISHED_BEFORE_3_2_6_VERSION_NAME = new String[]{"3.2.5", "3.2.4","3.2.2",
            "3.2.1", "3.2.0", "3.1.0"};
    private static final String KEY_FIRST_START = "first_start_";
    /**
     * While false, reads ignore the suffixed key and writes skip it.
     */
    private boolean NEED_START_GUIDE_PAGE_FORCE = false;
    public AppFirstStartManager(Context context) {
        preference = context.getSharedPreferences("AppFristStartManager", Context.MODE_PRIVATE);
        preferenceEdit = preference.edit();
    }
    public boolean isFirstStartState() {
        if (!NEED_START_GUIDE_PAGE_FORCE) {
            for (String version : HAD_PUBLISHED_BEFORE_3_2_6_VERSION_NAME) {
                if (preference.contains(KEY_FIRST_START+version)) {
                    if (!preference.getBoolean(KEY_FIRST_START+version, true)) {
                        return false;
                    }
                }
            }
            return preference.getBoolean(KEY_FIRST_START, true);
        } else {
            boolean result = preference.getBoolean(KEY_FIRST_START+"1.2", true);
            return result;
        }
    }
    public void setIsFirstStartState(boolean first_start) {
        preferenceEdit.putBoolean(KEY_FIRST_START, first_start).apply();
        if (NEED_START_GUIDE_PAGE_FORCE) {
            preferenceEdit.putBoolean(KEY_FIRST_START+"1.2", first_start).apply();
        }
        for (String version : HAD_PUBLISHED_BEFORE_3_2_6_VERSION_NAME) {
            preferenceEdit.remove(KEY_FIRST_START+version).apply();
        }
    }
}

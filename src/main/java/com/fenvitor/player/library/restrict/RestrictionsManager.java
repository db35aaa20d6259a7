/*
 * Keeps the restrictions a device administrator set for the application in one static Bundle. The
 * Bundle stays empty until initialize copies them from the system RestrictionsManager service.
 */
package com.fenvitor.player.library.restrict;

import android.content.Context;
import android.os.Bundle;

public class RestrictionsManager {
    /**
     * Starts as an empty Bundle, so getRestrictions never returns null, even before initialize
     * runs.
     */
    private static Bundle restrictions = new Bundle();

    /** Reads the restrictions that a device administrator set for this application. */
    public static void initialize(Context context) {
        android.content.RestrictionsManager manager =
                (android.content.RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        // A missing service or null restrictions leave the earlier Bundle in place.
        if (manager != null && manager.getApplicationRestrictions() != null) {
            restrictions = manager.getApplicationRestrictions();
        }
    }

    public static Bundle getRestrictions() {
        return restrictions;
    }
}

/*
 * Records player actions by writing them to the log; nothing else is done with them.
 */
package com.fenvitor.player.library.managers.analytics;

import android.util.Log;

public class AnalyticsManager {
    private static final String TAG = "AnalyticsManager";
    private static AnalyticsManager instance;

    public enum PlayerAction {
        NEXT, PREVIOUS
    }

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Each call writes one info line, such as "player action NEXT on station 7".
     */
    public void trackPlayerAction(String stationId, PlayerAction action) {
        Log.i(TAG, "player action " + action + " on station " + stationId);
    }
}

/*
 * Looks up string resources through the stored application context, which
 * ApplicationManager.setContext must have set first; before that, getContext is null and getString
 * throws NullPointerException.
 */
package com.fenvitor.player.library.managers;

import com.fenvitor.player.library.managers.application.ApplicationManager;

public class StringsManager {
    private static StringsManager instance;

    public static synchronized StringsManager getInstance() {
        if (instance == null) {
            instance = new StringsManager();
        }
        return instance;
    }

    public String getString(int resId) {
        return ApplicationManager.getInstance().getContext().getString(resId);
    }
}

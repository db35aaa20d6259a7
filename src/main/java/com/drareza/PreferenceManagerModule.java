/*
 * Lets JavaScript store and read string values in the app's default shared preferences through a
 * module named PreferenceManager. Saving writes with apply, and reading resolves the stored string
 * or null.
 */
package com.drareza;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PreferenceManagerModule extends ReactContextBaseJavaModule {

    private final SharedPreferences sharedPreferences;

    public PreferenceManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(reactContext);
    }

    @Override
    public String getName() {
        return "PreferenceManager";
    }

    /**
     * Takes the value before the key, so JavaScript callers must pass arguments in that order.
     */
    @ReactMethod
    public void savePreference(String value, String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value); 
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following getPreference already sees the value.
        editor.apply();
    }

    @ReactMethod
    public void getPreference(String key, Promise promise) {
        // A key that was never saved resolves the promise with null.
        String value = sharedPreferences.getString(key, null);
        promise.resolve(value);
    }
}

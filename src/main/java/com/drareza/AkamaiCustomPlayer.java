/*
 * Exposes a React Native module that launches a native playback activity and answers device
 * queries. playPressed copies fields from two JavaScript maps into Intent extras, starts
 * AkamaiActivity and keeps the JavaScript callback, which callbackSentToRn later invokes with an
 * error string and a message. The application context and the callback live in static fields, so
 * the static helpers work only after the module has been constructed, and callbackSentToRn only
 * after playPressed has run.
 */
package com.drareza;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import java.util.UUID;

public class AkamaiCustomPlayer extends ReactContextBaseJavaModule {
    /**
     * Set by the constructor and read by the static helpers, so it holds the context of the most
     * recently constructed instance.
     */
    private static ReactApplicationContext reactContext;
    /**
     * Replaced on every playPressed call, so callbackSentToRn always answers the latest caller.
     */
    private static Callback univCallback;

    AkamaiCustomPlayer(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this exact name, so changing it breaks every caller on
        // that side.
        return "AkamaiCustomPlayer";
    }

    public static void closePlayer(Integer seekTime, Integer time) {
    }

    /**
     * Returns the value only when the key exists and holds a string; a missing key or another
     * type, such as a number, falls back to an empty string.
     */
    public static String getStringValue( ReadableMap map, String key) {
        if (map.hasKey(key) && map.getType(key) == ReadableType.String) {
            return map.getString(key);
        }
        return "";
    }

    /**
     * Same lookup rule as getStringValue; a missing or non-boolean value yields false.
     */
    public static Boolean getBooleanValue( ReadableMap map, String key) {
        if (map.hasKey(key) && map.getType(key) == ReadableType.Boolean) {
            return map.getBoolean(key);
        }
        return false;
    }

    /**
     * A missing or non-numeric value yields 0, so {dvrTime: "30"} gives 0 because the value is a
     * string; the Number return type makes putExtra choose its Serializable overload.
     */
    public static Number getIntValue( ReadableMap map, String key) {
        if (map.hasKey(key) && map.getType(key) == ReadableType.Number) {
            return map.getInt(key);
        }
        return 0;
    }

    @ReactMethod
    public void playPressed(final ReadableMap videoParams, final ReadableMap trackingParams,
                            Callback jsCallback) {
        // Every extra below is written even when its key is absent, so the activity receives empty
        // strings, false or 0 rather than missing extras.
        Intent intent = new Intent(reactContext, AkamaiActivity.class);

        // String variables
        intent.putExtra("EXTRA_PLAYER_HD_URI", getStringValue(videoParams, "videoUrl"));
        intent.putExtra("EXTRA_PREROLL", getStringValue(videoParams, "preroll"));
        intent.putExtra("EXTRA_MIDROLL", getStringValue(videoParams, "midroll"));
        intent.putExtra("EXTRA_VAST", getStringValue(videoParams, "vast"));
        // The watched time travels as a string, so a numeric timeWatched sent from JavaScript
        // arrives as an empty string.
        intent.putExtra("EXTRA_SEEK_TIME", getStringValue(videoParams, "timeWatched"));
        intent.putExtra("EXTRA_TITLE", getStringValue(videoParams, "title"));
        intent.putExtra("EXTRA_GUID", getStringValue(videoParams, "guid"));
        intent.putExtra("EXTRA_CUSTOMER", getStringValue(videoParams, "customerCode"));
        intent.putExtra("EXTRA_TYPE", getStringValue(videoParams, "type"));
        intent.putExtra("EXTRA_GENRE", getStringValue(videoParams, "genre"));
        intent.putExtra("EXTRA_KEYWORDS", getStringValue(videoParams, "keywords"));
        intent.putExtra("EXTRA_MAIN_PROGRAM", getStringValue(videoParams, "mainProgram"));
        intent.putExtra("EXTRA_MAIN_CATEGORY", getStringValue(videoParams, "mainCategory"));
        intent.putExtra("EXTRA_SECOND_CATEGORY", getStringValue(videoParams, "secondCategory"));
        intent.putExtra("EXTRA_FEATURE_CATEGORY", getStringValue(videoParams, "featureCategory"));
        intent.putExtra("EXTRA_LIST_CLASSIFICATION", getStringValue(videoParams, "listClassification"));
        intent.putExtra("EXTRA_RATING", getStringValue(videoParams, "rating"));
        intent.putExtra("EXTRA_CAST_FIELD", getStringValue(videoParams, "cast_field"));
        intent.putExtra("EXTRA_SERIE", getStringValue(videoParams, "seriesTitle"));
        intent.putExtra("EXTRA_SEASON", getStringValue(videoParams, "seasonTitle"));
        intent.putExtra("EXTRA_START_TIME", getStringValue(videoParams, "start"));
        // Boolean and numeric variables
        intent.putExtra("EXTRA_SHOW_IN_EPG", getBooleanValue(videoParams, "showInEpg"));
        intent.putExtra("EXTRA_DVR_TIME", getIntValue(videoParams, "dvrTime"));
        intent.putExtra("EXTRA_HAS_DVR", getBooleanValue(videoParams, "hasDVR"));
        intent.putExtra("EXTRA_RESTART_SHOW", getBooleanValue(videoParams, "restartShow"));
        intent.putExtra("EXTRA_IS_CURRENT_TIME", getBooleanValue(videoParams, "isCurrentTime"));
        intent.putExtra("EXTRA_IS_MINOR_TO_CURRENT_TIME", getBooleanValue(videoParams, "isMinorToCurrentTime"));
        // Tracking specific params
        intent.putExtra("EXTRA_TRACKING_PERMISSIONS", getStringValue(trackingParams, "permissions"));
        intent.putExtra("EXTRA_GA4_ENABLED", getBooleanValue(trackingParams, "GA4Enabled"));
        intent.putExtra("EXTRA_MEASUREMENT_ID", getStringValue(trackingParams, "measurementId"));
        intent.putExtra("EXTRA_FIREBASE_API_SECRET", getStringValue(trackingParams, "firebaseApiSecret"));

        // Stored before the activity starts so that callbackSentToRn can reach this caller.
        univCallback = jsCallback;
        // The context is not an Activity, and Android requires this flag to start an activity from
        // such a context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(intent);
    }

    @ReactMethod
    public void getUUIDDeviceID(Promise promise) {
        // Resolves with whatever uuiddeviceid returns; errors inside it are swallowed there, so
        // this promise is never rejected.
        promise.resolve(uuiddeviceid());
    }

    @ReactMethod
    public void getDeviceModel(Promise promise) {
        promise.resolve(deviceModel());
    }
    /**
     * Hashes the per-device ANDROID_ID with UUID.nameUUIDFromBytes, a name-based MD5 UUID, so the
     * same ID always yields the same string.
     */
    public static String uuiddeviceid() {
        String uuid = "";
        try {
            uuid = Settings.Secure.getString(reactContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            uuid = UUID.nameUUIDFromBytes(uuid.getBytes()).toString();
        } catch (Exception e) {
            // Ignored; the last value obtained is returned
        }
        return uuid;
    }

    public static String deviceModel() {
        PackageManager pm = reactContext.getPackageManager();
        boolean isFireTV = false;
        if (pm != null) {
            try {
                // Any exception from the feature query leaves isFireTV false, so the method falls
                // back to androidTV.
                isFireTV = pm.hasSystemFeature("amazon.hardware.fire_tv");
            } catch (Exception e) {
            }
        }
       
        // Only two labels exist: FireTV when the feature is present, androidTV for any other
        // device, including when the package manager is null.
        if (isFireTV) {
            return "FireTV";
        } else {
            return "androidTV";
        }
    }

    /**
     * Passes both strings to JavaScript through the callback saved by playPressed.
     */
    public static void callbackSentToRn(String error, String msg) {
        univCallback.invoke(error, msg);
    }
}

/*
 * Robolectric tests of the React Native modules the test application registers. AkamaiCustomPlayer
 * turns the playPressed maps into intent extras for AkamaiActivity and relays callbacks; it also
 * reports a device id and a device model. PreferenceManager saves a string and reads it back.
 * Every value a module resolves is appended to results in order, so tests assert by index.
 */
package com.drareza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ReactModulesTest {
    /**
     * Its ReactNativeHost returns the registered native modules by name.
     */
    private final MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
    private final List<Object> results = new ArrayList<>();
    /**
     * Only resolve records anything; each resolved value is appended, so results.get(n) is the nth
     * resolve.
     */
    private final Promise promise = new Promise() {
        @Override
        public void resolve(Object value) {
            results.add(value);
        }
    };

    private Object module(String name) {
        return application.getReactNativeHost().getNativeModule(name);
    }

    @Test
    public void playPressedStartsThePlayerWithTheParamsAndCallsBack() {
        Map<String, Object> video = new HashMap<>();
        // Nothing listens on this port; only the intent extras are checked.
        video.put("videoUrl", "http://127.0.0.1:8181/vod/master.m3u8");
        video.put("type", "vod");
        video.put("title", "Film");
        video.put("showInEpg", true);
        // dvrTime arrives as the int extra EXTRA_DVR_TIME.
        video.put("dvrTime", 120);
        Map<String, Object> tracking = new HashMap<>();
        tracking.put("GA4Enabled", true);
        ((AkamaiCustomPlayer) module("AkamaiCustomPlayer")).playPressed(new JavaOnlyMap(video),
                new JavaOnlyMap(tracking), args -> results.add(args[0] + "," + args[1]));

        // The shadow application records the activity that playPressed started.
        Intent started = shadowOf((Application) application).getNextStartedActivity();
        assertEquals(AkamaiActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8181/vod/master.m3u8", started.getStringExtra("EXTRA_PLAYER_HD_URI"));
        assertEquals("vod", started.getStringExtra("EXTRA_TYPE"));
        assertEquals("Film", started.getStringExtra("EXTRA_TITLE"));
        assertEquals(true, started.getBooleanExtra("EXTRA_SHOW_IN_EPG", false));
        assertEquals(120, started.getIntExtra("EXTRA_DVR_TIME", 0));
        assertEquals(true, started.getBooleanExtra("EXTRA_GA4_ENABLED", false));
        // hasDVR was not given, yet the extra is present as false, because the default of true is
        // not returned.
        assertEquals(false, started.getBooleanExtra("EXTRA_HAS_DVR", true));

        // The static call reaches the callback passed to playPressed above.
        AkamaiCustomPlayer.callbackSentToRn("false", "closed");
        assertEquals("false,closed", results.get(0));
    }

    @Test
    public void deviceIdIsAUuidOfAndroidIdAndModelFollowsFireTvFeature() {
        // A fixed ANDROID_ID from which the expected UUID is computed below.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        AkamaiCustomPlayer player = (AkamaiCustomPlayer) module("AkamaiCustomPlayer");
        player.getUUIDDeviceID(promise);
        player.getDeviceModel(promise);
        // Turns the Fire TV feature on between the two model calls, so the second call reports
        // FireTV.
        shadowOf(application.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
        player.getDeviceModel(promise);
        // nameUUIDFromBytes derives a name-based UUID from the ANDROID_ID bytes, so the same id
        // always gives the same UUID.
        assertEquals(UUID.nameUUIDFromBytes("abc123".getBytes()).toString(), results.get(0));
        assertEquals("androidTV", results.get(1));
        assertEquals("FireTV", results.get(2));
    }

    @Test
    public void savedPreferenceIsReadBackAndAbsentKeyGivesNull() {
        PreferenceManagerModule preferences = (PreferenceManagerModule) module("PreferenceManager");
        // The value comes first and the key second.
        preferences.savePreference("es", "language");
        preferences.getPreference("language", promise);
        preferences.getPreference("missing", promise);
        assertEquals("es", results.get(0));
        // An absent key resolves null rather than rejecting.
        assertNull(results.get(1));
    }
}

/*
 * Drives the two native modules the way the JavaScript side would, inside a Robolectric test, and
 * prints each answer. The params file is parsed as JSON, and its videoParams and trackingParams
 * objects become bridge maps through map. playPressed then starts an activity; the test takes that
 * intent, builds the activity from it and steps the main looper until the playback callback has
 * added a line.
 */
package com.drareza;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Does the JavaScript side's part: calls the native modules by name with the params in the JSON
 * file -Dexample.params (default examples/play.json), prints what they give back, then runs the
 * activity that playPressed started until its callback comes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayExample {

    /**
     * Copies only the top-level keys: a nested object or array is stored as the JSONObject or
     * JSONArray that json.get returns, not as a nested bridge map.
     */
    private static JavaOnlyMap map(JSONObject json) throws Exception {
        Map<String, Object> values = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, json.get(key));
        }
        return new JavaOnlyMap(values);
    }

    @Test
    public void run() throws Exception {
        JSONObject params = new JSONObject(new String(Files.readAllBytes(
                Paths.get(System.getProperty("example.params", "examples/play.json")))));
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        AkamaiCustomPlayer player = (AkamaiCustomPlayer) application.getReactNativeHost().getNativeModule("AkamaiCustomPlayer");
        PreferenceManagerModule preferences = (PreferenceManagerModule) application.getReactNativeHost().getNativeModule("PreferenceManager");
        // One Promise prints every resolved value, and the three reads below share it, so their
        // lines come out in the order the modules resolve them.
        Promise print = value -> System.out.println("promise: " + value);
        player.getUUIDDeviceID(print);
        player.getDeviceModel(print);
        // The value is saved under "language" and then read back by the same key through the
        // shared printing promise.
        preferences.savePreference("es", "language");
        preferences.getPreference("language", print);

        List<String> callbacks = new ArrayList<>();
        // The callback joins its first two arguments into one string; while the list is empty, the
        // callback has not fired.
        player.playPressed(map(params.getJSONObject("videoParams")), map(params.getJSONObject("trackingParams")),
                args -> callbacks.add(args[0] + ", " + args[1]));
        // Robolectric records started activities instead of launching them; this takes the intent
        // playPressed started, and it is null if none was started.
        Intent intent = shadowOf(application).getNextStartedActivity();
        System.out.println("started " + intent.getComponent().getClassName() + " " + intent.getExtras());
        // setup takes the activity from create through resume with that intent, so the activity
        // reads the same extras that were printed above.
        Robolectric.buildActivity(AkamaiActivity.class, intent).setup();
        // Runs at most 300 rounds of 100 ms looper time (30 s in all) and stops early once the
        // callback has fired; the short real sleep gives background threads time to post their
        // work.
        for (int i = 0; i < 300 && callbacks.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        System.out.println("callback: " + callbacks);
    }
}

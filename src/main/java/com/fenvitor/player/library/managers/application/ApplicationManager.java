/*
 * Loads the bundled data file from the assets on a background thread and publishes the parsed JSON
 * through a subject, keeping the latest result in application. updateObservable must run after
 * setContext. Subscribers should subscribe after updateObservable, because each load replaces the
 * subject. refreshLastStationId reads application, so it needs a finished load.
 */
package com.fenvitor.player.library.managers.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/** Holds the application's data (its stations, channels and streams), read from the shipped data file. */
public class ApplicationManager {
    public static final String DATA_FILE = "stations.json";
    private static final String PREFERENCES = "player_library";
    private static final String KEY_LAST_STATION = "last_station_id";
    private static ApplicationManager instance;
    /**
     * Static; null until refreshLastStationId has run.
     */
    private static String lastStationId;

    private Context context;
    private JSONObject application;
    private BehaviorSubject<JSONObject> subject = BehaviorSubject.create();

    public static synchronized ApplicationManager getInstance() {
        if (instance == null) {
            instance = new ApplicationManager();
        }
        return instance;
    }

    public static String getLastStationId() {
        return lastStationId;
    }

    public void setContext(Context context) {
        // Keeps the application context rather than the one passed in, so an activity handed in
        // here is not held.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public JSONObject getApplication() {
        return application;
    }

    /** Keeps the stored station when the data still holds it, else takes the first station. */
    public void refreshLastStationId() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY_LAST_STATION, null);
        // With no stations array, or an empty one, first stays null and the stored key is cleared,
        // since putString with null removes it.
        JSONArray stations = application.optJSONArray("stations");
        String first = null;
        for (int i = 0; stations != null && i < stations.length(); i++) {
            String id = stations.optJSONObject(i).optString("id");
            if (first == null) {
                first = id;
            }
            // Example: a stored "b" with stations a and b is kept; a stored "x" falls back to "a",
            // and "a" is written back.
            if (id.equals(stored)) {
                lastStationId = stored;
                return;
            }
        }
        lastStationId = first;
        preferences.edit().putString(KEY_LAST_STATION, first).apply();
    }

    /** Reads the data file again in the background unless it is loaded and force is false. */
    public void updateObservable(boolean force) {
        // Already loaded and not forced: the old subject stays, and because it replays its last
        // value, a new subscriber gets the data at once.
        if (application != null && !force) {
            return;
        }
        final BehaviorSubject<JSONObject> target = BehaviorSubject.create();
        // The new subject is installed before the read finishes, so a subscriber arriving now
        // waits for this load; subscribers of the old subject get nothing from it.
        subject = target;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = context.getAssets().open(DATA_FILE)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                JSONObject data = new JSONObject(out.toString("UTF-8"));
                // Results come back on the main thread, so the main thread is the only writer of
                // application, and it is set before subscribers are told.
                main.post(() -> {
                    application = data;
                    target.onNext(data);
                });
            } catch (Exception e) {
                // An error ends this subject, and later subscribers receive that error until
                // another updateObservable call replaces the subject.
                main.post(() -> target.onError(e));
            }
        }).start();
    }

    public Subscription subscribeToApplication(Action1<JSONObject> onData, Action1<Throwable> onError) {
        return subject.subscribe(onData, onError);
    }
}

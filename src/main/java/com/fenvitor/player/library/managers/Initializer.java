/*
 * Runs the app's start-up once its Application is known. The data file is loaded through
 * ApplicationManager, the last station is chosen, channels are built from the data, and the
 * outcome is pushed to a subject that replays it.
 */
package com.fenvitor.player.library.managers;

import android.app.Application;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/** Loads the application's data and its channels, then tells subscribers whether that worked. */
public class Initializer {
    /**
     * Static; set to true before the load starts and cleared on both success and failure.
     */
    public static boolean isInitializing;
    private static Initializer instance;

    /**
     * A BehaviorSubject replays the latest outcome, so a subscriber that arrives after the load
     * still gets true or false at once.
     */
    private final BehaviorSubject<Boolean> subject = BehaviorSubject.create();
    private boolean initialized;

    public static synchronized Initializer getInstance() {
        if (instance == null) {
            instance = new Initializer();
        }
        return instance;
    }

    public static void initialize(Application application) {
        isInitializing = true;
        final Initializer initializer = getInstance();
        ApplicationManager manager = ApplicationManager.getInstance();
        manager.setContext(application);
        // Runs before subscribing because a load swaps in a new subject; a subscription made first
        // would attach to the old subject and miss this load.
        manager.updateObservable(false);
        manager.subscribeToApplication(data -> {
            manager.refreshLastStationId();
            ChannelsManager.getInstance().load(data);
            // Both branches clear isInitializing, but only success sets initialized, so after a
            // failed load isInitialized stays false while subscribers get false.
            isInitializing = false;
            initializer.initialized = true;
            initializer.subject.onNext(true);
        }, error -> {
            isInitializing = false;
            initializer.subject.onNext(false);
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Subscription subscribe(Action1<Boolean> onResult) {
        return subject.subscribe(onResult);
    }
}

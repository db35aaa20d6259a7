/*
 * Supplies the React Native host that builds the app's native modules and returns it through
 * ReactApplication.
 */
package com.drareza;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // One package registers both native modules, which JavaScript finds by getName().
            ReactPackage drareZaPackage = reactContext -> Arrays.<NativeModule>asList(
                    new AkamaiCustomPlayer(reactContext), new PreferenceManagerModule(reactContext));
            // One package holds both modules; each new React context gets its own instances of the
            // player and preference modules.
            return Collections.singletonList(drareZaPackage);
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        // Returns the same host on every call, for the life of the application.
        return reactNativeHost;
    }
}

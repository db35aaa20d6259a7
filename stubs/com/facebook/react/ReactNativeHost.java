// Stand-in for React Native's ReactNativeHost: the JavaScript runtime is not rebuilt; this host
// creates the packages' native modules once, with one ReactApplicationContext, and lets the
// JavaScript side find them by getName().
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ReactNativeHost {
    private final Application application;
    private Map<String, NativeModule> modules;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    public NativeModule getNativeModule(String name) {
        if (modules == null) {
            modules = new HashMap<>();
            ReactApplicationContext context = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    modules.put(module.getName(), module);
                }
            }
        }
        return modules.get(name);
    }
}

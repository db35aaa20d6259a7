// Stand-in for React Native's Callback: delivers its arguments to the JavaScript function.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}

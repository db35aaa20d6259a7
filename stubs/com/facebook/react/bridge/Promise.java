// Stand-in for React Native's Promise: delivers the value to the JavaScript promise.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);
}

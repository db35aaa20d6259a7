// Stand-in for React Native's ReactApplicationContext: the application's context as the modules
// see it.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {
    public ReactApplicationContext(Context base) {
        super(base.getApplicationContext());
    }
}

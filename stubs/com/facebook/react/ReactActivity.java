// Stand-in for React Native's ReactActivity: the JavaScript runtime is the host and is not
// rebuilt, so this only keeps the name of the component that JavaScript would render.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {

    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getMainComponentName());
    }
}

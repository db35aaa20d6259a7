// Stand-in for Glide: with(view) gives a request manager that loads images into that view.
package com.bumptech.glide;

import android.view.View;

public final class Glide {
    private Glide() {
    }

    public static RequestManager with(View view) {
        return new RequestManager(view);
    }
}

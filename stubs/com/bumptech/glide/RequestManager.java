// Stand-in for Glide's RequestManager: starts a request for a URL.
package com.bumptech.glide;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class RequestManager {
    private final View view;

    RequestManager(View view) {
        this.view = view;
    }

    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<>(view, url);
    }
}

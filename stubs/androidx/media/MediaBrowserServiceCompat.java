/* Stand-in for androidx.media's MediaBrowserServiceCompat (not on Maven Central): a Service whose
 * binder is that of the framework's android.service.media.MediaBrowserService, which asks this
 * service for the root and the children. */
package androidx.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.os.IBinder;
import android.service.media.MediaBrowserService;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaBrowserServiceCompat extends Service {
    private final FrameworkService framework = new FrameworkService();
    private MediaSessionCompat.Token sessionToken;

    @Override
    public void onCreate() {
        super.onCreate();
        framework.attach(this);
        framework.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return framework.onBind(intent);
    }

    /**
     * Only stores the token, which the framework service never receives; the support library
     * rejects null or a second token and passes it on to connected browsers.
     */
    public void setSessionToken(MediaSessionCompat.Token token) {
        sessionToken = token;
    }

    public MediaSessionCompat.Token getSessionToken() {
        return sessionToken;
    }

    public abstract BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints);

    public abstract void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result);

    public static final class BrowserRoot {
        private final String rootId;
        private final Bundle extras;

        public BrowserRoot(String rootId, Bundle extras) {
            this.rootId = rootId;
            this.extras = extras;
        }

        public String getRootId() {
            return rootId;
        }

        public Bundle getExtras() {
            return extras;
        }
    }

    /** The reply to a browse request: sent at once, or later after detach(). */
    public static class Result<T> {
        private boolean detached;
        private boolean sent;

        public void detach() {
            if (detached || sent) {
                throw new IllegalStateException("detach() called when the result was already detached or sent");
            }
            detached = true;
        }

        public void sendResult(T result) {
            if (sent) {
                throw new IllegalStateException("sendResult() called twice");
            }
            sent = true;
            onResultSent(result);
        }

        public boolean isDone() {
            return sent;
        }

        protected void onResultSent(T result) {
        }
    }

    private class FrameworkService extends MediaBrowserService {
        void attach(Context base) {
            attachBaseContext(base);
        }

        @Override
        public MediaBrowserService.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
            MediaBrowserServiceCompat.BrowserRoot root = MediaBrowserServiceCompat.this.onGetRoot(clientPackageName, clientUid, rootHints);
            return root == null ? null : new MediaBrowserService.BrowserRoot(root.getRootId(), root.getExtras());
        }

        @Override
        public void onLoadChildren(String parentId, final MediaBrowserService.Result<List<MediaBrowser.MediaItem>> result) {
            // The framework result is always detached first, so a subclass that neither sends nor
            // detaches gets no error, where the support library throws IllegalStateException.
            result.detach();
            MediaBrowserServiceCompat.this.onLoadChildren(parentId, new MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>() {
                @Override
                protected void onResultSent(List<MediaBrowserCompat.MediaItem> items) {
                    List<MediaBrowser.MediaItem> converted = null;
                    if (items != null) {
                        converted = new ArrayList<>();
                        for (MediaBrowserCompat.MediaItem item : items) {
                            converted.add(item.getMediaItem());
                        }
                    }
                    result.sendResult(converted);
                }
            });
        }
    }
}

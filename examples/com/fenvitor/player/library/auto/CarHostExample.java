/*
 * Acts as a car host talking to the media browser service inside Robolectric. browse hands the
 * service a Result that keeps the list it sends, steps the main looper until the result is done
 * and prints each item. run walks from the root id to the channel list to one channel, registers a
 * duration for every stream URL of that channel, then plays the first item through the session's
 * transport controls and prints the state and title the session reports.
 */
package com.fenvitor.player.library.auto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.media.MediaBrowserServiceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

/**
 * Does the car host's part: creates the service, browses root, "channels_" and the channel
 * -Dexample.channel (default "sports"), plays its first stream and prints the items and the
 * session's playback state and metadata.
 */
@RunWith(RobolectricTestRunner.class)
public class CarHostExample {
    /**
     * Built and taken through onCreate once per test instance; every call below reaches it
     * directly, without a browser connection.
     */
    private final ANMediaBrowserService service = Robolectric.buildService(ANMediaBrowserService.class).create().get();

    /**
     * Returns the items sent for parentId. sent is a one-slot holder because the anonymous Result
     * can only reach effectively final locals.
     */
    private List<MediaBrowserCompat.MediaItem> browse(String parentId) throws InterruptedException {
        final Object[] sent = new Object[1];
        MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result =
                new MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>() {
                    @Override
                    protected void onResultSent(List<MediaBrowserCompat.MediaItem> items) {
                        sent[0] = items;
                    }
                };
        service.onLoadChildren(parentId, result);
        // The service may send its result later, so the looper is stepped up to 300 times (3 s of
        // looper time); if the result never finishes, sent[0] stays null and the loop below
        // throws.
        for (int i = 0; i < 300 && !result.isDone(); i++) idle();
        @SuppressWarnings("unchecked")
        List<MediaBrowserCompat.MediaItem> items = (List<MediaBrowserCompat.MediaItem>) sent[0];
        System.out.println(parentId + ":");
        for (MediaBrowserCompat.MediaItem item : items) {
            // Each line reads like   id "Title" playable uri, with browsable instead of playable
            // for items that open a list.
            System.out.println("  " + item.getMediaId() + " \"" + item.getDescription().getTitle() + "\""
                    + (item.isPlayable() ? " playable" : " browsable") + " " + item.getDescription().getIconUri());
        }
        return items;
    }

    /**
     * Moves the main looper 10 ms forward, then sleeps 10 ms of real time so other threads can
     * post to it.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }

    @Test
    public void run() throws InterruptedException {
        // The root request uses an example package name and uid 1000 with no hints; only the
        // returned root id is used.
        browse(service.onGetRoot("com.example.car", 1000, null).getRootId());
        browse("channels_");
        List<MediaBrowserCompat.MediaItem> streams = browse(System.getProperty("example.channel", "sports"));
        String mediaId = streams.get(0).getMediaId();
        MediaControllerCompat controller = ANMediaBrowserService.Companion.getMediaSession().getController();
        // Robolectric's MediaPlayer plays nothing; it is told how long each stream URL lasts.
        for (MediaBrowserCompat.MediaItem item : streams) {
            // A null media URI is registered as the empty data source. Each stream gets 180000 ms
            // (3 minutes) of duration and 0 ms of preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getDescription().getMediaUri() == null
                    ? "" : item.getDescription().getMediaUri().toString()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        // Playback is requested by media id alone, with no extras bundle.
        controller.getTransportControls().playFromMediaId(mediaId, null);
        // 100 rounds give the player and the session 1 s of looper time to reach a state before
        // that state is printed.
        for (int i = 0; i < 100; i++) idle();
        System.out.println("playback state: " + controller.getPlaybackState().getState()
                + " media id " + mediaId + ", title \"" + controller.getMetadata().getString("android.media.metadata.TITLE") + "\"");
    }
}

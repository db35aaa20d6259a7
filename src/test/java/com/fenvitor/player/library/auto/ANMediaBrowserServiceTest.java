/*
 * Robolectric tests of ANMediaBrowserService, the browser that a car client uses to list and play
 * channels. They cover browsing from the root into channels and streams, transport controls that
 * drive PlayerManager and the media session's state, and voice search. They also cover icy stream
 * metadata that sets the title and artwork. ShadowMediaPlayer gets media info for each URL a test
 * plays, so that URL can prepare. The metadata tests start a real HttpServer on port 8181 that
 * serves an icy stream and its cover.
 */
package com.fenvitor.player.library.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ANMediaBrowserServiceTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh service;
     * create() runs its onCreate.
     */
    private ANMediaBrowserService service =
            Robolectric.buildService(ANMediaBrowserService.class).create().get();

    /**
     * Unlike the activity test's helper, this only runs work that is already due on the looper;
     * the sleeps let background loaders finish. It gives up after about 5 s.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Passes a Result subclass that stores the items in onResultSent, so the items are caught even
     * when the service sends them later.
     */
    private List<MediaBrowserCompat.MediaItem> browse(String parentId) throws InterruptedException {
        // A one-element array lets the anonymous class hand the items back out.
        final Object[] sent = new Object[1];
        MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result =
                new MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>() {
                    @Override
                    protected void onResultSent(List<MediaBrowserCompat.MediaItem> items) {
                        sent[0] = items;
                    }
                };
        service.onLoadChildren(parentId, result);
        waitFor(result::isDone);
        @SuppressWarnings("unchecked")
        List<MediaBrowserCompat.MediaItem> items = (List<MediaBrowserCompat.MediaItem>) sent[0];
        return items;
    }

    /**
     * Marks playable items with "(play)", giving strings such as "sports-1(play) sports-2(play)"
     * to compare in one assert.
     */
    private static String ids(List<MediaBrowserCompat.MediaItem> items) {
        StringBuilder ids = new StringBuilder();
        for (MediaBrowserCompat.MediaItem item : items) {
            ids.append(item.getMediaId()).append(item.isPlayable() ? "(play) " : " ");
        }
        return ids.toString().trim();
    }

    /**
     * The session keeps the current media id in the playback state's extras under this key.
     */
    private static String mediaId(MediaControllerCompat controller) {
        return controller.getPlaybackState().getExtras()
                .getString("androidx.media.PlaybackStateCompat.Extras.KEY_MEDIA_ID");
    }

    @Test
    public void browsesRootChannelsAndStreams() throws InterruptedException {
        // The package and uid passed here are accepted and produce a root id.
        String root = service.onGetRoot("com.example.car", 1000, null).getRootId();
        List<MediaBrowserCompat.MediaItem> top = browse(root);
        // The root holds exactly one browsable folder, channels_.
        assertEquals(1, top.size());
        assertEquals("channels_", top.get(0).getMediaId());
        assertEquals("DrareZa", top.get(0).getDescription().getTitle().toString());
        assertTrue(top.get(0).isBrowsable());

        // "Live" first and playable as its stream; the video-only channel left out; sorted by name.
        assertEquals("live-1(play) music sports", ids(browse("channels_")));

        // Icon URIs wrap the encoded art URL in the albumart content provider.
        List<MediaBrowserCompat.MediaItem> streams = browse("sports");
        assertEquals("sports-1(play) sports-2(play)", ids(streams));
        assertEquals("content://com.drareza.albumart/"
                        + android.net.Uri.encode("http://127.0.0.1:8181/art/sports.png"),
                streams.get(0).getDescription().getIconUri().toString());
        // An unknown parent id gives an empty list.
        assertEquals(0, browse("nothing").size());

        // A station with no channels answers with an empty list.
        List<Channel> channels = ChannelsManager.getInstance().getChannels(ApplicationManager.getLastStationId());
        // getChannels returns the manager's own list, so clear() empties the station in place; the
        // copy lets finally restore it for later tests.
        List<Channel> loaded = new ArrayList<>(channels);
        channels.clear();
        try {
            assertEquals(0, browse("channels_").size());
        } finally {
            // Restores the list even if the assert fails.
            channels.addAll(loaded);
        }
    }

    @Test
    public void transportControlsDrivePlayerAndSessionState() throws InterruptedException {
        // Browsed first, as in the other transport tests, so the channel tree is loaded before any
        // media id is played.
        browse("channels_");
        // Registers 180000 ms of media with no preparation delay for each URL this test plays.
        for (String name : new String[]{"sports-1.mp3", "sports-2.mp3", "live", "music-1.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8181/" + name),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        MediaControllerCompat controller = ANMediaBrowserService.Companion.getMediaSession().getController();
        controller.getTransportControls().playFromMediaId("sports-2", null);
        waitFor(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals("sports-2", mediaId(controller));
        // The metadata duration is 240000 ms, so it does not come from the 180000 ms given to the
        // shadow player.
        assertEquals(240000, controller.getMetadata().getLong("android.media.metadata.DURATION"));
        // Pause is offered while playing; after pause below, it is gone.
        assertTrue((controller.getPlaybackState().getActions() & PlaybackStateCompat.ACTION_PAUSE) != 0);

        // Previous moves from sports-2 back to sports-1.
        controller.getTransportControls().skipToPrevious();
        waitFor(() -> "sports-1".equals(mediaId(controller))
                && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);

        // 2500 ms rounds to 3 s; buffering shows until the player's state comes back 500 ms later.
        controller.getTransportControls().seekTo(2500);
        // PlayerManager keeps progress in seconds.
        assertEquals(3.0, PlayerManager.getInstance().getLastProgress(), 0);
        // Read right after seekTo, before any idle, so the state is still buffering.
        assertEquals(PlaybackStateCompat.STATE_BUFFERING, controller.getPlaybackState().getState());
        // Moving the clock 500 ms forward delivers the player's state back to the session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());

        controller.getTransportControls().pause();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
        assertFalse((controller.getPlaybackState().getActions() & PlaybackStateCompat.ACTION_PAUSE) != 0);

        // The search "jazz hour" resolves to music-1.
        controller.getTransportControls().playFromSearch("jazz hour", null);
        waitFor(() -> "music-1".equals(mediaId(controller)));
        controller.getTransportControls().stop();
        // Stop leaves the session in STATE_STOPPED.
        assertEquals(PlaybackStateCompat.STATE_STOPPED, controller.getPlaybackState().getState());
    }

    @Test
    public void skipToNextMovesToTheNextChannelAndWrapsAfterTheLast() throws InterruptedException {
        browse("channels_");
        // clip.m3u8 is registered too, because the skip order passes through the video channel.
        for (String name : new String[]{"sports-1.mp3", "music-1.mp3", "clip.m3u8"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8181/" + name),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        MediaControllerCompat controller = ANMediaBrowserService.Companion.getMediaSession().getController();
        controller.getTransportControls().playFromMediaId("music-1", null);
        // Checks that each id is playing before skipping: music-1, then video-1, then back around
        // to sports-1.
        for (String next : new String[]{"music-1", "video-1", "sports-1"}) {
            waitFor(() -> next.equals(mediaId(controller))
                    && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
            controller.getTransportControls().skipToNext();
        }
    }

    @Test
    public void searchTakesTheClosestNameAndAFailedStreamReportsAnError() throws InterruptedException {
        browse("channels_");
        MediaControllerCompat controller = ANMediaBrowserService.Companion.getMediaSession().getController();
        // A transposition counts as one edit; sports-2 has no media, so the player fails on it.
        controller.getTransportControls().playFromSearch("evening shwo", null);
        // No media info is registered here, so preparing sports-2 fails.
        waitFor(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_ERROR);
        // The failed stream stays the session's current media id.
        assertEquals("sports-2", mediaId(controller));
        assertEquals("Failed to play stream", controller.getPlaybackState().getErrorMessage().toString());
    }

    /** Serves music-1.mp3 with an icy title block and its cover, once go is counted down. */
    private static HttpServer icyServer(CountDownLatch go) throws IOException {
        // A 4x4 PNG is enough to produce the artwork bitmap.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Four bytes of audio, then a metadata block of 5 x 16 bytes padded with zeros.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The fifth byte is the icy length byte: 5 × 16 = 80, the size of the padded block below.
        stream.write(new byte[]{1, 2, 3, 4, 5});
        // Arrays.copyOf pads the text with zero bytes up to 80.
        stream.write(Arrays.copyOf("StreamTitle='Blue in Green';StreamUrl='http://127.0.0.1:8181/art/cover.png';"
                .getBytes(StandardCharsets.UTF_8), 80));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8181), 0);
        server.createContext("/music-1.mp3", exchange -> {
            try {
                // Holds the response until the test counts go down, so the test decides when the
                // title arrives; a latch of 0 lets it pass at once.
                go.await();
            } catch (InterruptedException e) {
                // The handler may only throw IOException, so the interruption is wrapped in one.
                throw new IOException(e);
            }
            // A metaint of 4 puts the metadata length byte right after the four audio bytes.
            exchange.getResponseHeaders().add("icy-metaint", "4");
            send(exchange, stream.toByteArray());
        });
        server.createContext("/art/cover.png", exchange -> send(exchange, png.toByteArray()));
        server.start();
        return server;
    }

    @Test
    public void streamMetadataSetsTheTitleAndArtwork() throws Exception {
        // A latch of 0 serves the stream without waiting.
        HttpServer server = icyServer(new CountDownLatch(0));
        try {
            browse("channels_");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8181/music-1.mp3"),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
            MediaControllerCompat controller = ANMediaBrowserService.Companion.getMediaSession().getController();
            controller.getTransportControls().playFromMediaId("music-1", null);
            // Waits until the StreamUrl from the icy block appears as the artwork URI.
            waitFor(() -> "http://127.0.0.1:8181/art/cover.png".equals(controller.getMetadata()
                    .getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)));
            assertEquals("Blue in Green", controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            // The metadata reports 3600000 ms, one hour, rather than the 180000 ms given to the
            // shadow player.
            assertEquals(3600000, controller.getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
            assertTrue(controller.getMetadata().getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART) != null);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void metadataBuildsBeforeAnyEntryEventAndWithoutADuration() throws Exception {
        // The latch holds the icy reply until the second service exists.
        CountDownLatch go = new CountDownLatch(1);
        HttpServer server = icyServer(go);
        try {
            browse("channels_");
            // Destroys the first service, so the stream starts with no service running.
            service.onDestroy();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8181/music-1.mp3"),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
            // Plays straight through PlayerManager, without going through the session.
            PlayerManager.getInstance().play(ChannelsManager.getInstance().getStream("music-1"));
            waitFor(PlayerManager.getInstance()::isPlaying);
            // The car connects while the stream plays, before its next title arrives.
            service = Robolectric.buildService(ANMediaBrowserService.class).create().get();
            // Browses on the new service so it picks up the stream that is already playing.
            browse("channels_");
            // Released only now, so the title arrives after the new service is connected.
            go.countDown();
            MediaControllerCompat controller = ANMediaBrowserService.Companion.getMediaSession().getController();
            waitFor(() -> controller.getMetadata() != null
                    && "Blue in Green".equals(controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE)));

            // A stream built by hand with a null duration; metadata still builds, and its duration
            // reads 0.
            service.updateMetadata(new Stream("live-2", "On air", null, "http://127.0.0.1:8181/live", null,
                    Stream.TypeEnum.AUDIO, new Channel("live", "Live", null, null), true, null));
            assertEquals("On air", controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            assertEquals(0, controller.getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Sends the full length first, then writes the body; try-with-resources closes the stream,
     * which ends the exchange.
     */
    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

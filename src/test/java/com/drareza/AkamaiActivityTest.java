/*
 * Robolectric tests that run AkamaiActivity end to end. Each test calls the AkamaiCustomPlayer
 * module's playPressed with video and tracking maps, then builds the activity from the intent that
 * call started. ExoPlayer loads HLS playlists from a local HttpServer, which records every request
 * and answers from the replies map. Tests then check tracking, ad and GA4 traffic by searching the
 * recorded requests. waitFor alternates idling the main looper with real sleeps, because the
 * server threads and player loading run off the main thread.
 */
package com.drareza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.google.android.exoplayer2.Player;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Starts AkamaiActivity from playPressed's intent against a local server for media, tiles, ads and tracking. */
@RunWith(RobolectricTestRunner.class)
public class AkamaiActivityTest {
    /**
     * A subtitle rendition named eng. One test adds a second rendition by copying this line with a
     * different NAME.
     */
    private static final String SUBTITLES = "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"eng\",URI=\"s.m3u8\"\n";
    /**
     * Response bodies keyed by request path; any other path gets an empty body.
     */
    private final Map<String, byte[]> replies = new HashMap<>();
    /**
     * Server pool threads write this list while the test thread reads it, so it is a copy-on-write
     * list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Gets one entry per callback from playPressed: the first two arguments joined with a comma,
     * for example "false,closed".
     */
    private final List<String> callbacks = new ArrayList<>();
    private HttpServer server;
    private String base;
    private AkamaiActivity activity;

    @Before
    public void serve() throws IOException {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Reads the request body before replying, so POST payloads such as GA4 collect calls
            // are recorded too.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each record reads "METHOD path query bundle=<x-app-bundle header> body". A missing
            // query prints as null, which the match "GET /vod/v.m3u8 null bundle=com.drareza"
            // depends on.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestURI().getQuery() + " bundle=" + exchange.getRequestHeaders().getFirst("x-app-bundle")
                    + " " + body);
            byte[] reply = replies.getOrDefault(exchange.getRequestURI().getPath(), new byte[0]);
            // Paths under /missing answer 404 so the player raises a source error. An empty reply
            // is sent with length -1, which HttpServer treats as having no body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200,
                    reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        // A cached pool serves playlist, segment and tracking requests at the same time instead of
        // one after another.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Sends the activity's tracking requests to this server through a system property, which
        // stop clears.
        System.setProperty("drareza.tracking.host", base);
        // The master lists the eng subtitles and one variant. The variant is a single 600 s
        // segment closed by ENDLIST, which gives a VOD of 600000 ms.
        reply("/vod/master.m3u8", "#EXTM3U\n" + SUBTITLES + "#EXT-X-STREAM-INF:BANDWIDTH=1\nv.m3u8\n");
        reply("/vod/v.m3u8", "#EXTM3U\n#EXTINF:600.0,\na.ts\n#EXT-X-ENDLIST\n");
        // A fixed ANDROID_ID lets the tracking tests compute the expected device UUID from it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
    }

    @After
    public void stop() {
        // activity is set only once start has run. Cancelling its timer keeps ticks from firing
        // after the test ends.
        if (activity != null) activity.timer.cancel();
        System.clearProperty("drareza.tracking.host");
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private void reply(String path, String body) {
        replies.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Tries up to 500 rounds of 10 ms, about 5 s of both looper time and wall time, then asserts
     * the final value of the condition.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Moves the paused main looper's clock forward so delayed posts run, while the sleep
            // gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Matches a substring against every recorded request line.
     */
    private boolean requested(String part) {
        for (String request : requests) {
            if (request.contains(part)) return true;
        }
        return false;
    }

    /** Calls playPressed as JavaScript does and starts the activity from the intent it started. */
    private ActivityController<AkamaiActivity> start(String url, Map<String, Object> video, Map<String, Object> tracking) {
        // Adds the fields every test needs and keeps a type the caller already set, such as
        // channel. It changes the caller's map, and the live test reuses that map.
        video.put("videoUrl", url);
        video.putIfAbsent("type", "vod");
        video.put("title", "Film");
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        ((AkamaiCustomPlayer) application.getReactNativeHost().getNativeModule("AkamaiCustomPlayer")).playPressed(
                new JavaOnlyMap(video), new JavaOnlyMap(tracking), args -> callbacks.add(args[0] + "," + args[1]));
        // playPressed only starts the activity, so the intent is read from the shadow application.
        // Only create() runs here; callers drive start, resume and visible.
        Intent intent = shadowOf((Application) application).getNextStartedActivity();
        ActivityController<AkamaiActivity> controller = Robolectric.buildActivity(AkamaiActivity.class, intent).create();
        // Kept in a field so player(), view() and the timer cancel in stop can reach it.
        activity = controller.get();
        return controller;
    }

    private AkamaiActivity play(String url, Map<String, Object> video, Map<String, Object> tracking) throws InterruptedException {
        // Waits for STATE_READY, so the playlists are parsed and the duration is known before any
        // assertion.
        start(url, video, tracking).start().resume().visible();
        waitFor(() -> player() != null && player().getPlaybackState() == Player.STATE_READY);
        return activity;
    }

    private Player player() {
        // Reads the activity's private player field by reflection; the value is null until the
        // activity has built the player.
        return ReflectionHelpers.getField(activity, "player");
    }

    private void key(int keyCode) {
        // A down and up pair acts like one remote button press; idling then runs whatever the key
        // handlers posted.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(String name) {
        // Looks up ids by name at run time, which also reaches views from library layouts such as
        // the ExoPlayer controls.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    public void playsVodWithTheBundleHeaderSeeksTenSecondsAndBackCloses() throws InterruptedException {
        play(base + "/vod/master.m3u8", new HashMap<>(), new HashMap<>());
        // The query is null because the variant URL has none, and the bundle header must carry the
        // application id.
        assertTrue(requested("GET /vod/v.m3u8 null bundle=com.drareza"));
        assertTrue(player().isPlaying());
        // One 600 s segment gives 600 × 1000 = 600000 ms.
        assertEquals(600000, player().getDuration());
        // Only "eng" subtitles: the subtitle button is hidden.
        assertEquals(View.GONE, view("exo_subtitle").getVisibility());

        long before = player().getCurrentPosition();
        view("exo_ffwd_with_amount").performClick();
        // Fast-forward moves 10000 ms. The 50 ms tolerance covers playback advancing between the
        // two reads.
        assertEquals(before + 10000, player().getCurrentPosition(), 50);
        view("exo_rew_with_amount").performClick();
        assertEquals(before, player().getCurrentPosition(), 50);

        // GA4 is off unless enabled.
        waitFor(() -> requested("action=Play&"));
        // The Play event was awaited first, so tracking has already run and the absence of
        // /mp/collect is meaningful.
        assertFalse(requested("/mp/collect"));

        key(KeyEvent.KEYCODE_BACK);
        // Back reports a non-error close as "false,closed".
        assertEquals(List.of("false,closed"), callbacks);
    }

    @Test
    public void leavingAndReturningCountsWatchTimeOnce() throws InterruptedException {
        ActivityController<AkamaiActivity> controller = start(base + "/vod/master.m3u8", new HashMap<>(), new HashMap<>());
        // intervalo is set before start(), so the value is in place when playback begins; the
        // assertion below reads it as one tick per 100 ms.
        activity.intervalo = 100;
        controller.start().resume().visible();
        waitFor(() -> player() != null && player().isPlaying());
        // Leaving the app and coming back rebuilds the player.
        controller.pause().stop().start().resume();
        waitFor(() -> player() != null && player().isPlaying());
        // Zeroed after the rebuild, so only ticks from here on count. One second at 100 ms gives
        // about 10 ticks, and 12 leaves slack; two timers running together would reach about 20.
        activity.stayonline_time = 0;
        // Real time passes for the ticks, then idle runs any work they posted to the main looper.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // At most one tick every 100 ms.
        assertTrue("ticks " + activity.stayonline_time, activity.stayonline_time <= 12);
    }

    @Test
    public void subtitleButtonShowsWhenARenditionOtherThanEngExists() throws InterruptedException {
        // Adds a spa rendition next to eng, which makes the subtitle button visible.
        reply("/vod/master.m3u8", "#EXTM3U\n" + SUBTITLES + SUBTITLES.replace("eng", "spa")
                + "#EXT-X-STREAM-INF:BANDWIDTH=1\nv.m3u8\n");
        play(base + "/vod/master.m3u8", new HashMap<>(), new HashMap<>());
        assertEquals(View.VISIBLE, view("exo_subtitle").getVisibility());
    }

    @Test
    public void endOfStreamAndSourceErrorCallBackAndClose() throws InterruptedException {
        // A single 1 s segment, so playback ends within the 2 s idle below.
        reply("/short/master.m3u8", "#EXTM3U\n#EXTINF:1.0,\na.ts\n#EXT-X-ENDLIST\n");
        play(base + "/short/master.m3u8", new HashMap<>(), new HashMap<>());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The end of the stream reports no error with videoFinishedPlayerClosed, and the activity
        // finishes.
        assertEquals(List.of("false,videoFinishedPlayerClosed"), callbacks);
        assertTrue(activity.isFinishing());

        callbacks.clear();
        // play() is not used here because a 404 never reaches STATE_READY, so the test waits for
        // the callback instead.
        start(base + "/missing/master.m3u8", new HashMap<>(), new HashMap<>()).start().resume().visible();
        waitFor(() -> !callbacks.isEmpty());
        // A failed source sets the error flag to true.
        assertEquals(List.of("true,failedWhilePlaying"), callbacks);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void liveFillsTheUserAgentAndSeeksIntoTheDvrWindow() throws InterruptedException {
        // With no ENDLIST the playlist is live: one 7200 s segment forms a 2 h window.
        reply("/live/index.m3u8", "#EXTM3U\n#EXTINF:7200.0,\na.ts\n");
        // Formats times in UTC with milliseconds and a Z suffix; the second play below shows that
        // a time without milliseconds skips the seek.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> video = new HashMap<>();
        video.put("type", "channel");
        video.put("hasDVR", true);
        video.put("isMinorToCurrentTime", true);
        video.put("dvrTime", 2);
        // The show started 30 minutes ago. In the 7200000 ms window that gives 7200000 - 1800000 =
        // 5400000 ms, which is checked with 5 s tolerance.
        video.put("start", format.format(new Date(System.currentTimeMillis() - 30 * 60 * 1000)));
        // The activity replaces the [ua] in the URL with a user agent before loading, as the two
        // asserts below check.
        play(base + "/live/index.m3u8?ua=[ua]", video, new HashMap<>());
        assertFalse(requested("ua=[ua]"));
        // The recorded query now starts with ua= and holds no placeholder.
        assertTrue(requested("GET /live/index.m3u8 ua="));
        // A 2 h window with the show started 30 min ago: 1 h 30 min into the stream.
        assertEquals(5400000, player().getCurrentPosition(), 5000);

        // No thumbnail preview while live.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // In VOD, right on the D-pad pauses for scrubbing, as the scrub test shows; here live
        // playback continues.
        assertTrue(player().isPlaying());

        // A start time without milliseconds skips the seek.
        video.put("start", "2000-01-01T10:00:00Z");
        // Reuses the same map, now with a start string that has no milliseconds.
        play(base + "/live/index.m3u8", video, new HashMap<>());
        assertTrue(player().isPlaying());
    }

    @Test
    public void epgButtonShowsWithTheControlsAndCallsBack() throws InterruptedException {
        Map<String, Object> video = new HashMap<>();
        video.put("showInEpg", true);
        play(base + "/vod/master.m3u8", video, new HashMap<>());
        View epg = view("customButton");
        assertEquals(View.VISIBLE, epg.getVisibility());
        // The controls hide after a while of playing, and the button with them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After 6 s of looper time the controls have hidden themselves.
        assertEquals(View.GONE, epg.getVisibility());
        // Pressing up brings the controls back, and the button with them.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.VISIBLE, epg.getVisibility());

        epg.performClick();
        // The EPG button reports "false,toEpg" and closes the player.
        assertEquals(List.of("false,toEpg"), callbacks);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scrubShowsTheTileThumbnailAndBackReturnsToThePosition() throws Exception {
        // A 1600x720 sheet of 5 columns by 4 rows, each thumbnail 320x180. Twenty thumbnails cover
        // a 200 s tile, so each covers 10 s, and 10 s falls at index 1: column 1 of row 0, pixels
        // 320 to 639.
        BufferedImage tile = new BufferedImage(1600, 720, BufferedImage.TYPE_INT_RGB);
        // The thumbnail 10 s in: second column, first row.
        for (int x = 320; x < 640; x++) for (int y = 0; y < 180; y++) tile.setRGB(x, y, 0xFF0000);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(tile, "jpg", jpeg);
        // Positions under 200000 ms fall in tile 1, as calculateTileNumber(199999) shows below.
        replies.put("/vod/5x4_320x180/thumb-tile_1.jpg", jpeg.toByteArray());
        play(base + "/vod/master.m3u8", new HashMap<>(), new HashMap<>());
        // Playing for 2 s first gives a position to come back to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long before = player().getCurrentPosition();

        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Starting a scrub pauses playback.
        assertFalse(player().isPlaying());
        ImageView preview = (ImageView) view("scrubbingPreview");
        // The thumbnail loads off the main thread, so the test waits for the drawable.
        waitFor(() -> preview.getDrawable() != null);
        assertEquals(View.VISIBLE, view("previewFrameLayout").getVisibility());
        // One thumbnail of the 5x4 sheet.
        assertEquals(320, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        assertEquals(180, ((BitmapDrawable) preview.getDrawable()).getBitmap().getHeight());
        // Samples the center of the cropped thumbnail; red there means the crop took column 1.
        // JPEG blurs colors, so the thresholds are loose.
        int pixel = ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(160, 90);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);

        // The time bar ends its scrub a second after the last key; BACK then goes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Back after a scrub returns to the earlier position instead of closing, so no callback is
        // sent.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(callbacks.isEmpty());
        assertTrue(player().isPlaying());
        // The position matches the one before the scrub, within 50 ms.
        assertEquals(before, player().getCurrentPosition(), 50);

        // A click on the focused time bar toggles play and pause.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player().isPlaying());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player().isPlaying());

        // After watching on, a second cancelled scrub returns to where playback then was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Taken after 3 more seconds of playback, so it differs from before.
        long later = player().getCurrentPosition();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        key(KeyEvent.KEYCODE_BACK);
        // The second cancelled scrub goes back to later, not to the first saved position.
        assertEquals(later, player().getCurrentPosition(), 50);
    }

    @Test
    public void tileNumberAndOffsetFollowTwoHundredSecondTiles() {
        // Built with a plain constructor, without the Robolectric lifecycle, because only the two
        // calculations are called.
        AkamaiActivity player = new AkamaiActivity();
        // 199999 ms is under 200 s, so tile 1. 450000 ms is past two full 200 s tiles, so tile 3,
        // and 450000 - 2 × 200000 = 50000 ms into it.
        assertEquals(1, player.calculateTileNumber(199999));
        assertEquals(3, player.calculateTileNumber(450000));
        assertEquals(50000, player.getCurrentThumbnailPosition(450000));
    }

    @Test
    public void tracksEventsAdsAndGa4ToTheTrackingServer() throws InterruptedException {
        // A VAST with one linear creative lasting 1 s.
        reply("/vast", "<VAST><Ad><InLine><Creatives><Creative><Linear><Duration>00:00:01</Duration>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>");
        Map<String, Object> video = new HashMap<>();
        // The regex below expects CACHEBUSTER filled with digits, APP_BUNDLE with com.drareza and
        // POD_MAX_DUR with 30.
        video.put("vast", base + "/vast?cb={{CACHEBUSTER}}&app={{APP_BUNDLE}}&pod={{POD_MAX_DUR}}");
        // A preroll URL is also given, but the VAST wins, so /preroll is never requested.
        video.put("preroll", base + "/preroll");
        Map<String, Object> tracking = new HashMap<>();
        tracking.put("GA4Enabled", true);
        tracking.put("measurementId", "G-1");
        tracking.put("firebaseApiSecret", "s");
        ActivityController<AkamaiActivity> controller = start(base + "/vod/master.m3u8", video, tracking);
        // Set before start, as in the watch-time test. waitFor below then looks for the played
        // request with action=1.
        activity.intervalo = 5;
        controller.start().resume().visible();
        waitFor(() -> requested("action=1&"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // VAST over PREROLL, its placeholders filled in.
        assertTrue(requests.stream().anyMatch(r -> r.matches("GET /vast cb=\\d+&app=com.drareza&pod=30 .*")));
        // Confirms that the preroll URL was never fetched.
        assertFalse(requested("/preroll"));
        // These three requests arrive at different times, so the test waits for all of them before
        // making assertions.
        waitFor(() -> requested("category=debug") && requested("action=complete") && requested("action=Play&"));
        // Debug events use device=ott and carry as value the UUID derived from the fixed
        // ANDROID_ID. The label starts with the VAST URL as it was requested.
        assertTrue(requested("GET /event category=debug&device=ott&client=&event=error&value="
                + java.util.UUID.nameUUIDFromBytes("abc123".getBytes()) + "&guid=&label=" + base + "/vast?cb="));
        // The first play sends "Play First Time" in category video, with device androidTV.
        assertTrue(requested("GET /event category=video&device=androidTV&event=event&action=Play First Time&value="));
        // Empty values are left out; the title goes as the label.
        assertTrue(requested("&label=Film&live=false "));
        // Buffering is reported under category player.
        assertTrue(requested("category=player&device=androidTV&event=event&action=buffering"));
        // The ad start goes under category ad.
        assertTrue(requested("category=ad&device=androidTV&event=event&action=start"));
        assertTrue(requested("GET /event category=played&device=androidTV&event=event&action=1&"));
        // GA4 posts to /mp/collect with the measurement id and API secret in the query.
        waitFor(() -> requested("POST /mp/collect measurement_id=G-1&api_secret=s"));
        // client_id is the same device UUID with its dashes removed. The first event in the JSON
        // body mirrors the Play First Time tracking event.
        assertTrue(requested("{\"client_id\":\"" + java.util.UUID.nameUUIDFromBytes("abc123".getBytes()).toString().replace("-", "")
                + "\",\"events\":[{\"name\":\"video\",\"params\":{\"category\":\"video\",\"action\":\"Play First Time\""));
    }

    @Test
    public void blockedTrackingSendsNoEventsVastDebugOrGa4() throws InterruptedException {
        // An empty VAST document.
        reply("/vast", "<VAST/>");
        Map<String, Object> video = new HashMap<>();
        video.put("vast", base + "/vast");
        Map<String, Object> tracking = new HashMap<>();
        // Blocked permissions stop event, debug and GA4 traffic, even with GA4Enabled set.
        tracking.put("permissions", "blocked");
        tracking.put("GA4Enabled", true);
        play(base + "/vod/master.m3u8", video, tracking);
        // The VAST is still fetched; waiting for it and for playback shows the activity got far
        // enough to have sent events.
        waitFor(() -> requested("GET /vast ") && player().isPlaying());
        // A short real pause gives tracking threads time to send before the test checks that
        // nothing went out.
        Thread.sleep(300);
        assertFalse(requested("/event"));
        assertFalse(requested("/mp/collect"));
    }
}

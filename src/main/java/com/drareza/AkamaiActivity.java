/*
 * Plays one video or channel full-screen in an ExoPlayer activity, with optional IMA ads, and
 * reports playback events over HTTP. onCreate copies the launch Intent's extras into fields. The
 * lifecycle callbacks then build the player in initializePlayer and tear it down in releasePlayer,
 * so it can be rebuilt when the activity returns. initializePlayer wires the ads loader, a
 * watch-time timer, player listeners that send tracking events and run a DVR seek, and a scrubbing
 * preview cut from thumbnail tiles. Each tracking event goes both to trackEvent, a GET on the
 * event endpoint, and to trackEventToGoogleAnalytics, a Measurement Protocol POST, each on a
 * thread of its own. Several closing paths report to AkamaiCustomPlayer.callbackSentToRn before
 * the activity backs out.
 */
package com.drareza;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.multidex.MultiDex;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ForwardingPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracking requests run on threads of their own. The timer's ticks are posted back to the main
 * looper before they touch the player or the watch-time counter, so player access stays on the
 * thread that built it.
 */
public class AkamaiActivity extends Activity {
    private ExoPlayer player;
    private ImaAdsLoader adsLoader;
    private StyledPlayerView playerView;
    /**
     * onCreate replaces this with the EXTRA_PLAYER_HD_URI extra, which is null when the extra is
     * absent, so this initial value is not what gets played.
     */
    private String VIDEO_URL = "<![CDATA[https://storage.googleapis.com/gvabox/media/samples/stock.mp4]]>";
    /**
     * onCreate also overwrites this with EXTRA_PREROLL. initializePlayer uses it as the ad tag
     * only when VAST is empty.
     */
    private String PREROLL = "<![CDATA[https://pubads.g.doubleclick.net/gampad/ads?iu=/21775744923/external/single_ad_samples&sz=640x480&cust_params=sample_ct%3Dlinear&ciu_szs=300x250%2C728x90&gdfp_req=1&output=vast&unviewed_position_start=1&env=vp&impl=s&correlator=]]>";
    /**
     * trackingUrl runs when the instance is constructed, so the host override property must
     * already be set before the activity is created to affect this endpoint.
     */
    private String EVENT_URL= trackingUrl("https://tracking.example/event");
    private String MIDROLL = "";
    private String VAST = "";
    private String TITLE = "";
    private String GUID = "";
    private String CUSTOMER = "";
    private String TYPE = "";
    private String GENRE = "";
    private String KEYWORDS = "";
    private String MAIN_PROGRAM = "";
    private String MAIN_CATEGORY = "";
    private String SECOND_CATEGORY = "";
    private String FEATURE_CATEGORY = "";
    private String LIST_CLASSIFICATION = "";
    private String RATING = "";
    private String CAST_FIELD = "";
    private String SERIE = "";
    private String SEASON = "";
    private String START_TIME = "";
    /**
     * SHOW_IN_EPG decides whether the EPG button may appear. HAS_DVR, IS_CURRENT_TIME,
     * RESTART_SHOW and IS_MINOR_TO_CURRENT_TIME decide whether seekTo runs once the player first
     * becomes ready.
     */
    private Boolean SHOW_IN_EPG = false;
    /**
     * Counted in hours: seekTo multiplies it by 3,600,000 to get milliseconds.
     */
    private Integer DVR_TIME = 0;
    private Boolean RESTART_SHOW = false;
    private Boolean HAS_DVR = false;
    private Boolean IS_CURRENT_TIME = false;
    private Boolean IS_MINOR_TO_CURRENT_TIME = false;
    /**
     * The value "blocked" makes trackEvent, trackEventToGoogleAnalytics and trackVast return
     * without sending anything. Any other value, including null from a missing extra, lets them
     * send.
     */
    private String TRACKING_PERMISSIONS = "granted";

    /**
     * Both GA4_ENABLED and a tracking permission other than "blocked" are needed for the
     * Measurement Protocol POST. MEASUREMENT_ID and FIREBASE_API_SECRET go into its query string.
     */
    private Boolean GA4_ENABLED = false;
    private String MEASUREMENT_ID = "";
    private String FIREBASE_API_SECRET = "";

    /**
     * Used instead of the package name and the store URL when AkamaiCustomPlayer.deviceModel()
     * takes the device-model branch in initializePlayer and getUrlStore.
     */
    private String FIRE_ID="";

    private Integer SEEK_TIME = 0;
    /**
     * Guards the DVR seek so it runs once. It is set only after seekTo succeeds, so a failed parse
     * lets the seek be tried again on the next STATE_READY callback.
     */
    private boolean SEEK_EXECUTED = false;
    private boolean CALLBACKSENT = false;
    /**
     * True for TYPE "channel" or "channels". It turns off the scrubbing preview and enables the
     * "[ua]" substitution in the stream URL.
     */
    private Boolean LIVE = false;
    private String m3u8Response = "";
    private String m3u8ThumbnailURL = "";
    private Integer fade = 128;
    private Integer count = 0;
    /**
     * These latches limit each of buffering, ad start, ad complete and first play to at most one
     * tracking event per activity instance. Nothing in releasePlayer or initializePlayer resets
     * them, so a rebuilt player does not send them again.
     */
    private Boolean adStarted = false;
    private Boolean adEnded = false;
    private Boolean started = false;
    private Boolean bufferingDone = false;
    private Boolean destroyed = false;
    private Integer fadeFocused = 255;
    private FrameLayout previewFrameLayout;
    private ImageView scrubbingPreview;
    private Boolean thumbnailPreviewed = false;
    /**
     * Holds the position playback had when scrubbing began, so BACK can restore it. It is reset to
     * 0 once the scrub is reverted or committed, and 0 marks that no earlier position is held.
     */
    private long oldTimeBarPosition = 0;
    private long newTimeBarPosition = 0;
    /**
     * True between the first scrub on the time bar and either BACK, which reverts, or a click on
     * the time bar, which commits newTimeBarPosition.
     */
    private Boolean isScrubbing = false;
    private DefaultTimeBar timeBar;
    private ImageButton playBtn;
    private Button prevBtn;
    private Button nextBtn;
    private ImageButton configBtn;
    private View controlBack;
    private FrameLayout bottomBar;
    private Button showEpgButton;
    /**
     * A single OkHttp client shared by every tracking request and by checkUrl, so connections are
     * pooled across them.
     */
    private final OkHttpClient client = new OkHttpClient();
    // Variable pública para almacenar el entero
    public int intervalo = 1000;
    /**
     * Counts timer ticks seen while playing, one tick per intervalo milliseconds. With the default
     * 1000 ms, 60 ticks make one reported minute. If intervalo were 500, a "1" minute event would
     * follow 30 seconds of play. The count is not reset when the player is rebuilt.
     */
    public Integer stayonline_time = 0;
    /**
     * One Timer per activity. onDestroy cancels it, and a cancelled java.util.Timer throws
     * IllegalStateException on schedule, so initializePlayer must not run after onDestroy.
     */
    Timer timer = new Timer();
    /**
     * Replaced on every initializePlayer call and cancelled in releasePlayer, so at most the
     * latest task keeps ticking on the shared timer.
     */
    private TimerTask timerTask;
    /**
     * Reads every launch extra into the fields before any player exists. String extras that are
     * absent come back as null and overwrite the field defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        MultiDex.install(this);

        // Obtenemos la URI del video desde el Intent
        Intent intent = getIntent();
        VIDEO_URL = intent.getStringExtra("EXTRA_PLAYER_HD_URI");
        PREROLL = intent.getStringExtra("EXTRA_PREROLL");
        MIDROLL = intent.getStringExtra("EXTRA_MIDROLL");
        VAST = intent.getStringExtra("EXTRA_VAST");
        SEEK_TIME = intent.getIntExtra("EXTRA_SEEK_TIME", 0);

        TITLE = intent.getStringExtra("EXTRA_TITLE");
        GUID = intent.getStringExtra("EXTRA_GUID");
        CUSTOMER = intent.getStringExtra("EXTRA_CUSTOMER");
        TYPE = intent.getStringExtra("EXTRA_TYPE");
        // EXTRA_TYPE is required: when it is missing, TYPE is null and equals throws here, before
        // the view or the ads loader is set up.
        LIVE = TYPE.equals("channel") || TYPE.equals("channels");
        GENRE = intent.getStringExtra("EXTRA_GENRE");
        KEYWORDS = intent.getStringExtra("EXTRA_KEYWORDS");
        MAIN_PROGRAM = intent.getStringExtra("EXTRA_MAIN_PROGRAM");
        MAIN_CATEGORY = intent.getStringExtra("EXTRA_MAIN_CATEGORY");
        SECOND_CATEGORY = intent.getStringExtra("EXTRA_SECOND_CATEGORY");
        FEATURE_CATEGORY = intent.getStringExtra("EXTRA_FEATURE_CATEGORY");
        LIST_CLASSIFICATION = intent.getStringExtra("EXTRA_LIST_CLASSIFICATION");
        RATING = intent.getStringExtra("EXTRA_RATING");
        CAST_FIELD = intent.getStringExtra("EXTRA_CAST_FIELD");
        SERIE = intent.getStringExtra("EXTRA_SERIE");
        SEASON = intent.getStringExtra("EXTRA_SEASON");
        START_TIME = intent.getStringExtra("EXTRA_START_TIME");
        SHOW_IN_EPG = intent.getBooleanExtra("EXTRA_SHOW_IN_EPG", false);
        DVR_TIME = intent.getIntExtra("EXTRA_DVR_TIME", 0);
        RESTART_SHOW = intent.getBooleanExtra("EXTRA_RESTART_SHOW", false);
        HAS_DVR = intent.getBooleanExtra("EXTRA_HAS_DVR", false);
        IS_CURRENT_TIME = intent.getBooleanExtra("EXTRA_IS_CURRENT_TIME", false);
        IS_MINOR_TO_CURRENT_TIME = intent.getBooleanExtra("EXTRA_IS_MINOR_TO_CURRENT_TIME", false);
        TRACKING_PERMISSIONS = intent.getStringExtra("EXTRA_TRACKING_PERMISSIONS");

        GA4_ENABLED = intent.getBooleanExtra("EXTRA_GA4_ENABLED", false);
        MEASUREMENT_ID = intent.getStringExtra("EXTRA_MEASUREMENT_ID");
        FIREBASE_API_SECRET = intent.getStringExtra("EXTRA_FIREBASE_API_SECRET");

        // Clears the one-shot DVR seek guard and the first-thumbnail flag for this launch.
        SEEK_EXECUTED = false;
        thumbnailPreviewed = false;
        // The IMA ads loader is created once, right after this line, and reused by every
        // initializePlayer call. releasePlayer only detaches it from the player; onDestroy
        // releases it.
        playerView = findViewById(R.id.player_view);
        //start adLaoder
        adsLoader = new ImaAdsLoader.Builder(this).build();
    }

    /**
     * Above API 23 the player lives from onStart to onStop, so it keeps running while the activity
     * is visible but not in focus.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    /**
     * At API 23 and below the player is built here instead. The null check also rebuilds it after
     * releasePlayer or the ENDED handler cleared it, while skipping a second build right after
     * onStart.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    /**
     * Mirrors onResume: at API 23 and below the player is released as soon as the activity loses
     * focus.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    /**
     * Mirrors onStart: above API 23 the player is released only when the activity is no longer
     * visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    /**
     * Releases the ads loader and stops every scheduled task on the timer. This method is also
     * called directly from the BACK, ENDED and EPG paths, ahead of the system call.
     */
    @Override
    protected void onDestroy() {
        adsLoader.release();
        try {
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Any key first brings up the player controls. BACK and DPAD_CENTER then get extra handling,
     * and every key still reaches super.onKeyDown unless the scrub-revert branch returns early.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!playerView.isControllerFullyVisible()) {
            playerView.showController();
        }
        // BACK either cancels an active scrub or closes the player.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Restores the position held before scrubbing and resumes playback. The event is
            // consumed only when both tracking calls return normally; otherwise it falls through
            // to the default handling.
            if (isScrubbing) {
                player.seekTo(oldTimeBarPosition);
                player.play();
                oldTimeBarPosition = 0;
                isScrubbing = false;
                try {
                    trackEvent("video", "Play", "event");
                    trackEventToGoogleAnalytics("video", "Play", "event");
                    return true;
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else {
                // Closing path: releases resources through onDestroy, reports "closed", then lets
                // the default back handling finish the activity.
                onDestroy();
                if (!destroyed) AkamaiCustomPlayer.callbackSentToRn("false", "closed");
            }
        }
        // DPAD_CENTER toggles playback only while the time bar has focus. The action name is taken
        // from the state before the toggle, so pausing a playing video is tracked as "Pause".
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            String action = "Play";
            if (player.isPlaying()) {
                action = "Pause";
            }
            if (timeBar.isFocused()) {
                try {
                    trackEvent("video", action, "event");
                    trackEventToGoogleAnalytics("video", action, "event");
                } catch (Exception e) {

                    e.printStackTrace();
                }
                if (!player.isPlaying()) {
                    player.play();
                } else {
                    player.pause();
                }
            }
        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends one GET to EVENT_URL whose query carries the event plus the content metadata fields.
     * The request runs on a new thread and its result is only logged, so callers never wait for it
     * or see a network error.
     */
    public void trackEvent(String category, String action, String event) throws Exception {
        //not make calls when tracking is BLOCKED
        if("blocked".equals(TRACKING_PERMISSIONS)) return;
        getString(R.string.client);
        // The parameters keep this order in the query. Any value that is null or empty is left out
        // by buildUrlWithParams, so fields from missing extras do not show up in the request.
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(Pair.create("category", category));
        params.add(Pair.create("device", AkamaiCustomPlayer.deviceModel()));
        params.add(Pair.create("client", CUSTOMER));
        params.add(Pair.create("event", event));
        params.add(Pair.create("action", action));
        params.add(Pair.create("value", AkamaiCustomPlayer.uuiddeviceid()));
        params.add(Pair.create("guid", GUID));
        params.add(Pair.create("label", TITLE));
        params.add(Pair.create("live", LIVE ? "true" : "false"));
        params.add(Pair.create("genre", GENRE));
        params.add(Pair.create("keywords", KEYWORDS));
        params.add(Pair.create("mainprogram", MAIN_PROGRAM));
        params.add(Pair.create("maincategory", MAIN_CATEGORY));
        params.add(Pair.create("secondcategory", SECOND_CATEGORY));
        params.add(Pair.create("featurecategory", FEATURE_CATEGORY));
        params.add(Pair.create("listclassification", LIST_CLASSIFICATION));
        params.add(Pair.create("rating", RATING));
        params.add(Pair.create("cast_field", CAST_FIELD));
        params.add(Pair.create("serie", SERIE));
        params.add(Pair.create("season", SEASON));

        // Construye la URL con los parámetros adicionados
        String url = buildUrlWithParams(params);

        // OkHttp's builder throws for a URL it cannot parse. That exception reaches the caller,
        // which is why callers wrap trackEvent in try/catch.
        Request request = new Request.Builder().url(url).build();

        // execute is synchronous, so running it on this thread keeps network I/O off the main
        // thread. The try-with-resources closes the response on every path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    } else {
                        response.headers();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Posts a Measurement Protocol event whose name is the category and whose params hold the same
     * metadata as trackEvent. For example, ("played", "2", "event") becomes {"client_id": ...,
     * "events": [{"name": "played", "params": {"category": "played", "action": "2", ...}}]}.
     */
    public void trackEventToGoogleAnalytics(String category, String action, String event) {

        // Nothing is sent unless EXTRA_GA4_ENABLED was true and tracking is not blocked.
        if(!GA4_ENABLED || "blocked".equals(TRACKING_PERMISSIONS))return;
        // The client id is the device UUID with its dashes stripped, so "ab-12" becomes "ab12".
        String clientId = AkamaiCustomPlayer.uuiddeviceid().replace("-","");
        String device= AkamaiCustomPlayer.deviceModel();

// Define la URL del endpoint de Google Analytics
        String url = trackingUrl("https://www.google-analytics.com/mp/collect?measurement_id=" + MEASUREMENT_ID + "&api_secret=" + FIREBASE_API_SECRET);

// Define el cuerpo de la solicitud en formato JSON
        JSONObject jsonBody = new JSONObject();
        // If a put throws, the catch logs it and the request is still sent with whatever had been
        // added to jsonBody so far.
        try {
            // Construir el objeto JSON para el evento
            JSONObject eventParams = new JSONObject();
            eventParams.put("name", category);
            JSONObject paramsObject=new JSONObject();
            paramsObject.put("category",category);
            paramsObject.put("action",action);
            paramsObject.put("event",event);
            paramsObject.put("customer",CUSTOMER);
            paramsObject.put("title",TITLE);
            paramsObject.put("device",device);
            paramsObject.put("live",LIVE ? "true" : "false");
            paramsObject.put("genre",GENRE);
            paramsObject.put("keywords",KEYWORDS);
            paramsObject.put("mainprogram",MAIN_PROGRAM);
            paramsObject.put("maincategory",MAIN_CATEGORY);
            paramsObject.put("secondcategory",SECOND_CATEGORY);
            paramsObject.put("featurecategory",FEATURE_CATEGORY);
            paramsObject.put("listclassification",LIST_CLASSIFICATION);
            paramsObject.put("rating",RATING);
            paramsObject.put("cast_field",CAST_FIELD);
            paramsObject.put("serie",SERIE);
            paramsObject.put("season",SEASON);

            eventParams.put("params", paramsObject);

            jsonBody.put("client_id", clientId);
            jsonBody.put("events", new JSONArray().put(eventParams));
        } catch (JSONException e) {
            e.printStackTrace();
        }

// Convertir el JSON a un String
        String json = jsonBody.toString();

// Crear el cuerpo de la solicitud
        RequestBody body = RequestBody.create(MediaType.get("application/json"), json);

// Crear la solicitud
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

// Enviar la solicitud en un hilo separado para evitar bloquear el hilo principal
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the status code goes into the exception, so the logged message does not
                // carry the query string.
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        // Solo el código: la URL lleva el api_secret
                        throw new IOException("Unexpected code " + response.code());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("GoogleAnalytics", "Request failed: " + e.getMessage());
                }
            }
        }).start();
    }

   private String buildUrlWithParams(List<Pair<String, String>> extraParams) {
       StringBuilder urlBuilder = new StringBuilder(EVENT_URL);
       boolean hasParams = EVENT_URL.contains("?");

       try{
           for (Pair<String, String> param : extraParams) {
               // Parameters with null or empty values are left out, and the values are
               // percent-encoded.
               if(param.second != null && !param.second.isEmpty()){
                   // Uri.encode percent-encodes the value, so "&", "=" or spaces inside it cannot
                   // break the query. Parameter names are appended as they are.
                   urlBuilder.append(hasParams ? "&" : "?")
                           .append(param.first)
                           .append("=")
                           .append(Uri.encode(param.second));
                   // After the first appended pair, every later pair is joined with "&".
                   hasParams = true;
               }
           }
       }catch(Exception eParams){

           System.out.println("@buildUrlWithParams error: ");
           eParams.printStackTrace();
       }

       return urlBuilder.toString();
    }

/**
 * Like trackEvent and trackEventToGoogleAnalytics, this sends nothing when TRACKING_PERMISSIONS is
 * "blocked".
 */
public void trackVast(String urlAd) {
    //not make calls when tracking is BLOCKED
    if("blocked".equals(TRACKING_PERMISSIONS)) return;
    // Create the request URL
    new Thread(new Runnable() {
        @Override
        public void run() {
            try {

                // Sends a debug GET with the ad tag URL as its label. addQueryParameter encodes
                // each value, so the ad URL's own "?" and "&" stay inside the label parameter.
                HttpUrl parsedUrl =HttpUrl.parse(trackingUrl("https://vast-debug.example/event"));
                Objects.requireNonNull(parsedUrl);
                HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();

                urlBuilder.addQueryParameter("category", "debug");
                urlBuilder.addQueryParameter("device","ott");
                urlBuilder.addQueryParameter("client", CUSTOMER);
                urlBuilder.addQueryParameter("event", "error");
                urlBuilder.addQueryParameter("value", AkamaiCustomPlayer.uuiddeviceid());
                urlBuilder.addQueryParameter("guid", GUID);
                urlBuilder.addQueryParameter("label", urlAd);
                urlBuilder.addQueryParameter("maincategory", "info");

                // Build the request
                Request request = new Request.Builder().url(urlBuilder.build().toString()).build();
                // Send request
                Response response = client.newCall(request).execute();
                // Reading the body with string() consumes and closes it. The error branch closes
                // the response explicitly.
                if (response.isSuccessful()) {
                    response.body().string();
                } else {
                    System.out.println("VastTracker: Error performing HTTP request. Response code: " + response.code());
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }).start();
}

    /**
     * The tracking URLs keep their hosts unless the system property drareza.tracking.host (for
     * example http://127.0.0.1:8181) is set, which replaces their scheme and host.
     */
    static String trackingUrl(String url) {
        String host = System.getProperty("drareza.tracking.host");
        return host == null ? url : url.replaceFirst("^https?://[^/]+", host);
    }

    /**
     * Thumbnail tiles each cover 200,000 ms. Position 450,000 rounds down to a tile start of
     * 400,000 through integer division.
     */
    public long getTileStartPosition(long currentPosition) {
        long spacing = 200000;
        return (currentPosition / spacing) * spacing;
    }

    /**
     * Offset of the position inside its tile: for 450,000 this is 450,000 − 400,000 = 50,000,
     * which GlideTransformation receives in updateThumbnailPreview.
     */
    public long getCurrentThumbnailPosition(long currentPosition) {
        return (currentPosition - getTileStartPosition(currentPosition));
    }

    /**
     * One-based tile index: 450,000 gives 400,000 / 200,000 + 1 = 3, and any position below
     * 200,000 gives tile 1.
     */
    public int calculateTileNumber(long currentPosition) {
        long spacing = 200000;
        return (int) (getTileStartPosition(currentPosition) / spacing) + 1;
    }

    /**
     * Detaches the ads loader and the view before releasing, then nulls the player so onResume
     * rebuilds it. Cancelling the timer task stops the watch-time ticks, and the timer itself
     * stays usable for the next build.
     */
    private void releasePlayer() {
        adsLoader.setPlayer(null);
        playerView.setPlayer(null);
        if (player != null) {
            player.release();
        }
        player = null;
        if (timerTask != null) timerTask.cancel();
    }

    /**
     * Makes a blocking request to VIDEO_URL and returns true only for a successful status. Any
     * failure, including an unparsable URL or a network error, returns false. Because execute
     * blocks, the caller's thread waits for the response.
     */
    private boolean checkUrl() {
        Request request = new Request.Builder().url(VIDEO_URL).build();

        try {
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new Exception("Unexpected code " + response);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads the tile image for the scrub position, moves the preview frame above the matching
     * point of the time bar, and hands the in-tile offset to GlideTransformation.
     */
    private void updateThumbnailPreview(long position) {
        int tileNumber = calculateTileNumber(position);
        long thumbnailPos = getCurrentThumbnailPosition(position);
        // The tile URL comes from the stream URL by replacing "master.m3u8". If the URL does not
        // contain that text it is left unchanged, and the load then goes to the stream URL itself.
        String posterUrl = VIDEO_URL.replace("master.m3u8", "5x4_320x180/thumb-tile_" + tileNumber + ".jpg");

        // Both values are narrowed to int to match updatePreviewX's signature.
        int calculatedX = updatePreviewX((int) position, (int) player.getDuration());
        previewFrameLayout.setX(calculatedX);
        Glide.with(scrubbingPreview)
                .load(posterUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // A failed load hides the frame only while no tile has loaded yet, so one
                        // miss during a scrub keeps the last good thumbnail on screen.
                        if (!thumbnailPreviewed) previewFrameLayout.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        previewFrameLayout.setVisibility(View.VISIBLE);
                        thumbnailPreviewed = true;
                        return false;
                    }
                })
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .transform(new GlideTransformation(thumbnailPos))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(scrubbingPreview);
    }

    /**
     * Maps the position onto the time bar and centres the preview on it, clamped to the parent.
     * With a bar from 100 to 1100 px, density 2 (margin 32), position 30,000 of 60,000 and a
     * preview 320 px wide: 116 + 968 × 0.5 = 600, minus 160 gives 440. A duration of 0 returns 0,
     * which avoids dividing by zero.
     */
    private int updatePreviewX(int timeBarPosition, int duration) {
        if (duration == 0) {
            return 0;
        }
        ViewGroup parentView = (ViewGroup) previewFrameLayout.getParent();
        ViewGroup.MarginLayoutParams frameLayoutParams = (ViewGroup.MarginLayoutParams) previewFrameLayout.getLayoutParams();
        int minX = previewFrameLayout.getLeft();
        // The right limit is the parent's inner right edge minus the frame's right margin. The
        // left limit above is the frame's laid-out left, not its current X.
        int maxX = parentView.getWidth() - parentView.getPaddingRight() - frameLayoutParams.rightMargin;
        int timebarMargin = dpToPx(getResources().getDisplayMetrics(), 16); // Xml View Timebar Width margins*2
        // timebarMargin / 2 is integer division, so an odd pixel margin loses half a pixel on each
        // side.
        float timeBarStart = timeBar.getLeft() + timebarMargin / 2;
        float timeBarEnd = timeBar.getRight() - timebarMargin / 2;
        float previewX = timeBarStart + (timeBarEnd - timeBarStart) * ((float) timeBarPosition / duration);
        previewX -= previewFrameLayout.getWidth() / 2.0F;
        if (previewX < minX) {
            previewX = minX;
        } else if (previewX + previewFrameLayout.getWidth() > maxX) {
            previewX = maxX - previewFrameLayout.getWidth();
        }
        return (int) previewX;
    }

    /**
     * Converts dp to px by truncating, so 16 dp at density 1.5 is 24 px and at density 2.75 is 44
     * px.
     */
    private int dpToPx(DisplayMetrics displayMetrics, int dp) {
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Builds a fresh player and reattaches the listeners, controls and media item on every call.
     * The ads loader and the timer are shared fields, and the timer task is replaced here.
     */
    private void initializePlayer() {
        // Crea un DefaultHttpDataSource.Factory
        Map<String,String> headers = new HashMap<>();
        // Every media HTTP request made by the player carries the app's package name in the
        // x-app-bundle header.
        headers.put("x-app-bundle", appbundle());
        // The same adsLoader instance is returned for any ad tag, and the ads overlay is drawn on
        // playerView.
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory().setDefaultRequestProperties(headers);
        //creating a media source
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(httpDataSourceFactory)
                .setAdsLoaderProvider(unusedAdTagUri -> adsLoader).setAdViewProvider(playerView);
        // Build the player.
        player = new ExoPlayer.Builder(AkamaiActivity.this).setMediaSourceFactory(mediaSourceFactory).build();
        // Sent on each build, so returning from the background after a release sends "Play First
        // Time" again.
        try {
            trackEvent("video", "Play First Time", "event");
            trackEventToGoogleAnalytics("video", "Play First Time", "event");

        } catch (Exception e) {

        }
        // Cada segundo de reproducción suma al tiempo visto; cada minuto se envía un evento
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The tick hops to a background thread only to post back to the main looper, where
                // the player can be read safely.
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] objects) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The null check covers ticks that arrive after releasePlayer or
                                // the ENDED handler has cleared the player. Paused or buffering
                                // time is not counted.
                                if (player != null && player.isPlaying()) {
                                    stayonline_time++;
                                    // Fires at each 60th counted tick: 120 sends "played" with
                                    // action "2". The != 0 test is redundant after the increment
                                    // but harmless.
                                    if (stayonline_time % 60 == 0 && stayonline_time != 0) {
                                        try {
                                            Integer stayonline_time_minutes = stayonline_time / 60;
                                            trackEvent("played", stayonline_time_minutes.toString(), "event");
                                            trackEventToGoogleAnalytics("played", stayonline_time_minutes.toString(), "event");
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }
                        });
                        return null;
                    }
                }.execute();
            }
        };

        // The task fires immediately and then every intervalo ms (1000 by default). It is stopped
        // with the player in releasePlayer, and by timer.cancel() in onDestroy.
        timer.schedule(timerTask, 0, intervalo);

        // Player listener for the DVR seek, once-only tracking events, the error and end closing
        // paths, and the subtitle button.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // && binds tighter than ||, so the seek runs when HAS_DVR holds together with
                // either IS_CURRENT_TIME and RESTART_SHOW, or IS_MINOR_TO_CURRENT_TIME.
                if (playbackState == Player.STATE_READY && !SEEK_EXECUTED) {

                    if (HAS_DVR && IS_CURRENT_TIME && RESTART_SHOW || HAS_DVR && IS_MINOR_TO_CURRENT_TIME) {
                        try {
                            seekTo();
                            SEEK_EXECUTED = true;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onEvents(Player p, Player.Events events) {
                // onEvents runs after any batch of player changes, so each latch below is checked
                // often but sends its event once.
                if (p.isLoading() && !bufferingDone) {
                    try {
                        bufferingDone = true;
                        trackEvent("player", "buffering", "event");
                        trackEventToGoogleAnalytics("player", "buffering", "event");
                    } catch (Exception e) {

                    }
                }
                if (p.isPlayingAd() && !adStarted) {
                    try {
                        adStarted = true;
                        trackEvent("ad", "start", "event");
                        trackEventToGoogleAnalytics("ad", "start", "event");
                    } catch (Exception e) {

                    }
                }
                // Ad completion is reported only after a start was seen and the player has left
                // the ad.
                if (!p.isPlayingAd() && adStarted && !adEnded) {
                    try {
                        adEnded = true;
                        trackEvent("ad", "complete", "event");
                        trackEventToGoogleAnalytics("ad", "complete", "event");
                    } catch (Exception e) {

                    }
                }
                if (p.isPlaying() && !started) {
                    try {
                        started = true;
                        trackEvent("video", "Play", "event");
                        trackEventToGoogleAnalytics("video", "Play", "event");
                    } catch (Exception e) {

                    }
                }
                // Hides the scrubbing preview whenever playback is running, for example after a
                // scrub is committed.
                if (p.isPlaying()) {
                    previewFrameLayout.setVisibility(View.INVISIBLE);

                }

                Player.Listener.super.onEvents(p, events);
            }

            // These callbacks only forward to the interface defaults. The fixed 10 s increments
            // come from the ForwardingPlayer below.
            @Override
            public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
                Player.Listener.super.onSeekBackIncrementChanged(10000);
            }

            @Override
            public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
                Player.Listener.super.onSeekForwardIncrementChanged(10000);
            }

            // Only an error whose message is exactly "Source error" is reported to the host as
            // "failedWhilePlaying". Every error then backs out of the activity.
            @Override
            public void onPlayerError(PlaybackException error) {
                if ("Source error".equals(error.getMessage())) {
                    AkamaiCustomPlayer.callbackSentToRn("true", "failedWhilePlaying");
                }
                Player.Listener.super.onPlayerError(error);
                AkamaiActivity.this.onBackPressed();
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // On the end of content, the player is released and detached by hand, the host is
                // told "videoFinishedPlayerClosed", and the activity closes.
                if (playbackState == Player.STATE_ENDED) {
                    player.release();
                    player = null;
                    adsLoader.setPlayer(null);
                    playerView.setPlayer(null);
                    AkamaiCustomPlayer.callbackSentToRn("false", "videoFinishedPlayerClosed");
                    AkamaiActivity.this.onDestroy();
                    AkamaiActivity.this.onBackPressed();
                }
                Player.Listener.super.onPlaybackStateChanged(playbackState);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                // Only HLS content has a manifest here. When its multivariant playlist lists
                // subtitles, the subtitle button stays only if a rendition not named "eng"
                // remains.
                Object manifest = player.getCurrentManifest();
                if (manifest != null) {
                    HlsManifest hlsManifest = (HlsManifest) manifest;
                    List<HlsMultivariantPlaylist.Rendition> subtitles = hlsManifest.multivariantPlaylist.subtitles;

                    if (subtitles != null) {
                        List<HlsMultivariantPlaylist.Rendition> filteredSubtitles = new ArrayList<>(subtitles);  // Lista mutable

                        Iterator<HlsMultivariantPlaylist.Rendition> iterator = filteredSubtitles.iterator();
                        while (iterator.hasNext()) {
                            HlsMultivariantPlaylist.Rendition subtitle = iterator.next();
                            // The match ignores case, so "ENG" and "Eng" are dropped too. Other
                            // names, such as "English", stay.
                            if ("eng".equalsIgnoreCase(subtitle.name)) {
                                iterator.remove();
                            }
                        }

                        // En el caso de que `filteredSubtitles` esté vacío, deshabilitar el botón
                        playerView.setShowSubtitleButton(!filteredSubtitles.isEmpty());
                    }
                }
            }

        });
        // Fixed 10 s seek increments
        ForwardingPlayer customPlayer = new ForwardingPlayer(player) {
            // The view gets this wrapper so its rewind and fast-forward controls always step
            // 10,000 ms, whatever the player's own settings.
            @Override
            public long getSeekBackIncrement() {
                return 10000;
            }

            @Override
            public long getSeekForwardIncrement() {
                return 10000;
            }
        };
        playerView.setShowNextButton(false);
        playerView.setShowPreviousButton(false);
        // The view drives the wrapper, while the ads loader is bound to the underlying player.
        playerView.setPlayer(customPlayer);
        adsLoader.setPlayer(player);
        // These views are looked up in the activity layout, outside the player view, and are used
        // by the scrubbing preview.
        previewFrameLayout = findViewById(R.id.previewFrameLayout);
        scrubbingPreview = findViewById(R.id.scrubbingPreview);
        // UI FORMATTING
        timeBar = playerView.findViewById(R.id.exo_progress);
        // DPAD left and right on the focused time bar step 10 s, matching the seek increments.
        timeBar.setKeyTimeIncrement(10000);
        timeBar.requestFocus(View.FOCUS_BACKWARD);
        timeBar.setSelected(true);
        timeBar.setFocusable(true);
        timeBar.setFocusableInTouchMode(true);
        // A click toggles playback. When paused mid-scrub, it first seeks to the scrubbed
        // position, which commits the scrub.
        timeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String action = "Play";
                if (player.isPlaying()) {
                    action = "Pause";
                }

                try {
                    trackEvent("video", action, "event");
                    trackEventToGoogleAnalytics("video", action, "event");
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // Committing clears oldTimeBarPosition so the next scrub records a fresh starting
                // point.
                if (!player.isPlaying()) {
                    if (isScrubbing) {
                        player.seekTo(newTimeBarPosition);
                        oldTimeBarPosition = 0;
                        isScrubbing = false;
                    }
                    player.play();
                } else {
                    player.pause();
                }
            }
        });
        // For non-live content, scrubbing pauses playback and shows the preview. The new position
        // only takes effect on a time-bar click or is undone by BACK.
        timeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                // Handle scrub start event
                if (!LIVE) {
                    updateThumbnailPreview(position);
                    player.pause();
                    // Only the first scrub start records the return point, so repeated scrub
                    // gestures still let BACK restore the original position.
                    if (oldTimeBarPosition == 0) oldTimeBarPosition = player.getCurrentPosition();
                    newTimeBarPosition = position;
                    isScrubbing = true;
                }
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                // Handle scrub move event
                if (!LIVE) {
                    newTimeBarPosition = position;
                    updateThumbnailPreview(position);
                }
            }

            // Nothing happens when the scrub ends. The position waits for a click or BACK.
            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {

            }


        });
        //UI
        playBtn = playerView.findViewById(R.id.exo_play_pause);
        prevBtn = playerView.findViewById(R.id.exo_rew_with_amount);
        nextBtn = playerView.findViewById(R.id.exo_ffwd_with_amount);
        configBtn = playerView.findViewById(R.id.exo_settings);
        controlBack = playerView.findViewById(R.id.exo_controls_background);
        bottomBar = playerView.findViewById(R.id.exo_bottom_bar);
        showEpgButton = findViewById(R.id.customButton);

        // Play/pause, rewind, fast-forward and settings are hidden, leaving the time bar as the
        // main control.
        playBtn.setVisibility(View.GONE);
        prevBtn.setVisibility(View.GONE);
        nextBtn.setVisibility(View.GONE);
        controlBack.setBackgroundColor(Color.TRANSPARENT);
        // Alpha 120 of 255 makes the bottom bar black at about 47% opacity.
        bottomBar.setBackgroundColor(Color.argb(120, 0, 0, 0));
        configBtn.setVisibility(View.GONE);

        // Sends "toEpg" to the host, then closes the activity through the same onDestroy and back
        // path as BACK.
        showEpgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle button click
                AkamaiCustomPlayer.callbackSentToRn("false", "toEpg");
                AkamaiActivity.this.onDestroy();
                AkamaiActivity.this.onBackPressed();
            }
        });
        // The EPG button is shown only while the controls are visible and SHOW_IN_EPG is true.
        playerView.setControllerVisibilityListener(new StyledPlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                Boolean visible = visibility == View.VISIBLE;
                showEpgButton.setVisibility(!SHOW_IN_EPG || !visible ? View.GONE : View.VISIBLE);
            }
        });
        // Parse content and ads data
        MediaItem mediaItem;
        Uri VIDEO_URI;
        String URL_PREROLL;
        try {
            // Live URLs may hold a "[ua]" placeholder, which is replaced by the URL-encoded
            // WebView user agent.
            if (LIVE) VIDEO_URL = VIDEO_URL.replace("[ua]", URLEncoder.encode(userAgent(), "UTF-8"));
            // VAST wins over PREROLL. With both empty there is no ad. A null VAST or PREROLL makes
            // isEmpty throw; the catch at the end logs it, and no media item is set or prepared.
            URL_PREROLL = !VAST.isEmpty() ? VAST : (!PREROLL.isEmpty() ? PREROLL : "");
            //PREROLL
            if (URL_PREROLL.contains("{{CACHEBUSTER}}")) {
                // The macro replacements run only when the tag contains {{CACHEBUSTER}}, which
                // becomes the current epoch milliseconds. A tag with other macros but no
                // cachebuster keeps them as they are.
                URL_PREROLL = URL_PREROLL.replace("{{CACHEBUSTER}}", String.valueOf(System.currentTimeMillis()));
                URL_PREROLL = URL_PREROLL.replace("{{USER_AGENT}}", URLEncoder.encode(userAgent(), "UTF-8"));
                URL_PREROLL = URL_PREROLL.replace("{{POD_MAX_DUR}}", "30");
                URL_PREROLL = URL_PREROLL.replace("{{POD_AD_SLOTS}}", "2");
                // The bundle macro takes FIRE_ID on the device-model branch and the package name
                // otherwise.
                URL_PREROLL = URL_PREROLL.replace("{{APP_BUNDLE}}",  AkamaiCustomPlayer.deviceModel()=="FireTV" ? FIRE_ID : appbundle());
                URL_PREROLL = URL_PREROLL.replace("{{APP_NAME}}",  appname());
                URL_PREROLL = URL_PREROLL.replace("{{APP_STORE_URL}}", getUrlStore(appbundle()));
                URL_PREROLL = URL_PREROLL.replace("{{DEVICE_ID}}", URLEncoder.encode(AkamaiCustomPlayer.uuiddeviceid(), "UTF-8"));
            }

            // The final URL is parsed and handed back as a string, so the media item sees the
            // substituted URL.
            VIDEO_URI = Uri.parse(VIDEO_URL);
            MediaItem.Builder mediaItemBuilder = new MediaItem.Builder().setUri(VIDEO_URI.toString());

            if (URL_PREROLL != null  && URL_PREROLL.length() > 0) {
                Uri VAST_URI = Uri.parse(URL_PREROLL);
                // The ad tag is attached as the item's ads configuration for IMA. trackVast is
                // then sent the tag on each build that has one.
                mediaItemBuilder.setAdsConfiguration(new MediaItem.AdsConfiguration.Builder(VAST_URI).build());
                //--------------- CUSTOM VAST TRACK ----------------------------------------------
                trackVast(URL_PREROLL);
            }
            mediaItem = mediaItemBuilder.build();
            // Prepare the player.
            player.setMediaItem(mediaItem);
            // prepare starts loading. With play-when-ready set, playback and any pre-roll begin
            // once it is ready.
            player.prepare();

            adsLoader.setPlayer(player);
            player.setPlayWhenReady(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeks to the point within the DVR window that matches the time since START_TIME. It throws
     * ParseException when START_TIME does not match the pattern.
     */
    void seekTo() throws ParseException {

        // DVR_TIME is multiplied as an int before widening, so the hours-to-milliseconds product
        // is computed in 32 bits.
        long millisToAdd = DVR_TIME * 60 * 60 * 1000;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // START_TIME must match the UTC pattern above exactly, for example
        // 2000-01-01T10:00:00.000Z. A mismatch throws ParseException, and the player listener then
        // skips the seek. SimpleDateFormat.parse also throws on a null string.
        Date startTime = dateFormat.parse(START_TIME);

        // Obtén el tiempo actual en milisegundos
        long currentTimeMillis = System.currentTimeMillis();

        // For example, DVR_TIME 2 gives 7,200,000 ms. A START_TIME 30 minutes ago gives a
        // difference of 1,800,000, so the seek goes to 5,400,000. Once more than two hours have
        // passed, the result clamps to 0.
        long difference = currentTimeMillis - startTime.getTime();
        long seektime = Math.max(0, millisToAdd - difference);
        player.seekTo(seektime);
    }

    /**
     * Builds the store link for the package. On the device-model branch it returns a link built
     * from FIRE_ID instead.
     */
    String getUrlStore(String packageID) {
        String url = "https://play.google.com/store/apps/details?id=" + packageID;
        return AkamaiCustomPlayer.deviceModel()=="FireTV" ? "https://www.amazon.com/dp/" + FIRE_ID : url;
    }

    /**
     * Returns the package name, or an empty string if reading it throws.
     */
    String appbundle() {
        String pName = "";
        try {
            pName = getApplicationContext().getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pName;
    }
    /**
     * Creating a WebView needs the main thread. initializePlayer, which calls this, runs from
     * lifecycle callbacks on that thread. Any failure yields an empty user agent.
     */
    String userAgent() {
        String userAgentString = "";
        try {
            userAgentString = new WebView(this).getSettings().getUserAgentString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userAgentString;
    }
    /**
     * Returns the app's label as shown by the package manager, or an empty string on failure.
     */
    String appname(){
        String appName = "";
        try{
            PackageManager pmTmp=getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = getApplicationContext().getApplicationInfo();
            appName = pmTmp.getApplicationLabel(applicationInfo).toString();

        }catch(Exception eName){
            eName.printStackTrace();
        }

        return appName;
    }

}

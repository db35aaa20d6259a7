/*
 * Drives one MediaPlayer at a time and reports what it does through three subjects. play either
 * resumes a paused player for the same stream, or releases the old player and prepares a new one.
 * Once prepared, the player starts, STARTED is emitted, a once-a-second progress task begins on
 * the main handler, and a second connection opens to read in-band metadata. Every state change
 * goes through publish, which also keeps the latest event for getLastEvent. release stops the
 * progress task, ends the metadata reader and frees the player.
 */
package com.fenvitor.player.library.managers.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvitor.playerlibrary.model.Stream;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/** Plays streams through the framework's MediaPlayer and publishes its events. */
public class PlayerManager {
    private static final String TAG = "PlayerManager";
    private static final long PROGRESS_INTERVAL = 1000;
    private static PlayerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * PublishSubjects replay nothing: a subscriber sees only events published after it subscribes,
     * so the current state has to be read from getLastEvent.
     */
    private final PublishSubject<EntryEvent> entryEvents = PublishSubject.create();
    private final PublishSubject<ProgressEvent> progressEvents = PublishSubject.create();
    private final PublishSubject<TrackDataEvent> trackDataEvents = PublishSubject.create();
    private MediaPlayer mediaPlayer;
    /**
     * Starts as STOPPED with no stream, so getLastEvent never returns null.
     */
    private EntryEvent lastEvent = new EntryEvent(null, EntryEvent.State.STOPPED);
    private double lastProgress;
    /**
     * Marks the one metadata reader allowed to run: release sets it to null, readMetadata replaces
     * it, and a reader that finds another value stops. It is volatile because the reader thread
     * checks it while the main thread writes it.
     */
    private volatile Thread metadataThread;

    /**
     * Runs on the main handler and reschedules itself every 1000 ms while the player is playing,
     * and stops once it finds the player paused or gone. Progress is in seconds: a position of
     * 65500 ms gives 65.5.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                lastProgress = mediaPlayer.getCurrentPosition() / 1000.0;
                progressEvents.onNext(new ProgressEvent(lastProgress));
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /** Resumes the paused stream, or prepares and starts another one. */
    public void play(final Stream stream) {
        // Resumes only when paused on a stream with the same id; in every other case, including
        // the same stream after it stopped or ended, the stream is prepared again from the start.
        if (mediaPlayer != null && lastEvent.getState() == EntryEvent.State.PAUSED
                && lastEvent.getEntry() != null && lastEvent.getEntry().getId().equals(stream.getId())) {
            mediaPlayer.start();
            started(stream);
            return;
        }
        // The old player is released first, which also stops its progress task and its metadata
        // reader before the new stream begins.
        release();
        lastProgress = 0;
        publish(stream, EntryEvent.State.PREPARING);
        final MediaPlayer player = new MediaPlayer();
        // Stored before preparing, so a stop or a new play during preparation releases this
        // player.
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            mp.start();
            started(stream);
            readMetadata(stream);
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTask);
            publish(stream, EntryEvent.State.END);
        });
        // Returning true marks the error as handled, so the completion listener does not also fire
        // and publish END.
        player.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "error " + what + " " + extra + " on " + stream.getUrl());
            release();
            publish(stream, EntryEvent.State.ERROR);
            return true;
        });
        try {
            player.setDataSource(stream.getUrl());
            // prepareAsync returns at once; playback starts later, through the prepared listener
            // above.
            player.prepareAsync();
        } catch (Exception e) {
            // setDataSource or prepareAsync can throw here; the stream then ends in ERROR right
            // away, with the player already released.
            Log.e(TAG, "cannot play " + stream.getUrl(), e);
            release();
            publish(stream, EntryEvent.State.ERROR);
        }
    }

    public void pause() {
        // Only a playing player can pause; while preparing or stopped, pause does nothing and
        // publishes nothing.
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
            publish(lastEvent.getEntry(), EntryEvent.State.PAUSED);
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            release();
            publish(lastEvent.getEntry(), EntryEvent.State.STOPPED);
        }
    }

    public void seek(int seconds) {
        if (mediaPlayer != null && lastEvent.getEntry() != null) {
            // Seconds become milliseconds for MediaPlayer; lastProgress is set at once, so it
            // shows the target before the next progress tick.
            mediaPlayer.seekTo(seconds * 1000);
            lastProgress = seconds;
            publish(lastEvent.getEntry(), EntryEvent.State.SEEK);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public double getLastProgress() {
        return lastProgress;
    }

    public EntryEvent getLastEvent() {
        return lastEvent;
    }

    public Subscription subscribeToEntryEvents(Action1<EntryEvent> onEvent) {
        return entryEvents.subscribe(onEvent);
    }

    public Subscription subscribeToProgressEvent(Action1<ProgressEvent> onEvent) {
        return progressEvents.subscribe(onEvent);
    }

    public Subscription subscribeToTrackDataEvent(Action1<TrackDataEvent> onEvent) {
        return trackDataEvents.subscribe(onEvent);
    }

    private void started(Stream stream) {
        publish(stream, EntryEvent.State.STARTED);
        // Removing first keeps a single progress chain, even when started runs again on resume.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private void publish(Stream stream, EntryEvent.State state) {
        lastEvent = new EntryEvent(stream, state);
        entryEvents.onNext(lastEvent);
    }

    private void release() {
        handler.removeCallbacks(progressTask);
        // Clearing the field tells a running metadata reader to stop at its next check, and makes
        // its pending posts drop their data.
        metadataThread = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Reads the stream's in-band metadata (an Icy-MetaData block after every icy-metaint bytes)
     * and publishes each new block as track data while the stream is the current one.
     */
    private void readMetadata(final Stream stream) {
        final Thread thread = new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                // This is a separate HTTP connection to the same URL, alongside the player's own.
                connection = (HttpURLConnection) new URL(stream.getUrl()).openConnection();
                // Must be set before getHeaderFieldInt, which connects; the header requests
                // in-band metadata, and a missing or zero icy-metaint ends the reader.
                connection.setRequestProperty("Icy-MetaData", "1");
                int interval = connection.getHeaderFieldInt("icy-metaint", 0);
                if (interval <= 0) {
                    return;
                }
                InputStream in = connection.getInputStream();
                String last = null;
                // Loops while this thread is still the current reader; a new play or a release
                // ends it after the block in progress.
                while (metadataThread == Thread.currentThread()) {
                    skip(in, interval);
                    // The length byte counts 16-byte units: 2 means a 32-byte block and 0 means no
                    // block this time. At end of stream, read gives -1, so the length is -16 and
                    // the reader returns.
                    int length = in.read() * 16;
                    if (length < 0) {
                        return;
                    }
                    byte[] block = new byte[length];
                    int read = 0;
                    while (read < length) {
                        int n = in.read(block, read, length - read);
                        if (n < 0) {
                            return;
                        }
                        read += n;
                    }
                    final String metadata = new String(block, StandardCharsets.UTF_8).trim();
                    // Empty blocks and blocks equal to the previous one are skipped, so each
                    // change of metadata is published once.
                    if (length > 0 && !metadata.equals(last)) {
                        last = metadata;
                        final Thread current = Thread.currentThread();
                        // Published on the main thread, and only if this reader is still current
                        // when the post runs, so text from a replaced stream is dropped.
                        handler.post(() -> {
                            if (metadataThread == current) {
                                trackDataEvents.onNext(new TrackDataEvent(stream, new TrackDataEvent.TrackData(metadata)));
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "no metadata from " + stream.getUrl() + ": " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
        // Set before start, so the loop's first check already sees this thread as the current
        // reader.
        metadataThread = thread;
        thread.start();
    }

    /**
     * skip may return 0 without being at the end; reading one byte then tells the two cases apart,
     * throwing EOFException at the end and otherwise counting that byte.
     */
    private static void skip(InputStream in, long count) throws java.io.IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new java.io.EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }
}

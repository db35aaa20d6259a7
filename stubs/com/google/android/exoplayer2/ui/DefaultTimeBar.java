// Stand-in for ExoPlayer 2's DefaultTimeBar: a focusable bar that shows the played part of the
// duration and scrubs by the key time increment on DPAD left/right, telling its scrub listeners;
// scrubbing stops a second after the last key or on DPAD_CENTER/ENTER.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import java.util.concurrent.CopyOnWriteArraySet;

public class DefaultTimeBar extends View implements TimeBar {
    private static final long STOP_SCRUBBING_TIMEOUT_MS = 1000;
    private final CopyOnWriteArraySet<OnScrubListener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable stopScrubbingRunnable = () -> stopScrubbing(false);
    private final Paint paint = new Paint();
    /**
     * Defaults to a fixed 5000 ms step, unlike ExoPlayer, whose time bar steps by a twentieth of
     * the duration until an increment is set.
     */
    private long keyTimeIncrement = 5000;
    private long position;
    private long duration;
    private long scrubPosition;
    private boolean scrubbing;

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    public void setKeyTimeIncrement(long time) {
        keyTimeIncrement = time;
    }

    public void setPosition(long position) {
        this.position = position;
        invalidate();
    }

    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled()) {
            long delta = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -keyTimeIncrement
                    : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? keyTimeIncrement : 0;
            if (delta != 0 && duration > 0) {
                long from = scrubbing ? scrubPosition : position;
                scrubPosition = Math.max(0, Math.min(duration, from + delta));
                if (!scrubbing) {
                    scrubbing = true;
                    for (OnScrubListener listener : listeners) listener.onScrubStart(this, scrubPosition);
                } else {
                    for (OnScrubListener listener : listeners) listener.onScrubMove(this, scrubPosition);
                }
                removeCallbacks(stopScrubbingRunnable);
                postDelayed(stopScrubbingRunnable, STOP_SCRUBBING_TIMEOUT_MS);
                invalidate();
                return true;
            }
            if (scrubbing && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                stopScrubbing(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void stopScrubbing(boolean canceled) {
        removeCallbacks(stopScrubbingRunnable);
        if (!scrubbing) return;
        scrubbing = false;
        position = scrubPosition;
        for (OnScrubListener listener : listeners) listener.onScrubStop(this, scrubPosition, canceled);
    }

    /**
     * Draws only the background and the played part, and the stub has no touch handling;
     * ExoPlayer's bar also draws the buffered range, the scrubber handle and ad markers, and
     * scrubs on touch.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(isFocused() ? Color.LTGRAY : Color.GRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        if (duration > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, getWidth() * (float) (scrubbing ? scrubPosition : position) / duration,
                    getHeight(), paint);
        }
    }
}

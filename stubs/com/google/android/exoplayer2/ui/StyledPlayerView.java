// Stand-in for ExoPlayer 2's StyledPlayerView. Video is not rendered. It is a real view group
// whose controller is the child with id exo_controller, holding exo_progress (the time bar),
// exo_rew_with_amount / exo_ffwd_with_amount, exo_subtitle and the other exo_ views. The
// controller shows when the playback state changes or showController() is called, hides 5 s
// later while playing, and tells its visibility listener; a scrub on the time bar seeks the player.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class StyledPlayerView extends FrameLayout implements AdViewProvider {
    private static final int SHOW_TIMEOUT_MS = 5000;
    private final Runnable hideRunnable = this::hideIfPlaying;
    private final Runnable updateProgressRunnable = this::updateProgress;
    private View controller;
    private DefaultTimeBar timeBar;
    private View subtitleButton;
    private Player player;
    private StyledPlayerControlView.VisibilityListener visibilityListener;

    public StyledPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View child(String name) {
        return findViewById(getResources().getIdentifier(name, "id", getContext().getPackageName()));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        controller = child("exo_controller");
        timeBar = (DefaultTimeBar) child("exo_progress");
        subtitleButton = child("exo_subtitle");
        child("exo_rew_with_amount").setOnClickListener(v -> {
            if (player != null) player.seekBack();
        });
        child("exo_ffwd_with_amount").setOnClickListener(v -> {
            if (player != null) player.seekForward();
        });
        timeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar bar, long position) {
                removeCallbacks(hideRunnable);
            }

            @Override
            public void onScrubMove(TimeBar bar, long position) {
            }

            @Override
            public void onScrubStop(TimeBar bar, long position, boolean canceled) {
                if (!canceled && player != null) player.seekTo(position);
                showController();
            }
        });
    }

    /**
     * Unlike ExoPlayer's view, there is no check that this runs on the main thread; a replaced
     * player keeps its listener here, which then does nothing because it compares against the
     * current player, while ExoPlayer removes it.
     */
    public void setPlayer(Player player) {
        if (this.player == player) return;
        this.player = player;
        if (player == null) {
            removeCallbacks(updateProgressRunnable);
            return;
        }
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (StyledPlayerView.this.player == player) showController();
            }

            @Override
            public void onEvents(Player p, Player.Events events) {
                if (StyledPlayerView.this.player == player) updateProgress();
            }
        });
    }

    public void setControllerVisibilityListener(StyledPlayerControlView.VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setShowSubtitleButton(boolean show) {
        subtitleButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Empty, unlike ExoPlayer, where this shows or hides the next button; the previous-button
     * setter below is empty too.
     */
    public void setShowNextButton(boolean show) {
    }

    public void setShowPreviousButton(boolean show) {
    }

    public boolean isControllerFullyVisible() {
        return controller.getVisibility() == View.VISIBLE;
    }

    public void showController() {
        if (controller.getVisibility() != View.VISIBLE) {
            controller.setVisibility(View.VISIBLE);
            if (visibilityListener != null) visibilityListener.onVisibilityChange(View.VISIBLE);
        }
        if (controller.findFocus() == null) timeBar.requestFocus();
        updateProgress();
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_TIMEOUT_MS);
    }

    public void hideController() {
        if (controller.getVisibility() == View.VISIBLE) {
            controller.setVisibility(View.GONE);
            if (visibilityListener != null) visibilityListener.onVisibilityChange(View.GONE);
        }
    }

    private void hideIfPlaying() {
        if (player != null && player.isPlaying()) hideController();
    }

    private void updateProgress() {
        removeCallbacks(updateProgressRunnable);
        if (player == null) return;
        timeBar.setDuration(Math.max(0, player.getDuration()));
        timeBar.setPosition(player.getCurrentPosition());
        if (player.isPlaying()) postDelayed(updateProgressRunnable, 1000);
    }

    /**
     * Empty here; ExoPlayer's view passes this on to a GLSurfaceView-based video surface when one
     * is in use.
     */
    public void onResume() {
    }

    public void onPause() {
    }
}

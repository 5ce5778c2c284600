/*
 * Overlay controls for a MediaPlayerControl. show() attaches the view to the bottom of the anchor,
 * starts a 500 ms refresh loop that reads position, duration, buffer and play state, and schedules
 * hide after SHOW_TIME. hide() ends the loop and detaches the view. The seek bar works on a 0–1000
 * scale mapped onto the duration. While the user drags, auto-hide is held off and the refresh
 * leaves the thumb alone.
 */
package com.att.digitallife.controllers;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Play/pause button, elapsed time, seek bar and length of a clip, shown over the bottom of the
 * anchor view for a few seconds by show().
 */
public class VideoControllerView extends FrameLayout {

    /**
     * format reads the times returned here as milliseconds.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();
    }

    /**
     * Milliseconds the controls stay up after the last show().
     */
    private static final int SHOW_TIME = 3000;

    private final ImageButton pauseButton;
    private final SeekBar progress;
    private final TextView currentTime;
    private final TextView endTime;
    private MediaPlayerControl player;
    private ViewGroup anchor;
    /**
     * True between the start and end of a touch on the seek bar, so updateProgress does not move
     * the thumb under the finger.
     */
    private boolean dragging;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Reposts itself every 500 ms until show or hide removes it.
     */
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            postDelayed(this, 500);
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // Partly transparent black (ARGB), so the video stays visible behind the bar.
        bar.setBackgroundColor(0xB0000000);
        pauseButton = new ImageButton(context);
        pauseButton.setBackgroundColor(Color.TRANSPARENT);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    if (player.canPause()) {
                        player.pause();
                    }
                } else {
                    player.start();
                }
                // Restarts the hide timer and the refresh, which updates the play/pause icon.
                show();
            }
        });
        currentTime = new TextView(context);
        endTime = new TextView(context);
        currentTime.setTextColor(Color.WHITE);
        endTime.setTextColor(Color.WHITE);
        progress = new SeekBar(context);
        // Progress is kept in thousandths of the duration.
        progress.setMax(1000);
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    // For example, a duration of 90000 ms and a value of 250 give 22500 ms. The
                    // long keeps duration * 1000 from overflowing an int.
                    int position = (int) ((long) player.getDuration() * value / 1000);
                    int now = player.getCurrentPosition();
                    // Seeks only in a direction the player allows, but the elapsed time still
                    // follows the thumb.
                    if (position < now ? player.canSeekBackward() : player.canSeekForward()) {
                        player.seekTo(position);
                    }
                    currentTime.setText(format(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                // Cancels the pending hide; onStopTrackingTouch calls show, which schedules it
                // again.
                removeCallbacks(hide);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                show();
            }
        });
        bar.addView(pauseButton);
        bar.addView(currentTime);
        // Zero width with weight 1 lets the seek bar take the width left between the other views.
        bar.addView(progress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(endTime);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    public void setAnchorView(ViewGroup anchor) {
        this.anchor = anchor;
    }

    /**
     * Shows the controls over the anchor (once both player and anchor are set) and hides them
     * again after three seconds.
     */
    public void show() {
        // Does nothing until both setMediaPlayer and setAnchorView were called.
        if (player == null || anchor == null) {
            return;
        }
        // Added only once; later calls just restart the timers.
        if (getParent() == null) {
            anchor.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // Removing first keeps a single refresh loop running.
        removeCallbacks(update);
        post(update);
        removeCallbacks(hide);
        postDelayed(hide, SHOW_TIME);
    }

    public void hide() {
        removeCallbacks(update);
        if (anchor != null && getParent() == anchor) {
            anchor.removeView(this);
        }
    }

    private void updateProgress() {
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        // An unknown or zero duration leaves the thumb and elapsed time as they are, which also
        // avoids dividing by zero.
        if (!dragging && duration > 0) {
            // For example, 30000 ms of 120000 ms gives 250.
            progress.setProgress((int) ((long) position * 1000 / duration));
            currentTime.setText(format(position));
        }
        // Buffer percentage 0–100 times 10 matches the 0–1000 scale.
        progress.setSecondaryProgress(player.getBufferPercentage() * 10);
        endTime.setText(format(duration));
        pauseButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * For example, 125400 ms becomes 125 s and then "2:05". Minutes are not capped, so 3725000 ms
     * gives "62:05".
     */
    private static String format(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}

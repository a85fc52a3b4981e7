/*
 * Builds its bar in code, pinned to the bottom of the frame, and mirrors a VideoView. update reads
 * the play state, duration and position, then redraws the button, bar and time text. While the
 * video plays, update reposts itself through progressUpdater every 500 ms. Each call first removes
 * any pending post, so at most one is queued. The VideoView calls update after its own state
 * changes, and taps and drags are sent back to the VideoView.
 */
package com.lorlenor.quick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * A play/pause button, a progress bar and the times of the VideoView it is given.
 */
public class MediaController extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Seek bar resolution: progress is the position in thousandths of the duration.
     */
    private static final int MAX = 1000;
    private final ImageButton btnPlay;
    private final SeekBar seekBar;
    private final TextView tvTime;
    private VideoView videoView;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        btnPlay = new ImageButton(context);
        btnPlay.setOnClickListener(this);
        seekBar = new SeekBar(context);
        seekBar.setMax(MAX);
        seekBar.setOnSeekBarChangeListener(this);
        tvTime = new TextView(context);
        bar.addView(btnPlay);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(tvTime);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Runs with no video yet, so the bar starts with the play icon and 00:00 / 00:00.
        update();
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
        update();
    }

    /** Shows the player's state, and keeps doing so every half second while it plays. */
    public void update() {
        // Dropping the pending post keeps repeated calls from starting several update loops.
        removeCallbacks(progressUpdater);
        boolean playing = videoView != null && videoView.isPlaying();
        btnPlay.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        long duration = videoView == null ? 0 : videoView.getDuration();
        long position = videoView == null ? 0 : videoView.getCurrentPosition();
        // Guarded against a zero duration and computed in long. Example: 2500 of 10000 ms gives
        // 2500*1000/10000 = 250.
        seekBar.setProgress(duration > 0 ? (int) (position * MAX / duration) : 0);
        tvTime.setText(formatTime(position) + " / " + formatTime(duration));
        if (playing) {
            postDelayed(progressUpdater, 500);
        }
    }

    private static String formatTime(long ms) {
        long s = ms / 1000;
        // Minutes are not wrapped into hours: 3725000 ms is 3725 s, shown as 62:05.
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    @Override
    public void onClick(View v) {
        if (videoView == null) {
            return;
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && videoView != null) {
            // Maps progress back to milliseconds, so 250 of 10000 ms seeks to 2500. The fromUser
            // check keeps setProgress calls from update from seeking.
            videoView.seekTo(videoView.getDuration() * progress / MAX);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Refreshes once the drag ends, which also restarts the timer if the video is playing.
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the repeating update once the view leaves the window.
        removeCallbacks(progressUpdater);
    }
}

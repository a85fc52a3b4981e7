/*
 * Holds one MediaPlayer at a time. setVideoPath releases the old player, builds a new one and
 * prepares it asynchronously. Until onPrepared runs, mPrepared is false, so queries return 0 or
 * false, and start only records a wish to play that onPrepared fulfils. Surface callbacks attach
 * and detach the display apart from the player, so a path may be set before or after the surface
 * exists. Each state change calls updateController so an attached MediaController redraws.
 */
package com.lorlenor.quick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * Plays one video or audio path through the Vitamio MediaPlayer, showing the picture on its surface.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    private MediaPlayer mPlayer;
    private SurfaceHolder mHolder;
    /**
     * True from onPrepared until an error or stopPlayback; every call that needs a prepared player
     * checks it.
     */
    private boolean mPrepared;
    /**
     * Set by start while preparing; cleared by pause, errors and stopPlayback.
     */
    private boolean mStartWhenPrepared;
    private MediaController mController;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        // Releases any previous player and resets both flags before the new one is built.
        stopPlayback();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                if (mStartWhenPrepared) {
                    start();
                }
                updateController();
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
                }
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Returns false, meaning not handled, when no outside listener is set.
                return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return reportError(mp, what, extra);
            }
        });
        // If the surface already exists, the display is attached now; otherwise surfaceCreated
        // attaches it later.
        if (mHolder != null) {
            mPlayer.setDisplay(mHolder);
        }
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // A synchronous failure such as a bad path takes the same error path as an
            // asynchronous one.
            reportError(mPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private boolean reportError(MediaPlayer mp, int what, int extra) {
        mPrepared = false;
        mStartWhenPrepared = false;
        updateController();
        // Both flags are cleared first so the controller shows a stopped state; the outside
        // listener decides the return value.
        return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
    }

    public void start() {
        if (mPrepared) {
            mPlayer.start();
        }
        // If the player is prepared, it starts and the flag ends false. If a player exists but is
        // still preparing, the flag becomes true. With no player, nothing is queued.
        mStartWhenPrepared = !mPrepared && mPlayer != null;
        updateController();
    }

    public void pause() {
        if (isPlaying()) {
            mPlayer.pause();
        }
        mStartWhenPrepared = false;
        updateController();
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mStartWhenPrepared = false;
        updateController();
    }

    public boolean isPlaying() {
        // Checks mPrepared first, so the player is not queried while null or still preparing.
        return mPrepared && mPlayer.isPlaying();
    }

    public long getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(long msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
        }
    }

    public void setMediaController(MediaController controller) {
        mController = controller;
        // Links both ways, and the controller refreshes at once.
        controller.setVideoView(this);
    }

    private void updateController() {
        if (mController != null) {
            mController.update();
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Forgets the holder so a later setVideoPath does not attach a destroyed surface.
        mHolder = null;
        if (mPlayer != null) {
            mPlayer.setDisplay(null);
        }
    }
}

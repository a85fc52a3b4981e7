/*
 * Plays a chapter list through one static MediaPlayer, driven by intents that carry an action code
 * and a song index. onHandleIntent reads both values, and processAction then calls the play,
 * pause, resume or stop step. Playback state lives in public static fields that other screens
 * read. Each change is announced by a local broadcast with the action "change". While a song
 * plays, a once-a-second poll reports progress to the registered PlayerListener. A phone-state
 * listener pauses playback during calls and resumes it afterwards.
 */
package com.lorlenor.quick.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lorlenor.quick.object.Chapter;

import java.io.IOException;
import java.util.ArrayList;

public class Mp3Service extends IntentService implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final String TAG = Mp3Service.class.getSimpleName();

    /**
     * The list and index must be set before PLAY arrives, because playSong indexes the list with
     * songPosition without any bounds check.
     */
    public static ArrayList<Chapter> arrPlayingSong;
    public static int songPosition;
    public static int lengthSong;
    /**
     * Static, so every service instance shares one player and the constructor creates it only if
     * none exists yet.
     */
    public static MediaPlayer mPlayer;

    /**
     * played means a song has been loaded and not stopped; isPlaying tracks actual pause and
     * resume. The call handler resumes only when played is true.
     */
    public static boolean played = false;
    public static boolean isPlaying = false;

    private static PlayerListener playListener;

    private String songUrl;
    /**
     * Kept per instance, so an intent without an action extra repeats the last action this
     * instance received.
     */
    private int mAction = -1;

    private boolean ringPhone = false;
    private PhoneStateListener phoneStateListener;

    private static final int DELAY = 1000;
    private Handler handler = new Handler();
    private Runnable updateSeekRunnable = new Runnable() {

        @Override
        public void run() {
            updateSeekProgress();
        }
    };

    public Mp3Service() {
        super(TAG);
        if (mPlayer == null){
            mPlayer = new MediaPlayer();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey(Args.MUSIC_ACTION)) {
                mAction = bundle.getInt(Args.MUSIC_ACTION);
            }

            // songPosition is static, so when the extra is absent the previously selected index is
            // reused.
            if (bundle.containsKey(Args.SONG_POSITION)) {
                songPosition = bundle.getInt(Args.SONG_POSITION);
            }
            processAction(mAction);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the call-state listener once per service instance; onDestroy unregisters it
        // with LISTEN_NONE.
        checkCall();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Runs when prepareAsync finishes. The duration is read here because it is only known once the
     * player is prepared, and the progress polling starts from this point.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        lengthSong = mPlayer.getDuration();
        mp.start();
        isPlaying = true;
        sendListenerChangeToPlayerFragment();
        updateSeekProgress();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    /**
     * Clears both flags, so the pending progress poll sees played == false and stops rescheduling
     * itself.
     */
    private void stopMusicService() {
        if (mPlayer != null) {
            played = false;
            isPlaying = false;
            mPlayer.stop();
        }
    }

    /**
     * Registers this service as the prepared, error and completion callback; playMediaPlayer calls
     * it on every load.
     */
    public void initControl() {
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);
    }

    private void processAction(int action) {
        if (action == Constants.PLAY) {
            playSong();

        } else if (action == Constants.PAUSE) {
            pauseSong();
        } else if (action == Constants.RESUME) {
            resumeSong();
        } else if (action == Constants.STOP_MUSIC) {
            stopMusicService();
        }

    }

    /**
     * Sets played before loading. An empty attached-file string skips playback but leaves played
     * true.
     */
    private void playSong() {
        played = true;
        songUrl = arrPlayingSong.get(songPosition).getAttachedFile();
        Log.e("URL_SONG", songUrl);

        if (!songUrl.isEmpty()) {
            playMediaPlayer(songUrl);
        }
    }

    /**
     * Both branches reset the player and load the URL asynchronously, and the branch for a player
     * that is already playing stops it first. Any of the four caught exceptions is passed to
     * onError as MEDIA_ERROR_UNKNOWN, which clears the flags and broadcasts the change.
     */
    public void playMediaPlayer(String songUrl) {
        try {
            if (!mPlayer.isPlaying()) {
                mPlayer.reset();
                mPlayer.setDataSource(songUrl);
                mPlayer.prepareAsync();
                initControl();

            } else {
                mPlayer.stop();
                mPlayer.reset();
                mPlayer.setDataSource(songUrl);
                mPlayer.prepareAsync();
                initControl();
            }

        } catch (IOException e) {
            e.printStackTrace();
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

        } catch (IllegalStateException e) {
            e.printStackTrace();
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

        } catch (SecurityException e) {
            e.printStackTrace();
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Acts only while the player is running, so pausing twice does not broadcast twice.
     */
    private void pauseSong() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                isPlaying = false;

                sendListenerChangeToPlayerFragment();
            }
        }
    }

    /**
     * Starts the player without checking its state and always broadcasts.
     */
    private void resumeSong() {
        if (mPlayer != null) {
            mPlayer.start();
            isPlaying = true;
            sendListenerChangeToPlayerFragment();
        }
    }

    /**
     * Both ringing and off-hook pause playback and set ringPhone. Idle resumes only after one of
     * those states, and only if a song is loaded but paused. Example: music plays, the phone
     * rings, the call is answered, then hung up; playback resumes once, at idle.
     */
    private void checkCall() {
        phoneStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if ((mPlayer != null) && mPlayer.isPlaying()) {
                        pauseSong();
                    }
                    ringPhone = true;
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (ringPhone) {
                        if ((mPlayer != null) && !mPlayer.isPlaying()
                                && Mp3Service.played) {
                            resumeSong();
                        }
                        ringPhone = false;
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if ((mPlayer != null) && mPlayer.isPlaying()) {
                        pauseSong();
                    }
                    ringPhone = true;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Example: a lengthSong of 125000 ms gives 125 s, which is 2 minutes and 5 seconds, so
     * "02:05".
     */
    public static String getLengSong() {
        return getTime(lengthSong);
    }

    // time in format mm:ss
    private static String getTime(int millis) {
        long second = (millis / 1000) % 60;
        // Minutes do not wrap into hours: 3725000 ms formats as "62:05".
        long minute = millis / (1000 * 60);

        return String.format("%02d:%02d", minute, second);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The song counts as not played, and receivers hear of the change. Returning true marks
        // the error handled, so MediaPlayer does not call onCompletion afterwards.
        played = false;
        isPlaying = false;
        sendListenerChangeToPlayerFragment();
        return true;
    }

    public static void setListener(PlayerListener listener) {
        playListener = listener;
    }
    private void updateSeekProgress() {
        // Polling ends once the song is stopped; the next song played starts it again.
        if (!played) return;
        // Any exception from the listener call, including when no listener has been set, still
        // reschedules the next poll after DELAY (1000 ms).
        try {
            playListener.onSeekChanged(lengthSong, getLengSong(), getTime(mPlayer.getCurrentPosition()), mPlayer.getCurrentPosition());

            handler.postDelayed(updateSeekRunnable, DELAY);
        } catch (Exception e) {
            handler.postDelayed(updateSeekRunnable, DELAY);
        }
    }

    /**
     * Carries no extras, so receivers must read the static fields such as isPlaying to learn the
     * new state.
     */
    private void sendListenerChangeToPlayerFragment() {
        Intent intent = new Intent("change");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}

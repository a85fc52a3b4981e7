/*
 * Exercises Mp3Service's play, pause, resume and stop commands and its handling of a song that
 * fails to open, using chapters from the test server as the playlist and Robolectric's shadow
 * media player. send queues a command through GlobalFunctions.startMp3Service, passes the started
 * intent straight to onHandleIntent of the current service, advances the main looper by the given
 * time and returns the latest progress text. The playlist, player and playing flags are static, so
 * each test sets arrPlayingSong and clears mPlayer before creating a service, and a service built
 * after destroy sees the earlier playback state.
 */
package com.lorlenor.quick.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ParserUtility;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class Mp3ServiceTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Mp3Service service;
    private final AtomicReference<String> progress = new AtomicReference<>();

    private String send(int action, long millis) {
        // The 4 selects the playlist entry to act on; the failing-song test makes
        // arrPlayingSong.get(4) the one that cannot open.
        GlobalFunctions.startMp3Service(app, action, 4);
        // getNextStartedService takes the intent the previous line queued, so each send runs
        // exactly one command, on the test thread.
        service.onHandleIntent(shadowOf(app).getNextStartedService());
        // idleFor advances the main looper clock, running the progress callbacks that fall due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return progress.get();
    }

    @Test
    public void playsPausesResumesAndStopsWithItsProgressText() {
        String chapters = call(listener -> ModelManager.getListChapterByBookId(app, "1", 0, false, listener));
        Mp3Service.arrPlayingSong = ParserUtility.parseListChapters(chapters);
        Mp3Service.mPlayer = null;
        ServiceController<Mp3Service> first = Robolectric.buildService(Mp3Service.class).create();
        service = first.get();
        // Progress is kept as current/total text, for example 00:02/00:10 two seconds into a
        // ten-second track.
        Mp3Service.setListener((total, totalText, currentText, current) -> progress.set(currentText + "/" + totalText));
        // After PLAY and 2100 ms of looper time the position reads 00:02 of 00:10.
        assertEquals("00:02/00:10", send(Constants.PLAY, 2100));
        assertTrue(Mp3Service.isPlaying && Mp3Service.mPlayer.isPlaying());
        // Three seconds of pause still read 00:02, because the position does not move while
        // paused.
        assertEquals("00:02/00:10", send(Constants.PAUSE, 3000));
        assertFalse(Mp3Service.isPlaying);
        // One second after RESUME the position has moved from 00:02 to 00:03.
        assertEquals("00:03/00:10", send(Constants.RESUME, 1000));
        first.destroy();
        // With the first service destroyed, a ringing call must leave isPlaying true.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(Mp3Service.isPlaying);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // A new service receives STOP_MUSIC because the first one has been destroyed.
        service = Robolectric.buildService(Mp3Service.class).create().get();
        send(Constants.STOP_MUSIC, 0);
        // The stop must clear both static flags and halt the shared player.
        assertFalse(Mp3Service.isPlaying || Mp3Service.played || Mp3Service.mPlayer.isPlaying());
        // With progress cleared, nothing may be reported in the two seconds after another stop, so
        // no progress updates run once playback is stopped.
        progress.set(null);
        assertNull(send(Constants.STOP_MUSIC, 2000));
    }

    @Test
    public void aSongThatCannotBeOpenedIsReportedAsNotPlayed() {
        Mp3Service.arrPlayingSong = ParserUtility.parseListChapters(call(listener -> ModelManager.getListChapterByBookId(app, "1", 0, false, listener)));
        // The shadow player throws IOException when given the file of entry 4, the entry send asks
        // to play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Mp3Service.arrPlayingSong.get(4).getAttachedFile()), new IOException());
        AtomicReference<String> change = new AtomicReference<>();
        // Records the action of any local broadcast named change.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                change.set(intent.getAction());
            }
        }, new IntentFilter("change"));
        Mp3Service.mPlayer = null;
        service = Robolectric.buildService(Mp3Service.class).create().get();
        send(Constants.PLAY, 100);
        // A song that fails to open must leave played false and send the change broadcast.
        assertFalse(Mp3Service.played);
        assertEquals("change", change.get());
    }
}

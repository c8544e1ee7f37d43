/*
 * Drives MusicPlayService through broadcasts and checks its MediaPlayer, its state and progress
 * broadcasts, and whether it stops itself. Three sources are registered with Robolectric's media
 * player: a 60 s local path, a 90 s http address and a 45 s https address that takes one second to
 * prepare. The player field is read by reflection so the tests can check the service's own player
 * directly.
 */
package com.solvito.tiku.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;

import com.solvito.newer.tiku.tools.GlobalConsts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayServiceTest {
    private static final String LOCAL = "/sdcard/listening/unit1.mp3";
    private static final String REMOTE = "http://audio.invalid/unit2.mp3";
    private static final String SECURE = "https://audio.invalid/unit3.mp3";
    private Application app;
    private ServiceController<MusicPlayService> controller;
    private MediaPlayer player;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // MediaInfo takes a length and a preparation delay in milliseconds; only the https source
        // has a delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LOCAL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(REMOTE), new ShadowMediaPlayer.MediaInfo(90000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SECURE), new ShadowMediaPlayer.MediaInfo(45000, 1000));
        controller = Robolectric.buildService(MusicPlayService.class).create();
        // Reads the private field named player, so renaming that field breaks every test.
        player = ReflectionHelpers.getField(controller.get(), "player");
    }

    @After
    public void tearDown() {
        // Destroys the service after each test so the next test starts with a fresh one.
        controller.destroy();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * EXTRA_NEW_MEDIA true asks for a new source at path; false, used later, resumes the current
     * one.
     */
    private void play(String path) {
        send(new Intent(GlobalConsts.ACTION_PLAY).putExtra(GlobalConsts.EXTRA_NEW_MEDIA, true)
                .putExtra(GlobalConsts.EXTRA_NEW_MEDIAPATH, path));
    }

    private List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<Intent>();
        // Copies the recorded broadcasts before filtering, since the service may send more while
        // the list is walked.
        for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void localFilePlaysWithProgressPausesAndResumes() throws Exception {
        play(LOCAL);
        assertTrue(player.isPlaying());
        // Progress arrives without idling the looper, so the test polls up to 40 times at 50 ms,
        // two seconds in all.
        for (int i = 0; i < 40 && sent(GlobalConsts.ACTION_UPDATE_PROGRESS).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertFalse(sent(GlobalConsts.ACTION_UPDATE_PROGRESS).isEmpty());

        send(new Intent(GlobalConsts.ACTION_PAUSE));
        assertFalse(player.isPlaying());
        send(new Intent(GlobalConsts.ACTION_PLAY).putExtra(GlobalConsts.EXTRA_NEW_MEDIA, false));
        assertTrue(player.isPlaying());
    }

    @Test
    public void seekInsideTheLengthMovesAndPastItIsIgnored() {
        play(LOCAL);
        send(new Intent(GlobalConsts.ACTION_SEEKTO).putExtra(GlobalConsts.EXTRA_CURRENT_PROGRESS, 30000));
        assertEquals(30000, player.getCurrentPosition());
        // 70000 ms lies past the 60000 ms length, so the seek is ignored and the position stays at
        // 30000.
        send(new Intent(GlobalConsts.ACTION_SEEKTO).putExtra(GlobalConsts.EXTRA_CURRENT_PROGRESS, 70000));
        assertEquals(30000, player.getCurrentPosition());
    }

    @Test
    public void remoteAddressBroadcastsPlayingWithDurationOncePrepared() {
        play(REMOTE);
        // The first state broadcast carries STATE_PLAYING and the 90000 ms length once the http
        // source is prepared.
        Intent state = sent(GlobalConsts.ACTION_PLAY_STATE).get(0);
        assertEquals(GlobalConsts.STATE_PLAYING, state.getIntExtra(GlobalConsts.EXTRA_PLAY_STATE, 0));
        assertEquals(90000, state.getIntExtra(GlobalConsts.EXTRA_PLAY_DURATION, 0));
        // An https address is also prepared off the main thread.
        play(SECURE);
        // Because of its one-second preparation delay the https source is not playing yet; after a
        // second of looper time its state broadcast reports 45000.
        assertFalse(player.isPlaying());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(45000, sent(GlobalConsts.ACTION_PLAY_STATE).get(1).getIntExtra(GlobalConsts.EXTRA_PLAY_DURATION, 0));
    }

    @Test
    public void endBroadcastsOverState() {
        play(LOCAL);
        // Running 61 s of looper time carries the 60 s local track past its end, so the last state
        // broadcast is STATE_OVER.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        List<Intent> states = sent(GlobalConsts.ACTION_PLAY_STATE);
        assertEquals(GlobalConsts.STATE_OVER, states.get(states.size() - 1).getIntExtra(GlobalConsts.EXTRA_PLAY_STATE, 0));
    }

    @Test
    public void stopServiceActionStopsTheService() {
        send(new Intent(GlobalConsts.ACTION_STOP_SERVICE));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void anotherAppCannotStopTheService() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).installPackage(other);
        // A stop sent from the context of a second installed package must not stop the service.
        app.createPackageContext("com.example.other", 0).sendBroadcast(new Intent(GlobalConsts.ACTION_STOP_SERVICE));
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
    }
}

/*
 * Checks study reminders fired by the tick while the app is in the background: a ring reminder
 * loops the shared player, a vibrate reminder vibrates, and both open AlarmWelecome with the time
 * and mode as extras. It also checks that snoozed copies in listLaterAlarm fire once and are
 * removed, and that the buttons of AlarmWelecome stop the ring or queue a copy five minutes on.
 */
package com.solvito.tiku.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.tiku.info.TimerAlarm;
import com.solvito.wantiku.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StudyReminderTest {
    @Before
    public void setUp() {
        Ticks.reset();
        Ticks.foreground(false);
        // Gives every media source a one-second length with no preparation delay, so the ring can
        // be prepared and played under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Takes the next started activity and fails unless it is AlarmWelecome; each call consumes one
     * started intent.
     */
    private Intent startedWelcome() {
        Intent started = shadowOf(Ticks.app()).getNextStartedActivity();
        assertEquals(AlarmWelecome.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private boolean vibrating() {
        return shadowOf(Ticks.app().getSystemService(Vibrator.class)).isVibrating();
    }

    @Test
    public void backgroundSoundReminderRingsOpensWelcomeAndNotifies() throws Exception {
        // Local time and the reminder agree to the second, which a match needs.
        Ticks.at(7, 30, 15);
        ExamApplication.listAlarm.add(Ticks.reminder(7, 30, 15, true));
        Ticks.tick();
        assertTrue(ExamApplication.mediaPlayer.isPlaying());
        assertTrue(ExamApplication.mediaPlayer.isLooping());
        Intent started = startedWelcome();
        assertEquals(7, started.getIntExtra("Hour", -1));
        assertEquals(30, started.getIntExtra("Minute", -1));
        // State true marks a ring reminder; the background reminder also posts notification 1.
        assertTrue(started.getBooleanExtra("State", false));
        assertNotNull(shadowOf(Ticks.app().getSystemService(NotificationManager.class)).getNotification(1));
        assertFalse(vibrating());
    }

    @Test
    public void backgroundVibrationReminderVibrates() throws Exception {
        Ticks.at(7, 30, 15);
        ExamApplication.listAlarm.add(Ticks.reminder(7, 30, 15, false));
        Ticks.tick();
        assertTrue(vibrating());
        assertNull(ExamApplication.mediaPlayer);
        // A vibrate reminder leaves no player and passes State false.
        assertFalse(startedWelcome().getBooleanExtra("State", true));
    }

    @Test
    public void snoozedCopyFiresOnceAndIsRemoved() throws Exception {
        Ticks.at(9, 5, 0);
        // A snoozed copy on its own fires and is removed, so a second tick starts no screen.
        ExamApplication.listLaterAlarm.add(Ticks.reminder(9, 5, 0, false));
        Ticks.tick();
        assertTrue(vibrating());
        startedWelcome();
        assertTrue(ExamApplication.listLaterAlarm.isEmpty());
        Ticks.tick();
        assertNull(shadowOf(Ticks.app()).getNextStartedActivity());
    }

    @Test
    public void timeInBothListsFiresOnceAsRegularAndDropsCopy() throws Exception {
        // With the same time in both lists, the regular ring reminder is used instead of the
        // vibrating copy, one screen opens, and the copy is still dropped.
        Ticks.at(9, 5, 0);
        ExamApplication.listAlarm.add(Ticks.reminder(9, 5, 0, true));
        ExamApplication.listLaterAlarm.add(Ticks.reminder(9, 5, 0, false));
        Ticks.tick();
        assertTrue(ExamApplication.mediaPlayer.isPlaying());
        assertFalse(vibrating());
        startedWelcome();
        assertNull(shadowOf(Ticks.app()).getNextStartedActivity());
        assertTrue(ExamApplication.listLaterAlarm.isEmpty());
    }

    @Test
    public void welcomeStopButtonStopsPlayerAndVibrator() throws Exception {
        Ticks.at(7, 30, 15);
        ExamApplication.listAlarm.add(Ticks.reminder(7, 30, 15, true));
        Ticks.tick();
        MediaPlayer player = ExamApplication.mediaPlayer;
        // Vibration is started by hand so the stop button can be seen cancelling it.
        ExamApplication.mVibrator.vibrate(new long[]{300, 200}, 0);
        AlarmWelecome screen = Robolectric.buildActivity(AlarmWelecome.class, startedWelcome()).setup().get();
        screen.findViewById(R.id.alarm_stop).performClick();
        assertFalse(player.isPlaying());
        assertNull(ExamApplication.mediaPlayer);
        assertFalse(vibrating());
        assertTrue(screen.isFinishing());
        assertTrue(ExamApplication.listLaterAlarm.isEmpty());
    }

    @Test
    public void welcomeSnoozeAddsCopyFiveMinutesLaterThatTheTickFires() throws Exception {
        // 23:57 plus five minutes wraps to 00:02, and State false carries over to the copy.
        Intent intent = new Intent(Ticks.app(), AlarmWelecome.class)
                .putExtra("Hour", 23).putExtra("Minute", 57).putExtra("State", false);
        ActivityController<AlarmWelecome> screen = Robolectric.buildActivity(AlarmWelecome.class, intent).setup();
        screen.get().findViewById(R.id.alarm_later).performClick();
        assertTrue(screen.get().isFinishing());
        TimerAlarm copy = ExamApplication.listLaterAlarm.get(0);
        assertEquals(0, copy.Hour);
        assertEquals(2, copy.Minute);
        assertFalse(copy.state);
        // The tick at 00:02:00 fires the copy: it vibrates, opens the screen with State false and
        // empties listLaterAlarm.
        Ticks.at(0, 2, 0);
        Ticks.tick();
        assertTrue(vibrating());
        assertFalse(startedWelcome().getBooleanExtra("State", true));
        assertTrue(ExamApplication.listLaterAlarm.isEmpty());
    }
}

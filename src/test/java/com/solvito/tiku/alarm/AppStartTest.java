/*
 * Checks that starting the app creates ExamApplication and schedules a repeating one-second tick,
 * then that a reminder due while the app is in the foreground only posts notification 1 with the
 * expected text, opening no screen and starting no player.
 */
package com.solvito.tiku.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.solvito.newer.tiku.ExamApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startSchedulesTickWhoseForegroundReminderOnlyNotifies() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ExamApplication);
        Ticks.reset();
        ShadowAlarmManager.ScheduledAlarm tick = shadowOf((AlarmManager) Ticks.app()
                .getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // 1000 ms matches the interval ExamApplication.onCreate passes to setRepeating.
        assertEquals(1000, tick.getIntervalMs());
        // Local time is set to the reminder's exact second, since reminders match on hour, minute
        // and second.
        Ticks.at(8, 0, 0);
        Ticks.foreground(true);
        ExamApplication.listAlarm.add(Ticks.reminder(8, 0, 0, true));
        Ticks.tick();
        assertEquals("亲，再不学习就老了！", shadowOf(Ticks.app().getSystemService(android.app.NotificationManager.class))
                .getNotification(1).extras.getString("android.text"));
        assertNull(shadowOf(Ticks.app()).getNextStartedActivity());
        assertNull(ExamApplication.mediaPlayer);
    }
}

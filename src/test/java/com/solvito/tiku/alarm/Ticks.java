package com.solvito.tiku.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.tiku.info.TimerAlarm;

import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Drives the app's own alarm tick at a chosen local time. */
final class Ticks {
    static ExamApplication app() {
        return ExamApplication.getInstance();
    }

    /** Clears the static state that outlives one test's application. */
    static void reset() {
        ExamApplication.listAlarm.clear();
        ExamApplication.listLaterAlarm.clear();
        ExamApplication.mediaPlayer = null;
        // HadEntry is true, so the mock exam broadcast is not held back. The others are false, so
        // nothing counts as in play or in an exam.
        ExamApplication.UserInPlay = ExamApplication.IsInMokaoConutDown = ExamApplication.IsInMoKaoPaper = false;
        ExamApplication.HadEntry = true;
        // The receiver's manager is static and would otherwise keep the previous test's
        // application.
        AlarmReceiver.mNotificationManager = null;
    }

    /** Shifts the default time zone so that the local time is now hour:minute:second. */
    static void at(int hour, int minute, int second) {
        long day = 24 * 3600 * 1000L;
        long wanted = ((hour * 60L + minute) * 60 + second) * 1000;
        // Offset = wanted - (now mod day), so local time is wanted for this moment. Now at 10:00
        // UTC with 08:00 wanted gives -2 hours. The clock keeps running after the call.
        TimeZone.setDefault(new SimpleTimeZone((int) (wanted - System.currentTimeMillis() % day), "test"));
    }

    static void foreground(boolean foreground) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Only the top activity's package is compared. Any package other than the app's own counts
        // as background.
        task.topActivity = new ComponentName(foreground ? app().getPackageName() : "com.other", "Top");
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Sends the tick that ExamApplication scheduled and runs what it posts. */
    static void tick() throws Exception {
        shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
    }

    static TimerAlarm reminder(int hour, int minute, int second, boolean sound) {
        TimerAlarm alarm = new TimerAlarm();
        alarm.Hour = hour;
        alarm.Minute = minute;
        alarm.Seconds = second;
        alarm.isAlarm = true;
        alarm.state = sound;
        return alarm;
    }
}

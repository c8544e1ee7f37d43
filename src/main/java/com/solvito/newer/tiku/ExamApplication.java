package com.solvito.newer.tiku;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.solvito.tiku.alarm.AlarmReceiver;
import com.solvito.tiku.info.TimerAlarm;

import java.util.ArrayList;
import java.util.List;

/**
 * The application the host creates from the manifest. It keeps the shared state the alarm
 * receiver reads and schedules the one-second tick that drives AlarmReceiver.
 */
public class ExamApplication extends Application {
    /**
     * Set in onCreate. getInstance() and preferences() read it, so both work only after the
     * application has been created.
     */
    private static ExamApplication instance;
    private static TimerAlarm tAlarm;

    // 学习提醒和稍后提醒
    public static List<TimerAlarm> listAlarm = new ArrayList<TimerAlarm>();
    /**
     * Snoozed copies that AlarmWelecome adds. Their Seconds is left at 0, so each is due at the
     * start of its minute.
     */
    public static List<TimerAlarm> listLaterAlarm = new ArrayList<TimerAlarm>();
    public static MediaPlayer mediaPlayer;
    public static Vibrator mVibrator;
    // Set by the screens that own them.
    public static boolean UserInPlay, IsInMokaoConutDown, IsInMoKaoPaper, HadEntry;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // AlarmReceiver keys reminders on hour:minute:second, so it is ticked every second.
        PendingIntent tick = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The tick starts now and repeats every 1000 ms. The same intent and request code give the
        // same PendingIntent, so scheduling again replaces the tick rather than adding a second
        // one.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000, tick);
    }

    public static ExamApplication getInstance() {
        return instance;
    }

    /**
     * The file "exam" holds the subject, frequencies and bless times. PreUserManger reads a
     * separate "user" file.
     */
    private static SharedPreferences preferences() {
        return instance.getSharedPreferences("exam", Context.MODE_PRIVATE);
    }

    public static int getSubjectID() {
        return preferences().getInt("subjectID", 0);
    }

    // 拜考神提醒频率（小时），"0" 表示关闭
    public static String getFrequency(int subject) {
        return preferences().getString("frequency_" + subject, "0");
    }

    public static void setFrequency(int subject, String frequency) {
        // commit writes synchronously, so a read that follows sees the new value.
        preferences().edit().putString("frequency_" + subject, frequency).commit();
    }

    /**
     * Epoch milliseconds as a string, as the tests write it. "0" when none is stored.
     */
    public static String getLastBlessTime(int subject) {
        return preferences().getString("lastBlessTime_" + subject, "0");
    }

    public static void settAlarm(TimerAlarm alarm) {
        tAlarm = alarm;
    }
}

/*
 * Lets the user end or snooze a ringing study reminder whose time arrives as the Hour and Minute
 * extras, each 0 when absent. Both buttons first silence the shared player and vibrator through
 * stopRing. The snooze button then queues a one-shot reminder in ExamApplication.listLaterAlarm
 * five minutes after the shown time, and both buttons finish the screen.
 */
package com.solvito.tiku.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.tiku.info.TimerAlarm;
import com.solvito.wantiku.R;

/**
 * The screen a ringing reminder opens: stops the ring, or stops it and snoozes five minutes.
 */
public class AlarmWelecome extends Activity {
    private int hour, minute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_welecome);
        hour = getIntent().getIntExtra("Hour", 0);
        minute = getIntent().getIntExtra("Minute", 0);
        ((TextView) findViewById(R.id.alarm_time)).setText(String.format("%02d:%02d", hour, minute));
        findViewById(R.id.alarm_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRing();
                finish();
            }
        });
        findViewById(R.id.alarm_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRing();
                // Wraps past midnight: 23:57 gives (1437 + 5) % 1440 = 2, so the copy is at 00:02
                // with Seconds left at 0.
                int later = (hour * 60 + minute + 5) % (24 * 60);
                TimerAlarm alarm = new TimerAlarm();
                alarm.Hour = later / 60;
                alarm.Minute = later % 60;
                alarm.isAlarm = true;
                // The copy keeps the reminder's ring-or-vibrate mode and rings when the extra is
                // absent.
                alarm.state = getIntent().getBooleanExtra("State", true);
                ExamApplication.listLaterAlarm.add(alarm);
                finish();
            }
        });
    }

    /**
     * Nulls the player after releasing it, so a second call skips it; mVibrator must already be
     * set by ExamApplication.onCreate.
     */
    private void stopRing() {
        if (ExamApplication.mediaPlayer != null) {
            ExamApplication.mediaPlayer.stop();
            ExamApplication.mediaPlayer.release();
            ExamApplication.mediaPlayer = null;
        }
        ExamApplication.mVibrator.cancel();
    }
}

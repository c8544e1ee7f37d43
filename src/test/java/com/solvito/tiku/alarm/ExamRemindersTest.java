/*
 * Checks the exam reminders sent on the tick: the mock-exam broadcast, the exam-god notification
 * and the live-class notification. Each test starts from cleared static state with the app in the
 * foreground. Mock exams are stored under the "user" key PreUserManger reads, and frequencies and
 * bless times under the "exam" keys ExamApplication uses, so the tick finds them as the app's own
 * data.
 */
package com.solvito.tiku.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.live_activity.PlayerLiveActivity;
import com.solvito.newer.tiku.test_activity.TestGodActivity;
import com.solvito.newer.tiku.tools.GlobalConsts;
import com.solvito.tiku.info.MoKaoInfo;
import com.solvito.tiku.live.LivePlayInfo;
import com.solvito.wantiku.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExamRemindersTest {
    private NotificationManager notifications;

    @Before
    public void setUp() {
        Ticks.reset();
        Ticks.foreground(true);
        notifications = Ticks.app().getSystemService(NotificationManager.class);
    }

    /**
     * Returns the last mock-exam broadcast sent so far, or null, and clears the recorded
     * broadcasts so a later call sees only newer ones.
     */
    private Intent mockExamBroadcast() {
        Intent found = null;
        for (Intent intent : shadowOf(Ticks.app()).getBroadcastIntents()) {
            if (GlobalConsts.ACTION_MoKao_Match.equals(intent.getAction())) {
                found = intent;
            }
        }
        shadowOf(Ticks.app()).clearBroadcastIntents();
        return found;
    }

    /** Stores the mock exam as the schedule part of the app does, starting at the tick's second. */
    private long mockExamNow() throws InterruptedException {
        // Waits until the current second is less than half gone, so the tick sent next still falls
        // in the same second as begin and the stored start matches it.
        while (System.currentTimeMillis() % 1000 > 500) {
            Thread.sleep(50);
        }
        long begin = System.currentTimeMillis() / 1000L;
        Ticks.app().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putLong("MoKaoBeginDate_" + ExamApplication.getSubjectID(), begin).commit();
        return begin;
    }

    @Test
    public void mockExamBroadcastGoesOutAtItsSecondAndClearsNotifications() throws Exception {
        // A notification posted beforehand shows that the broadcast also clears existing
        // notifications.
        notifications.notify(7, new Notification());
        long begin = mockExamNow();
        Ticks.tick();
        Intent broadcast = mockExamBroadcast();
        assertEquals(begin, ((MoKaoInfo) broadcast.getSerializableExtra("MoKaoInfo")).BeginDate);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void mockExamBroadcastWaitsForEntryAndForPlaybackToEnd() throws Exception {
        // Without HadEntry the broadcast is held back; the second half allows entry but marks
        // playback as running, which holds it back too.
        ExamApplication.HadEntry = false;
        mockExamNow();
        Ticks.tick();
        assertNull(mockExamBroadcast());
        ExamApplication.HadEntry = true;
        ExamApplication.UserInPlay = true;
        mockExamNow();
        Ticks.tick();
        assertNull(mockExamBroadcast());
    }

    @Test
    public void examGodNotifiesOnceTheFrequencyHasPassed() throws Exception {
        int subject = ExamApplication.getSubjectID();
        // The last bless was one hour ago, so a two-hour frequency has not yet passed: no
        // notification 3 appears and the frequency is kept.
        ExamApplication.setFrequency(subject, "2");
        Ticks.app().getSharedPreferences("exam", Context.MODE_PRIVATE).edit().putString("lastBlessTime_" + subject,
                "" + (System.currentTimeMillis() - 3600 * 1000L)).commit();
        Ticks.tick();
        assertNull(shadowOf(notifications).getNotification(3));
        assertEquals("2", ExamApplication.getFrequency(subject));

        // With a half-hour frequency the hour has passed, so notification 3 is posted and the
        // frequency is reset to "0", the off value.
        ExamApplication.setFrequency(subject, "0.5");
        Ticks.tick();
        Notification god = shadowOf(notifications).getNotification(3);
        Intent open = shadowOf(god.contentIntent).getSavedIntent();
        assertEquals(TestGodActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("0", ExamApplication.getFrequency(subject));
        // The first content child of the opened screen must show the exam-god text.
        ViewGroup content = Robolectric.buildActivity(TestGodActivity.class, open).setup().get().findViewById(android.R.id.content);
        assertEquals("考神庇佑，考试必过~", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void liveNotificationOpensPlayerWithSlogan() throws Exception {
        AlarmReceiver receiver = new AlarmReceiver();
        receiver.onReceive(Ticks.app(), new Intent(Ticks.app(), AlarmReceiver.class));
        LivePlayInfo info = new LivePlayInfo();
        info.shortSlogan = "高数冲刺";
        // Notification 2 shows the slogan plus a fixed suffix, and its intent carries the info to
        // PlayerLiveActivity, which shows the slogan alone.
        receiver.setNotify(Ticks.app(), info);
        Notification live = shadowOf(notifications).getNotification(2);
        assertEquals("高数冲刺直播马上开始~", live.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(live.contentIntent).getSavedIntent();
        assertEquals(PlayerLiveActivity.class.getName(), open.getComponent().getClassName());
        PlayerLiveActivity screen = Robolectric.buildActivity(PlayerLiveActivity.class, open).setup().get();
        assertEquals("高数冲刺", ((TextView) screen.findViewById(R.id.live_slogan)).getText().toString());
    }
}

/*
 * Handles an alarm broadcast in three steps: study alarms, mock-exam start and the exam-god
 * reminder. It builds a probe from the current hour, minute and second and looks it up first in
 * ExamApplication.listAlarm, then in listLaterAlarm. A match plays a looping sound or vibrates
 * when the app is in the background, then goes to mHandler, which opens AlarmWelecome or only
 * posts notification 1. onReceive stores its context in a field that the handler's live branch and
 * the live notification method read later, so onReceive must run before either. Notifications use
 * ids 1 (study alarm), 2 (live) and 3 (exam god) through one static NotificationManager.
 */
package com.solvito.tiku.alarm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.live_activity.PlayerLiveActivity;
import com.solvito.newer.tiku.test_activity.TestGodActivity;
import com.solvito.newer.tiku.tools.GlobalConsts;
import com.solvito.tiku.info.TimerAlarm;
import com.solvito.tiku.live.LivePlayInfo;
import com.solvito.tiku.util.PreUserManger;
import com.solvito.wantiku.R;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Set at the start of each onReceive and read later by mHandler's live branch and by the live
     * setNotify.
     */
    private Context context;
    private TimerAlarm tAlarm = null;

    /**
     * Static, so every receiver instance shares it; each notify method creates it on first use.
     */
    public static NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
        int Seconds = Calendar.getInstance().get(Calendar.SECOND);
        // The probe carries only the time of day. contains() and indexOf() find a stored entry
        // only when TimerAlarm's equals accepts it against these fields.
        tAlarm = new TimerAlarm();
        tAlarm.Hour = currentHour;
        tAlarm.Minute = currentMinute;
        tAlarm.Seconds = Seconds;
        // isAlarm and state are set to true so that contains() and indexOf() can find a stored
        // entry. TimerAlarm equality covers isAlarm but not state, so a vibration entry matches too.
        tAlarm.isAlarm=true;
        tAlarm.state=true;
        // listAlarm is checked first. Its entry stays in the list, but a snoozed copy in
        // listLaterAlarm is dropped so the same moment does not fire twice.
        if (ExamApplication.listAlarm.contains(tAlarm)) {
            // 删除后时闹钟
            if ( ExamApplication.listLaterAlarm.contains(tAlarm))
            {
                ExamApplication.listLaterAlarm.remove(tAlarm);
            }


            // The stored entry, not the probe (whose state was forced to true), decides between
            // sound and vibration.
            TimerAlarm timerAlarm = ExamApplication.listAlarm.get(ExamApplication.listAlarm.indexOf(tAlarm));

            // Sound or vibration happens only in the background. In the foreground the
            // notification's default sound and vibration are the only alert.
            if (!isRunningForeground(context)) {
                if (timerAlarm.state) {
                    try {
                        // Kept in ExamApplication so it can be reached later; looping means it
                        // plays until something stops it. Any exception from create or start is
                        // swallowed, which leaves the alarm silent.
                        ExamApplication.mediaPlayer = MediaPlayer.create(context, R.raw.wantiku1);
                        ExamApplication.mediaPlayer.setLooping(true);
                        ExamApplication.mediaPlayer.start();
                    } catch (Exception e) {
                    }

                } else {
                    // 振动提醒
                    ExamApplication.mVibrator.vibrate(new long[]{
                            300, 200, 300, 200, 200, 100
                    }, 0);
                }
            }
            // what 0 (background) opens AlarmWelecome and notifies; what 1 (foreground) only
            // notifies. The foreground check runs again here, apart from the earlier one.
            Message msg = new Message();
            if (isRunningForeground(context)) {
                msg.what = 1;
            } else {
                msg.what = 0;
            }
            msg.obj = timerAlarm;
            mHandler.sendMessage(msg);
        } else if (ExamApplication.listLaterAlarm.contains(tAlarm)) {
            // Reached only when no listAlarm entry matches, so a snoozed alarm fires through this
            // branch.
            TimerAlarm timerAlarm = ExamApplication.listLaterAlarm.get(ExamApplication.listLaterAlarm.indexOf(tAlarm));

            if (!isRunningForeground(context)) {
                if (timerAlarm.state) {
                    try {
                        ExamApplication.mediaPlayer = MediaPlayer.create(context, R.raw.wantiku1);
                        ExamApplication.mediaPlayer.setLooping(true);
                        ExamApplication.mediaPlayer.start();
                    } catch (Exception e) {
                    }

                } else {
                    // 振动提醒
                    ExamApplication.mVibrator.vibrate(new long[]{
                            300, 200, 300, 200, 200, 100
                    }, 0);
                }
            }

            Message msg = new Message();
            if (isRunningForeground(context)) {
                msg.what = 1;
            } else {
                msg.what = 0;
            }
            msg.obj = timerAlarm;
            mHandler.sendMessage(msg);
            // Removing it after the message is sent makes each snoozed alarm fire once. The
            // removal matches by the probe's equals.
            ExamApplication.listLaterAlarm.remove(tAlarm);
        }

        if (PreUserManger.getPreUserManger().getMoKaoInfo("" + ExamApplication.getSubjectID()) != null)
        {
            // Logging only. The difference is BeginDate minus the current epoch second.
            Log.v("AlarmDount", "BeginDate :: " + PreUserManger.getPreUserManger().getMoKaoInfo("" + ExamApplication.getSubjectID()).BeginDate);
            Log.v("AlarmDount", "currentTimeMillis :: " + System.currentTimeMillis() / 1000L);
            Log.v("AlarmDount", "alarmDount :: " + (PreUserManger.getPreUserManger().getMoKaoInfo("" + ExamApplication.getSubjectID()).BeginDate - System.currentTimeMillis()/1000L) );
        }

        // 模考开考时间到且应用在前台时，发送模考广播
        if (PreUserManger.getPreUserManger().getMoKaoInfo("" + ExamApplication.getSubjectID()) != null &&
                PreUserManger.getPreUserManger().getMoKaoInfo("" + ExamApplication.getSubjectID()).BeginDate == System.currentTimeMillis()/1000L)
        {
            // Reached only when BeginDate equals the current epoch second. For example, with
            // BeginDate 1000, a broadcast at 1000999 ms gives 1000 and matches, but one at 1001000
            // ms gives 1001 and does not. The app must also be in the foreground, not playing, not
            // already in the countdown or the paper, and HadEntry must be set.
            if (isRunningForeground(context)&&
                    !ExamApplication.UserInPlay && !ExamApplication.IsInMokaoConutDown && !ExamApplication.IsInMoKaoPaper && ExamApplication.HadEntry) {
                // Pending push notifications are cleared before the match broadcast. That
                // broadcast carries the mock-exam info under "MoKaoInfo".
                JPushInterface.clearAllNotifications(context);
                Intent intentExtraInfo = new Intent(GlobalConsts.ACTION_MoKao_Match);
                Bundle b = new Bundle();
                b.putSerializable("MoKaoInfo", PreUserManger.getPreUserManger().getMoKaoInfo("" + ExamApplication.getSubjectID()));
                intentExtraInfo.putExtras(b);
                context.sendBroadcast(intentExtraInfo);
            }
        }

        // 拜考神提醒频率（小时）
        if (!ExamApplication.getFrequency(ExamApplication.getSubjectID()).equals("0")) {

            // The frequency is a string of hours, and "0" turns the reminder off. It is parsed as
            // a double, so "0.5" gives 0.5*60*60*1000 = 1,800,000 ms. The last bless time is read
            // as epoch milliseconds.
            double dFrequency = Double.parseDouble(ExamApplication.getFrequency(ExamApplication.getSubjectID()));
            long lastBlessTime = Long.parseLong(ExamApplication.getLastBlessTime(ExamApplication.getSubjectID()));

            Log.v("Frequency", "Frequency Diff :: " + (System.currentTimeMillis() - lastBlessTime));
            Log.v("Frequency", "dFrequency * 60 * 60 * 1000 :: " + (dFrequency * 60 * 60 * 1000));

            // Once the elapsed time reaches the interval, the frequency is reset to "0", so the
            // reminder fires once and stays off until the frequency is set again.
            if ((System.currentTimeMillis() - lastBlessTime) >= dFrequency * 60 * 60 * 1000) {

                // 标示频率 置零
                ExamApplication.setFrequency( ExamApplication.getSubjectID(), "0");
                Log.v("Frequency", "getFrequency-time :: " + ExamApplication.getFrequency(ExamApplication.getSubjectID()));
                setTestGodNotify(ExamApplication.getInstance());
            }
        }
    }

    private void livePlay() {

    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created this receiver, after sendMessage returns, not inside it.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context, not from an activity.
                    Intent intent = new Intent(ExamApplication.getInstance(), AlarmWelecome.class);
                    TimerAlarm tAlarm = (TimerAlarm) msg.obj;
                    intent.putExtra("Hour", tAlarm.Hour);
                    intent.putExtra("Minute", tAlarm.Minute);
                    intent.putExtra("State", tAlarm.state);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ExamApplication.getInstance().startActivity(intent);
                    setNotify(ExamApplication.getInstance(), tAlarm);
                    // 显示正常后设置单例为空
                    ExamApplication.settAlarm(null);
                }
                break;
                case 1: {
                    TimerAlarm tAlarm = (TimerAlarm) msg.obj;
                    setNotify(ExamApplication.getInstance(), tAlarm);
                }
                break;
                case 273: {
                    // Sends the live info under "LivePlayInfo" with ACTION_LIVE. The context field
                    // set in onReceive is the sender.
                    Intent intentResever = new Intent();
                    intentResever.setAction(GlobalConsts.ACTION_LIVE);
                    LivePlayInfo livePlayInfo = (LivePlayInfo) msg.obj;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("LivePlayInfo", livePlayInfo);
                    intentResever.putExtras(bundle);
                    context.sendBroadcast(intentResever);
                }
                    break;
            }
            ;
        }
    };

    /**
     * True only when the top activity of the most recent task belongs to this app's package. Any
     * other package, or an empty name, gives false.
     */
    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Posts id 3 without cancelling other notifications. Tapping it opens TestGodActivity in a new
     * task and clears activities above it, and FLAG_AUTO_CANCEL removes it after the tap.
     */
    public void setTestGodNotify(Context context) {
        String ns = Context.NOTIFICATION_SERVICE;
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(ns);
        }
        CharSequence tickerText = "拜考神时间到了！";
        CharSequence contentTitle = "拜考神时间到了！";
        CharSequence contentText = "考神庇佑，考试必过~";
        Intent notificationIntent = new Intent(context, TestGodActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setTicker(tickerText);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL);// 声音、闪光、振动均使用默认设置
        builder.setSmallIcon(com.gensee.rtlib.R.drawable.ic_launcher);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(3, notification);
    }

    /**
     * cancelAll runs first, so this study-alarm notification also removes any exam-god or live
     * notification still showing. It then posts id 1.
     */
    public void setNotify(Context context, TimerAlarm tAlarm) {
        String ns = Context.NOTIFICATION_SERVICE;
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(ns);
        }
        mNotificationManager.cancelAll();
        CharSequence tickerText = context.getResources().getString(R.string.app_name);
        CharSequence contentTitle = context.getResources().getString(R.string.app_name);
        CharSequence contentText = "亲，再不学习就老了！";
        Intent notificationIntent = new Intent(context, AlarmWelecome.class);
        notificationIntent.putExtra("Hour", tAlarm.Hour);
        notificationIntent.putExtra("Minute", tAlarm.Minute);
        notificationIntent.putExtra("State", tAlarm.state);
        notificationIntent.putExtra("isFromNotify", false);
        // SINGLE_TOP reuses AlarmWelecome if it is already on top instead of stacking a second
        // copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT puts this alarm's extras into an earlier PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setTicker(tickerText);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL);// 声音、闪光、振动均使用默认设置
        builder.setSmallIcon(com.gensee.rtlib.R.drawable.ic_launcher);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1, notification);
    }

    /**
     * Reads services and resources through the context field, not the instance parameter, so it
     * depends on an earlier onReceive. It also clears all notifications before posting id 2.
     */
    protected void setNotify(ExamApplication instance, LivePlayInfo livePlayInfo) {
        String ns = Context.NOTIFICATION_SERVICE;
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(ns);
        }
        mNotificationManager.cancelAll();
        CharSequence tickerText = context.getResources().getString(R.string.app_name);
        CharSequence contentTitle = context.getResources().getString(R.string.app_name);
        // The text is the live item's short slogan followed by a fixed suffix.
        CharSequence contentText = livePlayInfo.getShortSlogan() + "直播马上开始~";
        Intent notificationIntent = new Intent();
        notificationIntent.putExtra("liveinfo", livePlayInfo);
        notificationIntent.setClass(context, PlayerLiveActivity.class);
        // 如果是一个已经开启的界面，就不需要再单开界面了
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0 for this intent,
        // so the tap carries the newest live info.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setTicker(tickerText);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL);// 声音、闪光、振动均使用默认设置
        builder.setSmallIcon(com.gensee.rtlib.R.drawable.ic_launcher);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(2, notification);
    }
}

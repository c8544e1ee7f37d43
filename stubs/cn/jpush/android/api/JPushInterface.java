/*
 * Stand-in for the push SDK's JPushInterface, which no registry serves and whose push server
 * can't be had here. Only the member the app calls.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

/**
 * clearAllNotifications here cancels every notification of the app, while real JPush clears only
 * those JPush showed.
 */
public class JPushInterface {
    /** Clears the notifications the app shows. */
    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}

/*
 * Posts a notification that opens ScreenshotActivity when tapped. startMainNotify wraps an
 * explicit intent in a PendingIntent, builds the notification with NotificationCompat, and posts
 * it through NotificationManager. The bundle argument is never read.
 */
package com.leaf.filemaster.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.leaf.filemaster.R;
import com.leaf.filemaster.capture.ScreenshotActivity;

public class NotifyManager {
    private final static String TAG = "NotifyManager";

    public static void startMainNotify(Context mContext, Bundle bundle) {
        Log.d("dana", "mira notify");
        Intent intent = new Intent();
        intent.setClass(mContext, ScreenshotActivity.class);
        // Request code 11 with FLAG_UPDATE_CURRENT means later calls reuse the same PendingIntent
        // and update its extras instead of creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // setAutoCancel(true) removes the notification once the user taps it.
        Notification notification = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.thumb_picture_icon)
                .setTicker("file master")
                .setLargeIcon(null)
                .setWhen(System.currentTimeMillis())
                .setContentTitle("title")
                .setContentText("message")
                .setContentIntent(contentIntent)
                .setAutoCancel(true).build();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 11 is fixed, so each call replaces the notification already shown instead of adding a
        // second one.
        notificationManager.notify(11, notification);
    }

}

/*
 * Posts a reminder notification that opens the splash screen when tapped. showRelaxNotification
 * builds the pending intent and the notification. On Android O and later it first registers a
 * high-importance channel whose id matches the id given to the builder, since posting on those
 * versions needs an existing channel. Posting always uses notification id 0, so a new reminder
 * replaces any earlier one still shown.
 */
package com.mirivia.solitaire.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.mirivia.solitaire.SplashScreenActivity;
import com.ynsuper.solitaire.R;

public class NotificationHelper {
    /**
     * Supplies the intent target, the resources and the notification service for the object's
     * whole lifetime.
     */
    private Context context;
    public NotificationHelper(Context context) {
        this.context = context;
    }
    public void showRelaxNotification() {
        Intent notificationIntent = new Intent(context, SplashScreenActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes it on
        // each call.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "10001");
        builder.setSmallIcon(R.drawable.ic_onecard);
        builder.setContentTitle("Time for Relax ♤ ♢ ♧ ♡");
        builder.setContentText("♤ ♢ ♧ ♡ Let's relax your mind! Play a Solitaire Game ♤ ♢ ♧ ♡");
        // Tapping the notification also dismisses it.
        builder.setAutoCancel(true);
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        builder.setContentIntent(intent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating a channel again with the same id does not add
        // a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "10001";
            String NOTIFICATION_CHANNEL_NAME ="NOTIFICATION_CHANNEL_NAME";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = builder.build();
        notificationManager.notify(0, notification);
    }
}

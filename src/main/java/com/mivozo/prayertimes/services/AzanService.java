/*
 * Runs as a foreground service whose only job is to post a high-importance notification carrying
 * the text passed under MESSAGE_KEY; tapping it brings MainActivity to the front.
 */
package com.mivozo.prayertimes.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.arabboxx.moazen.R;
import com.mivozo.prayertimes.activity.MainActivity;

public class AzanService extends Service {

    /**
     * Extra key a starter uses for the notification text, as PrayersFragment does.
     */
    public static final String MESSAGE_KEY = "message";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        String message = null;
        // With START_STICKY the system may restart the service with a null intent; the resulting
        // exception is caught and message stays null, giving a notification with no text.
        try {
            message = intent.getStringExtra(MESSAGE_KEY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating one again with an existing id does not add a
        // second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The builder below must name this same channel id.
            String channelId = "Moazen";
            NotificationChannel channel =
                    new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(channel);
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Clear-top with single-top reuses an existing MainActivity instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Build the notification with information from the intent
        Notification notification =
                new NotificationCompat.Builder(this, "Moazen")
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message)
                        .setSmallIcon(R.drawable.icon)
                        .setContentIntent(pendingIntent)
                        .build();

        // A fixed notification id means each start replaces the one notification rather than
        // adding another.
        startForeground(2457, notification);

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

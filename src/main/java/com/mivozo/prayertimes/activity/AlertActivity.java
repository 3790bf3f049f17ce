/*
 * Full-screen alert shown when a prayer time arrives. It wakes and unlocks the screen, shows the
 * prayer name, plays a call-to-prayer recording, loads a banner and an interstitial ad, and posts
 * a notification. A launch without the runFromService extra set to true is sent on to MainActivity
 * instead. When the recording ends or the stop button is pressed, AzanService is started in the
 * foreground with a next-prayer message and the activity closes. onDestroy releases the wake lock
 * and the player that onCreate set up.
 */
package com.mivozo.prayertimes.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.arabboxx.moazen.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mivozo.prayertimes.helper.Typefaces;
import com.mivozo.prayertimes.manager.Preference;
import com.mivozo.prayertimes.services.AzanService;

public class AlertActivity extends Activity implements OnCompletionListener {
    private MediaPlayer mPlayer;
    private Preference preference;
    private String prayerName;
    private InterstitialAd interstitial;

    PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The four flags are separate bits, so adding them gives the same value as OR-ing them.
        // Together they keep the screen on, dismiss the keyguard, show this window over the lock
        // screen and turn the screen on.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        + WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        + WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        + WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);


        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.AZAN_INTERSTITIAL_ID));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        setContentView(R.layout.alert);

        // The interstitial is shown as soon as it finishes loading, on top of the alert screen.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
            }
        });

        AdView adView = findViewById(R.id.ad);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        // While this activity is in front, the hardware volume keys change the alarm stream
        // instead of the ringer.
        setVolumeControlStream(AudioManager.STREAM_ALARM);

        preference = new Preference(getApplicationContext());

        Intent intent = getIntent();
        boolean runFromService = intent.getBooleanExtra("runFromService", false);

        // Only a launch with runFromService=true is treated as a real alert. finish() only
        // schedules the close, so the redirected launch returns before the alert starts.
        if (!runFromService) {
            Intent in = new Intent(this, MainActivity.class);
            startActivity(in);
            finish();
            return;

        } else {
            intent.putExtra("runFromService", true);
        }

        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // A bright-screen lock that also wakes the device. The ten-minute timeout frees it even if
        // onDestroy never runs.
        wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "MOAZEN:powerManager");
        wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        String azandoaa = getString(R.string.azandoaa);
        TextView textView_azandoaa = findViewById(R.id.azandoaa);
        Typeface custom_font2 = Typefaces.get(getBaseContext(), "fonts/DroidNaskh-Regular.ttf");
        textView_azandoaa.setTypeface(custom_font2);
        textView_azandoaa.setText(azandoaa);

        // The prayer name must be supplied by the launching intent, because equals is called on it
        // directly.
        prayerName = getIntent().getStringExtra("prayerName");
        boolean isFajr = prayerName.equals(getString(R.string.fajrtxt));

        TextView textView = findViewById(R.id.prayerName);
        Typeface custom_font = Typefaces.get(getBaseContext(), "fonts/DroidNaskh-Regular.ttf");
        textView.setTypeface(custom_font);
        textView.setText(prayerName);

        try {
            // Fajr always uses its own recording, whatever the preference. Otherwise values 0 to 3
            // pick one of four recordings. For any other value mPlayer stays null, the next call
            // throws, and the catch below leaves the alert silent but still open.
            // MediaPlayer.create returning null on failure ends the same way.
            int moazenSound = preference.getMoazenSound();
            if (isFajr) {
                mPlayer = MediaPlayer.create(this, R.raw.mashary);
            } else if (moazenSound == 0) {
                mPlayer = MediaPlayer.create(this, R.raw.nasir_elkatamy);
            } else if (moazenSound == 1) {
                mPlayer = MediaPlayer.create(this, R.raw.abdelbasit);
            } else if (moazenSound == 2) {
                mPlayer = MediaPlayer.create(this, R.raw.esam_bokhary);
            } else if (moazenSound == 3) {
                mPlayer = MediaPlayer.create(this, R.raw.mekka2_mola);
            }
            // Registers this activity as the listener, so onCompletion runs when playback ends.
            mPlayer.setOnCompletionListener(this);
            mPlayer.start();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        Button buttonStop = findViewById(R.id.button2);
        // Stopping here does not release the player. finish() leads to onDestroy, which stops it
        // again and releases it.
        buttonStop.setOnClickListener(v -> {
            if (mPlayer != null) {
                mPlayer.stop();
            }

            startForgroundService();
            finish();

        });


        // Uses notification id 0, so each alert replaces the previous one still in the shade.
        sendNotification(prayerName);
    }

    /**
     * The message is the "next prayer" text, a space and the current prayer name. ContextCompat
     * calls startForegroundService on API 26 and later and startService before that; in the first
     * case the service must promote itself to the foreground soon after it starts.
     */
    private void startForgroundService() {
        String message = getString(R.string.next_prayer) + " " + prayerName;
        Intent intent = new Intent(this, AzanService.class);
        intent.putExtra(AzanService.MESSAGE_KEY, message);
        ContextCompat.startForegroundService(this, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onDestroy() {
        // A redirected launch has neither; a lock whose ten minutes ran out is no longer held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {


        startForgroundService();

        Intent in = new Intent(this, MainActivity.class);
        startActivity(in);
        finish();

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Posts a notification whose text is the prayer_time string formatted with the prayer name,
     * and whose tap opens MainActivity. On API 26 and later it shows only if a channel with the id
     * "Moazen" exists.
     */
    private void sendNotification(String prayerName) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String message = getString(R.string.prayer_time, prayerName);

        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "Moazen")
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(this.getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setContentText(message);
        mBuilder.setContentIntent(pIntent);


        mNotificationManager.notify(0, mBuilder.build());

    }
}

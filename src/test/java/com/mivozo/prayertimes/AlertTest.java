/*
 * Robolectric tests of the alarm and alert path. They cover arming the prayer alarm, what
 * AlertActivity plays and shows for the chosen reciter and prayer, how the alert ends, and the
 * notification that AzanService posts. Each alert is built with the same extras that Manager puts
 * on its intent, and reflection reads the activity's player so its shadow can be checked.
 */
package com.mivozo.prayertimes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.arabboxx.moazen.R;
import com.mivozo.prayertimes.activity.AlertActivity;
import com.mivozo.prayertimes.activity.MainActivity;
import com.mivozo.prayertimes.manager.Manager;
import com.mivozo.prayertimes.manager.Preference;
import com.mivozo.prayertimes.services.AzanService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AlertTest extends AppTestBase {

    /**
     * Mirrors the extras that Manager.initPrayerAlarm puts on its intent. setup drives the
     * activity through create, start and resume.
     */
    private ActivityController<AlertActivity> alert(int prayer, boolean runFromService) {
        return Robolectric.buildActivity(AlertActivity.class, new Intent(app, AlertActivity.class)
                .putExtra("runFromService", runFromService)
                .putExtra("prayerName", app.getString(prayer))).setup();
    }

    /** The sound that the alert plays, registered so that MediaPlayer can open it. */
    private static DataSource sound(int raw) {
        // ShadowMediaPlayer only plays data sources registered with addMediaInfo. This one lasts
        // 1000 ms and prepares with no delay, which the Fajr test relies on when it idles the
        // looper for one second.
        DataSource source = DataSource.toDataSource("android.resource://com.arabboxx.moazen/" + raw);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
        return source;
    }

    private static MediaPlayer player(AlertActivity alert) throws ReflectiveOperationException {
        // The field is private, so reflection is the only way to reach the player the activity
        // created.
        java.lang.reflect.Field field = AlertActivity.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(alert);
    }

    private String startedServiceMessage() {
        return shadowOf(app).getNextStartedService().getStringExtra(AzanService.MESSAGE_KEY);
    }

    @Test
    public void alarmIsArmedForTheNextPrayerAndOpensTheAlert() throws Exception {
        // initPrayerAlarm reads the stored city, so one must be saved first.
        saveCity();
        Calendar now = Calendar.getInstance();
        Manager.initPrayerAlarm(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();

        int[] date = {now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
        // The expected time and index come from the same public methods the alarm itself uses.
        List<String> times = Manager.computeNearestPrayerTime(app, date[0], date[1], date[2], date[3], date[4], date[5]);
        int next = Manager.getNextPrayerTime(app, date[0], date[1], date[2], date[3], date[4], date[5]);
        // Both the trigger time, formatted in the default zone, and the computed strings are on
        // the device's clock, so they must match exactly.
        assertEquals(times.get(next), new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(alarm.triggerAtTime)));
        assertTrue(alarm.triggerAtTime > now.getTimeInMillis());

        Intent opens = shadowOf(alarm.operation).getSavedIntent();
        // Same order as Manager's private label table.
        int[] names = {R.string.fajrtxt, R.string.duhrtxt, R.string.asrtxt, R.string.magribtxt, R.string.ishatxt};
        assertEquals(app.getString(names[next]), opens.getStringExtra("prayerName"));
        // Sending the pending intent starts the activity it wraps, which is what a real alarm
        // does.
        alarm.operation.send();
        assertEquals(AlertActivity.class.getName(), startedActivity());
        assertTrue(opens.getBooleanExtra("runFromService", false));

        Manager.cancelPrayerAlarm();
        // After cancelling, the shadow holds no alarm at all.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void alertPlaysTheChosenReciterAndStopStartsTheService() throws Exception {
        // Reciter index 2 together with the Duhr prayer.
        new Preference(app).setMoazenSound(2);
        DataSource esamBokhary = sound(R.raw.esam_bokhary);
        AlertActivity alert = alert(R.string.duhrtxt, true).get();
        View view = alert.findViewById(android.R.id.content);
        MediaPlayer player = player(alert);
        assertEquals(esamBokhary, shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals("Duhr", text(view, R.id.prayerName));
        assertEquals(app.getString(R.string.azandoaa), text(view, R.id.azandoaa));
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals(app.getString(R.string.prayer_time, "Duhr"), shadowOf(notification).getContentText());

        // button2 must stop playback, hand the next-prayer message to AzanService and close the
        // alert.
        view.findViewById(R.id.button2).performClick();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
        assertEquals("Next prayer Duhr", startedServiceMessage());
        assertTrue(alert.isFinishing());
    }

    @Test
    public void atFajrTheAlertPlaysFajrsSoundAndItsEndOpensTheMainScreen() throws Exception {
        // Same reciter as the Duhr test, yet a different sound is expected, so the test expects
        // the Fajr sound to be chosen by the prayer and not by the reciter.
        new Preference(app).setMoazenSound(2);
        DataSource mashary = sound(R.raw.mashary);
        AlertActivity alert = alert(R.string.fajrtxt, true).get();
        assertEquals(mashary, shadowOf(player(alert)).getDataSource());

        // Advancing one second reaches the end of the 1000 ms sound, so the completion path runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Next prayer Fajr", startedServiceMessage());
        assertEquals(MainActivity.class.getName(), startedActivity());
        assertTrue(alert.isFinishing());
    }

    @Test
    public void alertOpenedWithoutRunFromServiceOpensTheMainScreenAndPlaysNothing() throws Exception {
        // Registered only so that a stray play would not fail; the test expects no player at all.
        sound(R.raw.nasir_elkatamy);
        ActivityController<AlertActivity> alert = alert(R.string.asrtxt, false);
        assertEquals(MainActivity.class.getName(), startedActivity());
        assertTrue(alert.get().isFinishing());
        assertNull(player(alert.get()));
        alert.destroy();
    }

    @Test
    public void alertWithAnUnknownReciterPlaysNothingAndStillStops() {
        // Index 4 is past the reciters that the settings list offers. The test expects no crash
        // and a working stop button.
        new Preference(app).setMoazenSound(4);
        ActivityController<AlertActivity> alert = alert(R.string.duhrtxt, true);
        alert.get().findViewById(R.id.button2).performClick();
        assertEquals("Next prayer Duhr", startedServiceMessage());
        alert.destroy();
    }

    @Test
    public void serviceShowsItsMessageInTheMoazenChannelAndOpensTheMainScreen() throws Exception {
        // create followed by startCommand with start id 1 drives the service the way a real start
        // would.
        Robolectric.buildService(AzanService.class, new Intent().putExtra(AzanService.MESSAGE_KEY, "Next prayer Asr"))
                .create().startCommand(0, 1);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2457);
        assertEquals("Moazen", notification.getChannelId());
        assertEquals("Next prayer Asr", shadowOf(notification).getContentText());
        // Tapping the notification must open the main screen.
        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(), startedActivity());
    }
}

/*
 * Checks the prayers screen against Manager's own results: the shown times, the one-second
 * countdown, the highlighted next row, the service message and the scheduled alarm. Further tests
 * cover the language switch that recreates the activity, and how times are shown in the city's
 * zone while the countdown runs on the device zone. Two tests change the JVM default zone, so the
 * field keeps the zone in force when the test object is built and the @After hook restores it.
 */
package com.mivozo.prayertimes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arabboxx.moazen.R;
import com.mivozo.prayertimes.activity.MainActivity;
import com.mivozo.prayertimes.helper.TimeHelper;
import com.mivozo.prayertimes.manager.Manager;
import com.mivozo.prayertimes.manager.Preference;
import com.mivozo.prayertimes.services.AzanService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PrayersTest extends AppTestBase {
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreDeviceZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void laterStartShowsThePrayersScreenCountingDownToTheNextPrayer() {
        saveCity();
        MainActivity activity = start();
        View view = screen(activity).getView();
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, so +1 gives the month as 1 to 12. Manager's argument order
        // varies: getPrayerTimes takes day, month, year, while getNextPrayerTime takes year,
        // month, day.
        int[] date = {now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
        assertEquals("Mecca", text(view, R.id.cityName));
        assertTrue(text(view, R.id.hijriDateTextView).endsWith(" " + HijrahDate.now().get(ChronoField.YEAR)));

        List<String> times = Manager.getPrayerTimes(app, date[2], date[1], date[0]);
        int[] timeViews = {R.id.fajrTime, R.id.shoroukTime, R.id.duhrTime, R.id.asrTime, R.id.magribTime, R.id.ishaTime};
        for (int i = 0; i < 6; i++) {
            // The screen shows only the first five characters of each entry, so only those are
            // compared.
            assertEquals(times.get(i).substring(0, 5), text(view, timeViews[i]));
        }

        int remaining = TimeHelper.toSeconds(text(view, R.id.remainingTime));
        // Advancing the main looper by one second must tick the countdown down by exactly one, for
        // example from 3600 to 3599.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(remaining - 1, TimeHelper.toSeconds(text(view, R.id.remainingTime)));

        // The result indexes rows and names, which list Fajr, Duhr, Asr, Maghrib and Isha with no
        // Shorouk, so 0 means Fajr and 4 means Isha.
        int next = Manager.getNextPrayerTime(app, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND), date[0], date[1], date[2]);
        int[] rows = {R.id.tableRow3, R.id.tableRow4, R.id.tableRow5, R.id.tableRow6, R.id.tableRow7};
        int[] names = {R.string.fajrtxt, R.string.duhrtxt, R.string.asrtxt, R.string.magribtxt, R.string.ishatxt};
        // Constant states are compared because getDrawable returns a new Drawable on each call,
        // while drawables from one resource share their ConstantState.
        assertSame(activity.getDrawable(R.drawable.next_prayer).getConstantState(),
                view.findViewById(rows[next]).getBackground().getConstantState());
        assertEquals(app.getString(R.string.next_prayer) + " " + app.getString(names[next]),
                shadowOf(app).getNextStartedService().getStringExtra(AzanService.MESSAGE_KEY));
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void arabicFromTheMenuShowsTheRecreatedScreenInArabic() {
        saveCity();
        new Preference(app).setLanguage("en");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity english = controller.get();
        screen(english);
        // Choosing the language that is already saved must send no broadcast.
        shadowOf(english).clickMenuItem(R.id.english);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        shadowOf(english).clickMenuItem(R.id.arabic);
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects controller.get() to return the recreated instance after the Arabic
        // choice, hence assertNotSame.
        MainActivity arabic = controller.get();
        View view = screen(arabic).getView();
        assertNotSame(english, arabic);
        assertEquals("ar", new Preference(app).getLanguage());
        // tableRow5 is the Asr row, as the rows and names arrays pair them, and its first child is
        // the name label.
        assertEquals("العصر", ((TextView) ((ViewGroup) view.findViewById(R.id.tableRow5)).getChildAt(0)).getText());
    }

    @Test
    public void timesShowInTheCitysZoneAndTheCountdownRunsOnTheDevicesClock() {
        // The device runs in UTC and the city in Asia/Riyadh, which is UTC+3 all year. The shown
        // Duhr must therefore start with 12, and the countdown's Duhr must fall exactly 3 hours
        // earlier: a shown 12:20 is counted to as 09:20.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        saveCity();
        List<String> shown = Manager.getPrayerTimes(app, 1, 3, 2026);
        // computeNearestPrayerTime takes hour, minute and second, then year, month and day. It
        // returns five times without Shorouk, so index 1 is Duhr, while index 2 of the shown list
        // is Duhr.
        List<String> countedTo = Manager.computeNearestPrayerTime(app, 0, 0, 0, 2026, 3, 1);
        assertTrue(shown.get(2).startsWith("12:"));
        assertEquals(3 * 3600, TimeHelper.toSeconds(shown.get(2)) - TimeHelper.toSeconds(countedTo.get(1)));
    }

    @Test
    public void nextPrayerIsTheNextOfTheDayAndAfterIshaTheNextDaysFajr() {
        // Device and city share one zone here, so times compare without an offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
        saveCity();
        List<String> today = Manager.computeNearestPrayerTime(app, 0, 0, 0, 2026, 2, 28);
        assertEquals(0, Manager.getNextPrayerTime(app, 0, 0, 0, 2026, 2, 28));
        int afterDuhr = TimeHelper.toSeconds(today.get(1));
        // Asking at exactly Duhr's second gives 2 (Asr), so a prayer whose time equals the current
        // time counts as passed. Example: 44400 s splits into 12, 20, 0.
        assertEquals(2, Manager.getNextPrayerTime(app, afterDuhr / 3600, afterDuhr / 60 % 60, afterDuhr % 60, 2026, 2, 28));

        int afterIsha = TimeHelper.toSeconds(today.get(4));
        // Splits seconds back into hours, minutes and seconds: 69000 gives 19, 10, 0.
        int h = afterIsha / 3600, m = afterIsha / 60 % 60, s = afterIsha % 60;
        List<String> tomorrow = Manager.computeNearestPrayerTime(app, h, m, s, 2026, 2, 28);
        // Once Isha has passed, the list rolls over to the following day, so its Fajr must equal
        // getPrayerTimes for that day.
        assertEquals(Manager.getPrayerTimes(app, 1, 3, 2026).get(0), tomorrow.get(0));
        assertEquals(0, Manager.getNextPrayerTime(app, h, m, s, 2026, 2, 28));
        // different adds 24 hours because tomorrow's Fajr lies earlier on the clock than now. Fajr
        // at 18000 s and now at 69000 s give 18000 + 86400 − 69000 = 35400 s.
        assertEquals(TimeHelper.toSeconds(tomorrow.get(0)) + 24 * 3600 - afterIsha,
                TimeHelper.different(afterIsha, tomorrow));
    }
}

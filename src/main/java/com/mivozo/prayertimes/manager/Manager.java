/*
 * Computes the day's prayer times for the stored city with the adhan library and schedules one
 * exact wake-up alarm that opens AlertActivity at the next of the five prayers. Every static
 * method reloads the city from preferences, so it always follows the latest setCity. The alarm
 * manager and pending intent live in static fields: initPrayerAlarm sets them and
 * cancelPrayerAlarm reads them. Cancelling therefore only works after an alarm was armed in the
 * same process, and restartPrayerService calls the two in that order.
 */
package com.mivozo.prayertimes.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.arabboxx.moazen.R;
import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.mivozo.prayertimes.activity.AlertActivity;
import com.mivozo.prayertimes.helper.TimeHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Prayer times of the saved city (Muslim World League method) and the alarm that opens
 * AlertActivity at the next prayer.
 */
public class Manager {
    /** The labels of the five prayers, in the order of getNextPrayerTime. */
    private static final int[] PRAYER_NAMES = {R.string.fajrtxt, R.string.duhrtxt, R.string.asrtxt,
            R.string.magribtxt, R.string.ishatxt};

    /**
     * Shared by all instances and null until initPrayerAlarm first runs.
     */
    private static AlarmManager alarmManager;
    private static PendingIntent alarmIntent;

    private final Preference preference;

    /**
     * Each instance owns its own Preference; the static methods below do not use it.
     */
    public Manager(Context context) {
        preference = new Preference(context);
    }

    public Preference getPreference() {
        return preference;
    }

    public void restartPrayerService(Context context) {
        cancelPrayerAlarm();
        initPrayerAlarm(context);
    }

    /**
     * Reads the stored values into a fresh Preference. With nothing saved, the city has an empty
     * name, coordinates 0,0 and the UTC zone.
     */
    private static Preference.City savedCity(Context context) {
        Preference preference = new Preference(context);
        preference.fetchCurrentPreferences();
        return preference.city;
    }

    /** Fajr, shorouk, duhr, asr, maghrib and isha of the day (month 1-12) as "HH:mm:ss" in zone. */
    private static List<String> times(Preference.City city, int day, int month, int year, TimeZone zone) {
        // month runs from 1 to 12 here, as DateComponents expects.
        PrayerTimes prayerTimes = new PrayerTimes(new Coordinates(city.latitude, city.longitude),
                new DateComponents(year, month, day), CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters());
        // Locale.US keeps the digits ASCII, so TimeHelper can parse the strings back.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
        format.setTimeZone(zone);
        List<String> times = new ArrayList<>();
        for (Date date : new Date[]{prayerTimes.fajr, prayerTimes.sunrise, prayerTimes.dhuhr,
                prayerTimes.asr, prayerTimes.maghrib, prayerTimes.isha}) {
            times.add(format.format(date));
        }
        return times;
    }

    /** The six times of the day in the city's own time zone. */
    public static List<String> getPrayerTimes(Context context, int day, int month, int year) {
        Preference.City city = savedCity(context);
        // Unlike the countdown methods below, this formats in the city's own zone, so the shown
        // times are the city's local clock.
        return times(city, day, month, year, TimeZone.getTimeZone(city.timeZone));
    }

    /**
     * The five prayers' times that the countdown runs to, on the device's clock. Once the day's
     * Isha has passed, Fajr is the next day's, so that the countdown runs across midnight to it.
     */
    public static List<String> computeNearestPrayerTime(Context context, int hour, int minute, int second,
                                                        int year, int month, int day) {
        List<String> times = fivePrayers(context, day, month, year);
        // Compares Isha with now in seconds. Equal counts as passed, which matches next, since
        // next only returns a time strictly after now.
        if (TimeHelper.toSeconds(times.get(4)) <= hour * 3600 + minute * 60 + second) {
            Calendar next = Calendar.getInstance();
            // Calendar is lenient, so day + 1 rolls over: 31 December becomes 1 January of the
            // next year.
            next.set(year, month - 1, day + 1);
            times.set(0, fivePrayers(context, next.get(Calendar.DAY_OF_MONTH), next.get(Calendar.MONTH) + 1,
                    next.get(Calendar.YEAR)).get(0));
        }
        return times;
    }

    private static List<String> fivePrayers(Context context, int day, int month, int year) {
        List<String> times = times(savedCity(context), day, month, year, TimeZone.getDefault());
        // Drops sunrise so that indexes 0 to 4 line up with PRAYER_NAMES.
        times.remove(1);
        return times;
    }

    /** The next prayer: 0 fajr, 1 duhr, 2 asr, 3 maghrib, 4 isha. */
    public static int getNextPrayerTime(Context context, int hour, int minute, int second,
                                        int year, int month, int day) {
        return next(computeNearestPrayerTime(context, hour, minute, second, year, month, day),
                hour * 3600 + minute * 60 + second);
    }

    /** The index of the first of the times after now; 0 when none is, as after Isha. */
    private static int next(List<String> times, int now) {
        for (int i = 0; i < times.size(); i++) {
            if (TimeHelper.toSeconds(times.get(i)) > now) {
                return i;
            }
        }
        // computeNearestPrayerTime has already moved Fajr to tomorrow, so index 0 is the right
        // next prayer after Isha.
        return 0;
    }

    /** Sets the alarm that opens AlertActivity at the next prayer, with that prayer's label. */
    public static void initPrayerAlarm(Context context) {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int seconds = hour * 3600 + minute * 60 + second;
        List<String> times = computeNearestPrayerTime(context, hour, minute, second, year, month, day);
        int next = next(times, seconds);
        // Adds the wait from TimeHelper.different to now in whole seconds and drops the
        // milliseconds. For example, at 12:00:00 with Duhr at 12:15:30, the alarm is set 930
        // seconds ahead.
        long at = (now.getTimeInMillis() / 1000 + TimeHelper.different(seconds, times)) * 1000;

        Intent intent = new Intent(context, AlertActivity.class)
                .putExtra("runFromService", true)
                .putExtra("prayerName", context.getString(PRAYER_NAMES[next]))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one pending intent with
        // fresh extras, so arming again replaces the alarm instead of adding a second one.
        alarmIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP with the exact, idle-allowed call fires at wall-clock time even while the
        // device is idle.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, alarmIntent);
    }

    public static void cancelPrayerAlarm() {
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }
    }
}

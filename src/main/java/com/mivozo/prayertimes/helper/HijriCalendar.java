/*
 * Converts a Gregorian calendar day to the java.time Hijrah chronology. It formats the result with
 * the first locale of the current configuration, so the month name follows the app's language.
 */
package com.mivozo.prayertimes.helper;

import android.content.Context;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

/** The Hijri (Umm al-Qura) date of a day, in the app's current language. */
public class HijriCalendar {
    private final Context context;

    public HijriCalendar(Context context) {
        this.context = context;
    }

    /** For example "5 Ramadan 1447". */
    public String getSimpleDate(Calendar calendar) {
        // Calendar months count from 0 and LocalDate months from 1, hence the +1.
        HijrahDate date = HijrahDate.from(LocalDate.of(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
        return DateTimeFormatter.ofPattern("d MMMM y",
                context.getResources().getConfiguration().getLocales().get(0)).format(date);
    }
}

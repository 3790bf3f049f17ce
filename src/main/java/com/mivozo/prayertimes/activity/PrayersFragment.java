/*
 * Shows today's prayer timetable for the saved city, with the Hijri date and a live countdown to
 * the next prayer, and handles the action-bar menu. onCreateView finds and slide-animates the nine
 * table rows, then calls init. init fills in the city, the date and the six times, and calls
 * updateRemainingTime to set remainingSeconds and highlight the next prayer's row. It then starts
 * a one-second CountDownTimer that decrements that shared counter. updateRemainingTime also starts
 * AzanService in the foreground with the next prayer's name, while the menu switches language,
 * opens other screens through the host MainActivity, or launches store pages.
 */
package com.mivozo.prayertimes.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.arabboxx.moazen.R;
import com.mivozo.prayertimes.helper.HijriCalendar;
import com.mivozo.prayertimes.helper.TimeHelper;
import com.mivozo.prayertimes.manager.Manager;
import com.mivozo.prayertimes.manager.Preference;
import com.mivozo.prayertimes.services.AzanService;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PrayersFragment extends Fragment {
    /**
     * Rows 3 to 7 are the ones updateRemainingTime highlights, in the order fajr, duhr, asr,
     * magrib, isha; all nine are animated in onCreateView.
     */
    private TableRow tabeRow0;
    private TableRow tabeRow1;
    private TableRow tabeRow2;
    private TableRow tabeRow3;
    private TableRow tabeRow4;
    private TableRow tabeRow5;
    private TableRow tabeRow6;
    private TableRow tabeRow7;
    private TableRow tabeRow8;
    private TextView remainingTime;
    /**
     * Set in onCreateView and read by the language menu items, so menu handling relies on the view
     * having been created first.
     */
    private Preference preference;
    /**
     * Seconds until the next prayer: set by updateRemainingTime, then decremented once per tick by
     * the countdown timer, which shows it in remainingTime.
     */
    private int remainingSeconds;
    /**
     * Kept so onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    public PrayersFragment() {
        // Opting in to the options menu is what makes onCreateOptionsMenu and
        // onOptionsItemSelected get called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public static PrayersFragment newInstance() {
        return new PrayersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_prayers, container, false);
        // One Animation instance is shared by all rows, so they slide up together rather than one
        // after another.
        Animation bottomUp = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_up);


        preference = new Preference(getContext());
        tabeRow0 = view.findViewById(R.id.tableRow0);
        tabeRow1 = view.findViewById(R.id.tableRow1);
        tabeRow2 = view.findViewById(R.id.tableRow2);
        tabeRow3 = view.findViewById(R.id.tableRow3);
        tabeRow4 = view.findViewById(R.id.tableRow4);
        tabeRow5 = view.findViewById(R.id.tableRow5);
        tabeRow6 = view.findViewById(R.id.tableRow6);
        tabeRow7 = view.findViewById(R.id.tableRow7);
        tabeRow8 = view.findViewById(R.id.tableRow8);
        remainingTime = view.findViewById(R.id.remainingTime);

        //to hide rows:
        tabeRow0.setVisibility(View.INVISIBLE);
        tabeRow1.setVisibility(View.INVISIBLE);
        tabeRow2.setVisibility(View.INVISIBLE);
        tabeRow3.setVisibility(View.INVISIBLE);
        tabeRow4.setVisibility(View.INVISIBLE);
        tabeRow5.setVisibility(View.INVISIBLE);
        tabeRow6.setVisibility(View.INVISIBLE);
        tabeRow7.setVisibility(View.INVISIBLE);
        tabeRow8.setVisibility(View.INVISIBLE);

        //then animate each row
        tabeRow0.startAnimation(bottomUp);
        // Each row becomes visible right after its animation starts, so it appears through the
        // slide instead of showing before it.
        tabeRow0.setVisibility(View.VISIBLE);
        tabeRow1.startAnimation(bottomUp);
        tabeRow1.setVisibility(View.VISIBLE);
        tabeRow2.startAnimation(bottomUp);
        tabeRow2.setVisibility(View.VISIBLE);
        tabeRow3.startAnimation(bottomUp);
        tabeRow3.setVisibility(View.VISIBLE);
        tabeRow4.startAnimation(bottomUp);
        tabeRow4.setVisibility(View.VISIBLE);
        tabeRow5.startAnimation(bottomUp);
        tabeRow5.setVisibility(View.VISIBLE);
        tabeRow6.startAnimation(bottomUp);
        tabeRow6.setVisibility(View.VISIBLE);
        tabeRow7.startAnimation(bottomUp);
        tabeRow7.setVisibility(View.VISIBLE);
        tabeRow8.startAnimation(bottomUp);
        tabeRow8.setVisibility(View.VISIBLE);
        // Any failure while filling in data is only logged; the rows stay on screen with whatever
        // the layout already holds.
        try {
            init(view);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.main_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.english) {
            // Choosing the language already in use returns at once, skipping the configuration
            // update and the broadcast.
            if (preference.getLanguage().equals("en")) {
                return true;
            } else {
                Locale locale = new Locale("en");

                // The default locale and the base context's resource configuration are both
                // switched, then the choice is saved and a Language.changed broadcast lets other
                // components react.
                Locale.setDefault(locale);

                Configuration config = new Configuration();

                config.locale = locale;

                getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
                preference.setLanguage("en");
                getActivity().sendBroadcast(new Intent("Language.changed"));
            }
        } else if (id == R.id.arabic) {

            if (preference.getLanguage().equals("ar")) {
                return true;
            } else {
                Locale locale = new Locale("ar");

                Locale.setDefault(locale);

                Configuration config = new Configuration();

                config.locale = locale;

                getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
                preference.setLanguage("ar");
                getActivity().sendBroadcast(new Intent("Language.changed"));

            }
        } else if (id == R.id.action_settings) {
            ((MainActivity) getActivity()).gotoSettingsFragment();
        }
        else if (id == R.id.action_location) {
            ((MainActivity) getActivity()).gotoCityFinderFragment();
        }
        else if (id == R.id.action_our_programs) {
            // Opens MainActivity.moreApps; if no installed app can handle that URI, it falls back
            // to this app's Play Store web page.
            Uri uri = Uri.parse(MainActivity.moreApps);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            try {
                startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                uri = Uri.parse("https://play.google.com/store/apps/details?id="
                        + getActivity().getPackageName());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
        else if (id == R.id.action_rate_app) {

            final String appPackageName = getActivity().getPackageName();
            try {
                // Tries the market scheme first, which a store app handles, and falls back to the
                // https page when no app claims it.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)));
            } catch (final ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }

        }
        else if (id == R.id.action_privacy) {
            ((MainActivity) getActivity()).gotoPrivacyFragment();
        }
        // Language items that actually change the locale also reach this line, so their result
        // comes from the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Stops the ticking so onTick no longer writes to remainingTime once the fragment is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }


    public void init(View view) {
        // A new Preference from Manager, shadowing the field, is refreshed with
        // fetchCurrentPreferences before city is read.
        Preference preference = new Manager(getActivity()).getPreference();
        preference.fetchCurrentPreferences();
        TextView cityName = view.findViewById(R.id.cityName);
        cityName.setText(preference.city.name);


        TextView hijriDate = view.findViewById(R.id.hijriDateTextView);
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so March yields 2 and is passed on as 3.
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        HijriCalendar hijriCalendar = new HijriCalendar(getActivity());
        hijriDate.setText(hijriCalendar.getSimpleDate(cal));

        try {
            // The list is read by position: 0 fajr, 1 shorouk, 2 duhr, 3 asr, 4 magrib, 5 isha; a
            // shorter list throws, is caught below, and leaves the remaining fields unset and no
            // timer started.
            List<String> prayerTimes = Manager
                    .getPrayerTimes(getActivity(), day, month, year);

            TextView fajrTime = view.findViewById(R.id.fajrTime);
            TextView shoroukTime = view.findViewById(R.id.shoroukTime);
            TextView duhrTime = view.findViewById(R.id.duhrTime);
            TextView asrTime = view.findViewById(R.id.asrTime);
            TextView magribTime = view.findViewById(R.id.magribTime);
            TextView ishaTime = view.findViewById(R.id.ishaTime);

            fajrTime.setText(TimeHelper.getTimeWithoutSeconds(prayerTimes.get(0)));
            shoroukTime.setText(TimeHelper.getTimeWithoutSeconds(prayerTimes.get(1)));
            duhrTime.setText(TimeHelper.getTimeWithoutSeconds(prayerTimes.get(2)));
            asrTime.setText(TimeHelper.getTimeWithoutSeconds(prayerTimes.get(3)));
            magribTime.setText(TimeHelper.getTimeWithoutSeconds(prayerTimes.get(4)));
            ishaTime.setText(TimeHelper.getTimeWithoutSeconds(prayerTimes.get(5)));

            // Must run before the timer is built, because it sets remainingSeconds, which sizes
            // the timer.
            updateRemainingTime(year, month, day);

            // Seconds to milliseconds: 3600 seconds left gives a 3,600,000 ms timer that ticks
            // once a second.
            int time = remainingSeconds * 1000;
            countDownTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Counts down the shared field instead of using millisUntilFinished, so the
                    // shown value moves in whole seconds.
                    remainingSeconds = remainingSeconds - 1;
                    remainingTime.setText(TimeHelper.convertToTime(remainingSeconds));
                }

                @Override
                public void onFinish() {
                }
            }.start();

            // The prayer alarm is cancelled and then re-armed on every init.
            Manager.cancelPrayerAlarm();
            Manager.initPrayerAlarm(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateRemainingTime(int year, int month, int day) throws IOException {
        Calendar now = Calendar.getInstance();
        // Seconds since midnight: 14:30:15 gives 14*3600 + 30*60 + 15 = 52215.
        int currentSeconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60
                + now.get(Calendar.SECOND);

        List<String> times = Manager.computeNearestPrayerTime(getActivity(),
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND),
                year, month, day);
        // TimeHelper.different turns the current second of the day and the nearest prayer times
        // into the seconds left, which are shown at once before the timer starts.
        remainingSeconds = TimeHelper.different(currentSeconds, times);
        remainingTime.setText(TimeHelper.convertToTime(remainingSeconds));
        int i = Manager.getNextPrayerTime(getActivity(),
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND),
                year, month, day);
        // Index i highlights row i+3 and resets the row above it to the plain background; for 0,
        // fajr, the reset wraps around to row 7, isha. Any other index changes no row and starts
        // no service.
        if (i == 0) {
            tabeRow3.setBackgroundResource(R.drawable.next_prayer);
            tabeRow7.setBackgroundResource(R.drawable.city_bg);
            startForgroundService(getString(R.string.fajrtxt));
        } else if (i == 1) {
            tabeRow4.setBackgroundResource(R.drawable.next_prayer);
            tabeRow3.setBackgroundResource(R.drawable.city_bg);
            startForgroundService(getString(R.string.duhrtxt));
        } else if (i == 2) {
            tabeRow5.setBackgroundResource(R.drawable.next_prayer);
            tabeRow4.setBackgroundResource(R.drawable.city_bg);
            startForgroundService(getString(R.string.asrtxt));
        } else if (i == 3) {
            tabeRow6.setBackgroundResource(R.drawable.next_prayer);
            tabeRow5.setBackgroundResource(R.drawable.city_bg);
            startForgroundService(getString(R.string.magribtxt));
        } else if (i == 4) {
            tabeRow7.setBackgroundResource(R.drawable.next_prayer);
            tabeRow6.setBackgroundResource(R.drawable.city_bg);
            startForgroundService(getString(R.string.ishatxt));
        }
    }

    private void startForgroundService(String prayerName) {
        // The notification text is the next-prayer label, a space, then the prayer name.
        String message = getString(R.string.next_prayer) + " " + prayerName;
        Intent azanServiceIntent = new Intent(getActivity(),
                AzanService.class);

        azanServiceIntent.putExtra(AzanService.MESSAGE_KEY, message);
        // ContextCompat uses startForegroundService from API 26 and startService before that, so
        // AzanService must call startForeground soon after it starts, which its onStartCommand
        // does.
        ContextCompat.startForegroundService(getActivity(), azanServiceIntent);
    }
}

/*
 * Drives the screens MainActivity shows before and after a city is saved: the city finder list,
 * the manual city form, the settings reciter list and the privacy text. Tests that do not call
 * saveCity start with no city, so the first screen holds the city finder. savedCity reads the
 * preferences afresh on each call, so every check sees what was last written.
 */
package com.mivozo.prayertimes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.arabboxx.moazen.R;
import com.mivozo.prayertimes.activity.CityFinderManualFragment;
import com.mivozo.prayertimes.activity.MainActivity;
import com.mivozo.prayertimes.activity.PrayersFragment;
import com.mivozo.prayertimes.manager.Preference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

public class ScreensTest extends AppTestBase {

    private Preference.City savedCity() {
        Preference preference = new Preference(app);
        preference.fetchCurrentPreferences();
        return preference.city;
    }

    private static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    @Test
    public void cityFinderFiltersTheCitiesAndSavesThePickedOne() {
        MainActivity activity = start();
        View view = screen(activity).getView();
        ListView cities = view.findViewById(R.id.cityList);
        // Text shaped like a quoted SQL condition must match no city, so the filter has to treat
        // the input as plain text.
        type(view, R.id.cityEditText, "x' OR '1'='1");
        assertEquals(0, cities.getCount());
        // "med" must narrow the list to exactly one entry, the one saved below as Medina.
        type(view, R.id.cityEditText, "med");
        assertEquals(1, cities.getCount());

        // Clicking the entry saves it with its own zone and switches to the prayers screen.
        shadowOf(cities).performItemClick(0);
        assertTrue(screen(activity) instanceof PrayersFragment);
        assertEquals("Medina", savedCity().name);
        assertEquals("Asia/Riyadh", savedCity().timeZone);
    }

    @Test
    public void manualCityIsSavedInTheDevicesZone() {
        MainActivity activity = start();
        // The manual form is reached through the finder's button. A city entered by hand has no
        // zone of its own, so the device default is expected to be stored.
        screen(activity).getView().findViewById(R.id.manualButton).performClick();
        View view = screen(activity).getView();
        type(view, R.id.nameEditText, "Home");
        type(view, R.id.latitudeEditText, "30.5");
        type(view, R.id.longitudeEditText, "-31.25");
        view.findViewById(R.id.saveButton).performClick();

        assertTrue(screen(activity) instanceof PrayersFragment);
        Preference.City city = savedCity();
        assertEquals("Home", city.name);
        assertEquals(30.5, city.latitude, 0);
        assertEquals(-31.25, city.longitude, 0);
        assertEquals(TimeZone.getDefault().getID(), city.timeZone);
    }

    @Test
    public void manualCityRefusesAnEmptyOrBadField() {
        MainActivity activity = start();
        activity.gotoCityFinderManualFragment();
        View view = screen(activity).getView();
        // Each row holds a name, a latitude and a longitude, with one bad field per row: an empty
        // name, an empty latitude, a non-numeric longitude, a latitude above 90 and a longitude
        // below −180.
        String[][] entries = {{"", "30", "31"}, {"Home", "", "31"}, {"Home", "30", "east"}, {"Home", "91", "31"},
                {"Home", "30", "-181"}};
        for (String[] entry : entries) {
            type(view, R.id.nameEditText, entry[0]);
            type(view, R.id.latitudeEditText, entry[1]);
            type(view, R.id.longitudeEditText, entry[2]);
            view.findViewById(R.id.saveButton).performClick();
            assertEquals(app.getString(R.string.invalid_city), ShadowToast.getTextOfLatestToast());
            assertTrue(screen(activity) instanceof CityFinderManualFragment);
            // An empty name shows that nothing was saved, and this must stay true after every
            // refused entry in the loop.
            assertEquals("", savedCity().name);
        }
    }

    @Test
    public void settingsMarksTheCurrentReciterAndSavesTheChosenOne() {
        saveCity();
        ListView reciters = (ListView) menu(start(), R.id.action_settings).getView();
        // With no reciter saved, position 0 is marked; clicking position 2 stores 2, so list
        // positions map directly to the saved sound index.
        assertEquals(0, reciters.getCheckedItemPosition());
        shadowOf(reciters).performItemClick(2);
        assertEquals(2, new Preference(app).getMoazenSound());
    }

    @Test
    public void privacyShowsTheText() {
        saveCity();
        View privacy = menu(start(), R.id.action_privacy).getView();
        // The privacy screen's root is a ViewGroup whose first child holds the text.
        assertEquals(app.getString(R.string.privacy_text), ((TextView) ((ViewGroup) privacy).getChildAt(0)).getText());
    }
}

/*
 * Shared setup for the Robolectric tests: saveCity writes preferences and has to run before start
 * builds MainActivity for that city to be used, and screen, menu and text then read back what the
 * activity shows. screen runs the main looper's pending tasks before asking the fragment manager
 * for R.id.container, so a fragment that was just committed is found. startedActivity takes the
 * next recorded started activity, so each call consumes one intent.
 */
package com.mivozo.prayertimes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.arabboxx.moazen.R;
import com.mivozo.prayertimes.activity.MainActivity;
import com.mivozo.prayertimes.manager.Preference;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the app, a saved city, and the screen that MainActivity shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();

    /** Past the first start, with Mecca saved as the city. */
    protected void saveCity() {
        Preference preference = new Preference(app);
        preference.setFirstStart(false);
        preference.setCity(new Preference.City("Mecca", 21.4225, 39.8262, "Asia/Riyadh"));
    }

    protected static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks an item of the prayers screen's options menu; returns the screen that then shows. */
    protected static Fragment menu(MainActivity activity, int item) {
        // Drains the looper before the click as well, so the prayers fragment and its options menu
        // are in place when the item is picked.
        screen(activity);
        shadowOf(activity).clickMenuItem(item);
        return screen(activity);
    }

    protected String startedActivity() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    protected static Fragment screen(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

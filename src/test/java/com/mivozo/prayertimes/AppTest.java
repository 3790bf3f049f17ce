/*
 * Robolectric tests of the MainActivity flows: the first start and its rotating banner, the code
 * dialog with the clipboard and the site link, the store links with and without a handler, and
 * back navigation. Helpers such as start, screen, text, menu and saveCity come from AppTestBase.
 */
package com.mivozo.prayertimes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.arabboxx.moazen.R;
import com.mivozo.prayertimes.activity.CityFinderFragment;
import com.mivozo.prayertimes.activity.MainActivity;
import com.mivozo.prayertimes.activity.MoazenApplication;
import com.mivozo.prayertimes.activity.NoonDialog;
import com.mivozo.prayertimes.activity.PrayersFragment;
import com.mivozo.prayertimes.manager.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class AppTest extends AppTestBase {
    /**
     * The web page that the store links fall back to. The browser resolve info below is registered
     * for exactly this URI.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.arabboxx.moazen";

    @Test
    public void processStartSetsThePackageName() {
        // The application class named in the manifest must run, since it sets packageName.
        assertTrue(app instanceof MoazenApplication);
        assertEquals("com.arabboxx.moazen", MoazenApplication.packageName);
    }

    @Test
    public void firstStartOpensTheCityFinderAndTakesTheDeviceLanguage() {
        // No preferences are saved yet, so this counts as a first start.
        MainActivity activity = start();
        assertTrue(screen(activity) instanceof CityFinderFragment);
        Preference preference = new Preference(app);
        assertFalse(preference.isFirstStart());
        // The test's device locale is English, and the first start copies it into the language
        // setting.
        assertEquals("en", preference.getLanguage());

        View banner = activity.findViewById(android.R.id.content);
        assertEquals(app.getString(R.string.noon_codes_message), text(banner, R.id.textSwitcher));
        // Twenty seconds on the main looper must rotate the banner to its next message.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.noon_codes_message_1), text(banner, R.id.textSwitcher));
    }

    @Test
    public void codeDialogCopiesTheCodeAndOpensTheStoreSiteAndOutlivesARecreate() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.copycodeButton).performClick();
        screen(activity);
        View dialog = ((NoonDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        String code = text(dialog, R.id.codeTextView);
        // The code can be any of four strings, so the test checks membership and not one value.
        assertTrue(Arrays.asList(app.getString(R.string.code_1), app.getString(R.string.code_2),
                app.getString(R.string.code_3), app.getString(R.string.code_4)).contains(code));

        dialog.findViewById(R.id.copyButton).performClick();
        // Copying must put exactly the shown code on the clipboard.
        assertEquals(code, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        dialog.findViewById(R.id.gotonoonButton).performClick();
        Intent site = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https", site.getData().getScheme());

        // Recreating the activity must keep the dialog and the same code instead of drawing a new
        // one.
        MainActivity recreated = controller.recreate().get();
        screen(recreated);
        assertEquals(code, text(((NoonDialog) recreated.getSupportFragmentManager().findFragmentByTag("dialog")).getView(), R.id.codeTextView));
    }

    @Test
    public void storeLinksFallBackToTheWebPageWhenNoAppHandlesMarket() {
        saveCity();
        MainActivity activity = start();
        menu(activity, R.id.action_rate_app);
        // With activity checks off, starting the market URI succeeds and is recorded as it is.
        assertEquals(Uri.parse("market://details?id=com.arabboxx.moazen"),
                shadowOf(app).getNextStartedActivity().getData());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), browser);
        // From here on, a start with no resolving activity fails. Only the web page, which has the
        // fake browser, can open, so both menu items must fall back to it.
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_our_programs);
        assertEquals(Uri.parse(STORE_PAGE), shadowOf(app).getNextStartedActivity().getData());
        shadowOf(activity).clickMenuItem(R.id.action_rate_app);
        assertEquals(Uri.parse(STORE_PAGE), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void backShowsThePrayersScreenThenLeaves() {
        saveCity();
        MainActivity activity = start();
        activity.gotoPrivacyFragment();
        screen(activity);
        // The first back returns from the privacy screen to prayers; the second, from the prayers
        // screen, finishes the activity.
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof PrayersFragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

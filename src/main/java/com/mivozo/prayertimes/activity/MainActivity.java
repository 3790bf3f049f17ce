/*
 * Main screen. It hosts the app's fragments in R.id.container and sets up the rating prompt, a
 * banner and an interstitial ad, and a promo code picked at random, shown in NoonDialog. It also
 * copies the bundled database into place and recreates itself when a "Language.changed" broadcast
 * arrives. On the first start it opens the city finder and sets the language from the device
 * locale; on later starts it restarts the prayer service and shows the prayer times. The goto
 * methods swap the visible fragment, and back navigation falls back to the prayers fragment.
 */
package com.mivozo.prayertimes.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.arabboxx.moazen.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.mivozo.prayertimes.helper.DatabaseHelper;
import com.mivozo.prayertimes.manager.Manager;
import com.mivozo.prayertimes.manager.Preference;
import com.kobakei.ratethisapp.RateThisApp;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    private BroadcastReceiver mLangaugeChangedReceiver;
    private InterstitialAd interstitial;
    /**
     * Set only by gotoSettingsFragment, so that path shows the interstitial at most once per
     * activity instance.
     */
    private boolean isShown = false;

    private TextView noonTextView;
    private Button copyCodeButton;

    int currentText = 0;

    public static  String moreApps= "market://search?q=pub:ExampleDev";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID));

        noonTextView = findViewById(R.id.textSwitcher);
        copyCodeButton = findViewById(R.id.copycodeButton);

        RateThisApp.onCreate(this);

        RateThisApp.Config config = new RateThisApp.Config(1, 1);
        config.setTitle(R.string.rate_title);
        config.setMessage(R.string.rate_message);
        config.setYesButtonText(R.string.rate_now);
        config.setNoButtonText(R.string.cancel);
        config.setCancelButtonText(R.string.later);
        RateThisApp.init(config);

        // The library decides from its own stored counters whether the dialog appears on this
        // launch.
        RateThisApp.showRateDialogIfNeeded(this);


        selectedCode = getString(R.string.code_1);
        String code2 = getString(R.string.code_2);
        String code3 = getString(R.string.code_3);
        String code4= getString(R.string.code_4);


        // pick one of the four codes at random
        Random r = new Random();
        // nextInt(4) returns 0 to 3, so num is 1 to 4. For example, a result of 2 gives num 3 and
        // selects code_3, while num 1 keeps the default code_1. The pick is made on each onCreate,
        // so a recreate can change the code.
        int num = r.nextInt(4) + 1;

        if(num ==2)
            selectedCode= code2;
        else if(num ==3)
            selectedCode= code3;
        else if(num ==4)
            selectedCode= code4;


        copyCodeButton.setOnClickListener(v->{
            FragmentManager fm = getSupportFragmentManager();
            NoonDialog noonDialog = new NoonDialog(selectedCode);
            noonDialog.show(fm, "dialog");
        });


        String text1 = getString(R.string.noon_codes_message);
        String text2 = getString(R.string.noon_codes_message_1);
        noonTextView.setText(text1);
        // Swaps the banner text once, 20 seconds after creation, on the main thread. It is not
        // repeated.
        new Handler().postDelayed(() -> noonTextView.setText(text2), 20000);


        AdView adView = findViewById(R.id.ad);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);


        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.INTERSTITIAL_ID));
        AdRequest adRequest2 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest2);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
            }
        });


        DatabaseHelper myDbHelper = new DatabaseHelper(getApplicationContext());


        try {

            // If createDatabase throws, the exception is only logged, close is skipped, and
            // startup carries on.
            myDbHelper.createDatabase();
            myDbHelper.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Recreating reloads resources so a new language takes effect. This registration must be
        // paired with the unregister in onDestroy.
        mLangaugeChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                recreate();
            }
        };
        registerReceiver(mLangaugeChangedReceiver, new IntentFilter("Language.changed"));


        Manager manager = new Manager(getApplicationContext());
        Preference preference = manager.getPreference();
        // The city finder is shown first and the flag cleared, so later launches take the else
        // branch.
        if (preference.isFirstStart()) {
            gotoCityFinderFragment();
            preference.setFirstStart(false);
            String language = Locale.getDefault().getLanguage();
            // Both checks run on the device language code. "en" or "ar" sets the matching
            // preference, and any other language leaves the stored preference untouched.
            if (language != null && language.contains("en")) {
                preference.setLanguage("en");
            }
            if (language != null && language.contains("ar")) {
                preference.setLanguage("ar");
            }

        } else {
            manager.restartPrayerService(this);
            gotoPrayersFragment();
        }

    }

    public void gotoPrayersFragment() {
        // Each goto method replaces whatever fragment is in the container without adding to the
        // back stack. The tags let fragments be found later; onBackPressed looks up "prayers".
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, PrayersFragment.newInstance(), "prayers")
                .commit();
    }

    public void gotoCityFinderFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, CityFinderFragment.newInstance(), "city_finder")
                .commit();
    }

    public void gotoCityFinderManualFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, CityFinderManualFragment.newInstance(), "city_finder_manual")
                .commit();
    }


    public void gotoSettingsFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, SettingsFragment.newInstance(), "settings")
                .commit();

        // The ad shows only if it has already loaded and has not yet been shown through this
        // method.
        if (interstitial != null && interstitial.isLoaded() && !isShown) {
            interstitial.show();
            isShown = true;
        }
    }
    public void gotoPrivacyFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, PrivacyFragment.newInstance(), "Privacy")
                .commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.empty_menu, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(mLangaugeChangedReceiver);
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // From any other screen, or when the prayers fragment is absent or hidden, back returns to
        // it. Only from the visible prayers fragment does the default back run, which closes the
        // activity because nothing is on the back stack.
        PrayersFragment f = (PrayersFragment) getSupportFragmentManager().findFragmentByTag("prayers");
        if (f == null || !f.isVisible())
            gotoPrayersFragment();
        else
            super.onBackPressed();
    }
    /**
     * Set once in onCreate and read by the copy-code button's click listener.
     */
    String selectedCode;


}

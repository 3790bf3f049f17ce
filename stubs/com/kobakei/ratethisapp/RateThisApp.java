// Small replacement for the RateThisApp library, which no reachable registry serves: it records
// the install time and counts launches in SharedPreferences and, once both thresholds of the
// Config are met, shows a dialog with the configured title, message and three buttons.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {
    private static final String INSTALL_DATE = "install_date";
    private static final String LAUNCH_TIMES = "launch_times";
    private static final String OPT_OUT = "opt_out";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * This is null until init, unlike the library, which starts from a default Config. Calling
     * showRateDialogIfNeeded before init throws a NullPointerException unless the user has opted
     * out.
     */
    private static Config config;

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /** Call in the launcher activity's onCreate: counts one launch. */
    public static void onCreate(Context context) {
        SharedPreferences prefs = preferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(INSTALL_DATE)) {
            editor.putLong(INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(LAUNCH_TIMES, prefs.getInt(LAUNCH_TIMES, 0) + 1).apply();
    }

    /**
     * This returns nothing, while the library's version returns whether it showed the dialog.
     */
    public static void showRateDialogIfNeeded(Context context) {
        SharedPreferences prefs = preferences(context);
        long days = (System.currentTimeMillis() - prefs.getLong(INSTALL_DATE, 0)) / DAY;
        if (prefs.getBoolean(OPT_OUT, false) || days < config.installDays
                || prefs.getInt(LAUNCH_TIMES, 0) < config.launchTimes) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(config.title)
                .setMessage(config.message)
                .setPositiveButton(config.yesButtonText, (dialog, which) -> {
                    prefs.edit().putBoolean(OPT_OUT, true).apply();
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                })
                .setNegativeButton(config.noButtonText,
                        (dialog, which) -> prefs.edit().putBoolean(OPT_OUT, true).apply())
                .setNeutralButton(config.cancelButtonText, (dialog, which) -> prefs.edit()
                        .putLong(INSTALL_DATE, System.currentTimeMillis()).putInt(LAUNCH_TIMES, 0).apply())
                .show();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
    }

    public static class Config {
        private final int installDays;
        private final int launchTimes;
        private int title;
        private int message;
        private int yesButtonText;
        private int noButtonText;
        private int cancelButtonText;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }

        public void setTitle(int title) {
            this.title = title;
        }

        public void setMessage(int message) {
            this.message = message;
        }

        public void setYesButtonText(int yesButtonText) {
            this.yesButtonText = yesButtonText;
        }

        public void setNoButtonText(int noButtonText) {
            this.noButtonText = noButtonText;
        }

        public void setCancelButtonText(int cancelButtonText) {
            this.cancelButtonText = cancelButtonText;
        }
    }
}

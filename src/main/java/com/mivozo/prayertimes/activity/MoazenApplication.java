package com.mivozo.prayertimes.activity;

import android.app.Application;

import com.androidnetworking.AndroidNetworking;
import com.judemanutd.autostarter.AutoStartPermissionHelper;
import com.mivozo.prayertimes.manager.Preference;

public class MoazenApplication extends Application {

    public static String packageName;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set once per process, before any activity starts.
        packageName = getPackageName();

        AndroidNetworking.initialize(getApplicationContext());

        // Asked only until MainActivity has ended the first start, not on every process start.
        if (new Preference(this).isFirstStart()) {
            AutoStartPermissionHelper.getInstance().getAutoStartPermission(this);
        }
    }
}

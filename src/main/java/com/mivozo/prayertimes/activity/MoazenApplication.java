package com.mivozo.prayertimes.activity;

import android.app.Application;

import com.androidnetworking.AndroidNetworking;
import com.judemanutd.autostarter.AutoStartPermissionHelper;

public class MoazenApplication extends Application {

    public static String packageName;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set once per process, before any activity starts.
        packageName = getPackageName();

        AndroidNetworking.initialize(getApplicationContext());

        // Runs on every process start.
        AutoStartPermissionHelper.getInstance().getAutoStartPermission(this);
    }
}

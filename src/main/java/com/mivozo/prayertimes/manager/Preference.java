/*
 * Wraps one private SharedPreferences file that holds the app's settings. Setters write with
 * apply, which saves in the background. The city field is only a cache: setCity fills it while
 * saving, but a new instance leaves it null until fetchCurrentPreferences reads the stored values.
 */
package com.mivozo.prayertimes.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in SharedPreferences: the first-start flag, the language, the adhan reciter
 * and the chosen city, which fetchCurrentPreferences() loads into the city field.
 */
public class Preference {
    private final SharedPreferences preferences;

    public City city;

    public Preference(Context context) {
        preferences = context.getSharedPreferences("moazen", Context.MODE_PRIVATE);
    }

    public boolean isFirstStart() {
        // True until something calls setFirstStart(false).
        return preferences.getBoolean("firstStart", true);
    }

    public void setFirstStart(boolean firstStart) {
        preferences.edit().putBoolean("firstStart", firstStart).apply();
    }

    public String getLanguage() {
        // Empty when never set.
        return preferences.getString("language", "");
    }

    public void setLanguage(String language) {
        preferences.edit().putString("language", language).apply();
    }

    /** The reciter, 0 to 3, in the order that AlertActivity plays them. */
    public int getMoazenSound() {
        // 0 when never set.
        return preferences.getInt("moazenSound", 0);
    }

    public void setMoazenSound(int moazenSound) {
        preferences.edit().putInt("moazenSound", moazenSound).apply();
    }

    public void fetchCurrentPreferences() {
        // The coordinates are stored as the raw long bits of each double, since SharedPreferences
        // has no double type. The bits round-trip exactly, and the default of 0 decodes to 0.0.
        city = new City(preferences.getString("cityName", ""),
                Double.longBitsToDouble(preferences.getLong("latitude", 0)),
                Double.longBitsToDouble(preferences.getLong("longitude", 0)),
                preferences.getString("timeZone", "UTC"));
    }

    public void setCity(City city) {
        // The cache is updated at once, so a later fetchCurrentPreferences on this instance is not
        // needed to see the new city.
        this.city = city;
        preferences.edit()
                .putString("cityName", city.name)
                .putLong("latitude", Double.doubleToLongBits(city.latitude))
                .putLong("longitude", Double.doubleToLongBits(city.longitude))
                .putString("timeZone", city.timeZone)
                .apply();
    }

    /**
     * A plain mutable holder shared by the database search, the manual entry and the prayer
     * calculation.
     */
    public static class City {
        public String name;
        public double latitude;
        public double longitude;
        /** A time-zone id such as Asia/Riyadh. */
        public String timeZone;

        public City(String name, double latitude, double longitude, String timeZone) {
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.timeZone = timeZone;
        }
    }
}

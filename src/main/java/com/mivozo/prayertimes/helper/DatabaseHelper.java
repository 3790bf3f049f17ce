/*
 * Keeps the cities in a SQLite table loaded from a tab-separated asset and answers name searches
 * over it. onCreate only makes the empty table, so createDatabase must run before findCities can
 * return anything. Whoever constructs the helper owns it and must close it.
 */
package com.mivozo.prayertimes.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivozo.prayertimes.manager.Preference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The cities database. createDatabase() fills it on the first run from the asset cities.txt, one
 * city a line: name, latitude, longitude and time-zone id, separated by tabs.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept only for reaching the assets in createDatabase.
     */
    private final Context context;

    public DatabaseHelper(Context context) {
        // Version 1 with an empty onUpgrade, so raising the version would leave the table as it
        // is.
        super(context, "cities.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cities (name TEXT, latitude REAL, longitude REAL, timeZone TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createDatabase() throws IOException {
        SQLiteDatabase db = getWritableDatabase();
        // A non-empty table means an earlier load committed, so later calls return at once. The
        // load commits as one transaction, so a failed run leaves the table empty and the load is
        // tried again next time.
        if (DatabaseUtils.queryNumEntries(db, "cities") > 0) {
            return;
        }
        db.beginTransaction();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("cities.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // A line with fewer than four fields throws ArrayIndexOutOfBoundsException, and a
                // bad number throws NumberFormatException. Either one ends the transaction without
                // a commit, so no partial data is kept.
                String[] fields = line.split("\t");
                ContentValues values = new ContentValues();
                values.put("name", fields[0]);
                values.put("latitude", Double.parseDouble(fields[1]));
                values.put("longitude", Double.parseDouble(fields[2]));
                values.put("timeZone", fields[3]);
                db.insert("cities", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The cities whose name contains text, by name. */
    public List<Preference.City> findCities(String text) {
        List<Preference.City> cities = new ArrayList<>();
        // The text is passed as a bound argument between % wildcards, so "mak" matches any name
        // containing it. A % or _ typed by the user also acts as a wildcard, and the rows come
        // back sorted by name.
        try (Cursor cursor = getReadableDatabase().query("cities",
                new String[]{"name", "latitude", "longitude", "timeZone"},
                "name LIKE ?", new String[]{"%" + text + "%"}, null, null, "name")) {
            while (cursor.moveToNext()) {
                cities.add(new Preference.City(cursor.getString(0), cursor.getDouble(1),
                        cursor.getDouble(2), cursor.getString(3)));
            }
        }
        return cities;
    }
}

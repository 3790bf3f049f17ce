/*
 * Saves a city that the user types in by hand and then goes to the prayers screen. Nothing is
 * looked up, so the time-zone id comes from the device. Every kind of bad input ends in the same
 * toast and leaves the stored city untouched.
 */
package com.mivozo.prayertimes.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.arabboxx.moazen.R;
import com.mivozo.prayertimes.manager.Preference;

import java.util.TimeZone;

/**
 * A city typed in by hand: its name, latitude and longitude, in the device's time zone.
 */
public class CityFinderManualFragment extends Fragment {

    public static CityFinderManualFragment newInstance() {
        return new CityFinderManualFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city_finder_manual, container, false);
        EditText nameEditText = view.findViewById(R.id.nameEditText);
        EditText latitudeEditText = view.findViewById(R.id.latitudeEditText);
        EditText longitudeEditText = view.findViewById(R.id.longitudeEditText);

        view.findViewById(R.id.saveButton).setOnClickListener(v -> {
            String name = nameEditText.getText().toString().trim();
            try {
                // Blank or non-numeric text makes parseDouble throw NumberFormatException, which
                // the catch below reports.
                double latitude = Double.parseDouble(latitudeEditText.getText().toString());
                double longitude = Double.parseDouble(longitudeEditText.getText().toString());
                // A missing name or an out-of-range value goes down the same catch path as
                // unparsable text, so one toast covers every rejection. For example, latitude 91
                // or longitude -181 fails, while exactly 90 or -180 passes.
                if (name.isEmpty() || Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
                    throw new NumberFormatException();
                }
                // Nothing is stored until every check has passed.
                new Preference(getContext()).setCity(new Preference.City(name, latitude, longitude,
                        TimeZone.getDefault().getID()));
                ((MainActivity) getActivity()).gotoPrayersFragment();
            } catch (NumberFormatException e) {
                Toast.makeText(getContext(), R.string.invalid_city, Toast.LENGTH_LONG).show();
            }
        });
        return view;
    }
}

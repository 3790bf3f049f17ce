/*
 * Lets the user pick a city from the bundled list. Each edit of the search field queries the
 * database again and rebuilds the list, and a tap saves the matching city and switches to the
 * prayers screen. The cities field holds the last query's results in the same order as the list
 * rows, which is what lets a row position index into it. The database helper is created with the
 * view and closed when the view is destroyed, so queries only run while the view exists.
 */
package com.mivozo.prayertimes.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.arabboxx.moazen.R;
import com.mivozo.prayertimes.helper.DatabaseHelper;
import com.mivozo.prayertimes.manager.Preference;

import java.util.List;

/**
 * Filters the cities of the database as the user types. Picking one saves it as the city and
 * opens the prayers screen.
 */
public class CityFinderFragment extends Fragment {
    private DatabaseHelper databaseHelper;
    /**
     * Replaced on every search. Row positions index into it, so it must be set by the same call
     * that sets the adapter, or a tap would pick the wrong city.
     */
    private List<Preference.City> cities;

    public static CityFinderFragment newInstance() {
        return new CityFinderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city_finder, container, false);
        databaseHelper = new DatabaseHelper(getContext());
        EditText cityEditText = view.findViewById(R.id.cityEditText);
        ListView cityList = view.findViewById(R.id.cityList);

        cityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCities(cityList, s.toString());
            }
        });
        // Empty text becomes the LIKE pattern %%, which matches every name, so the list starts
        // with all cities.
        showCities(cityList, "");

        cityList.setOnItemClickListener((parent, v, position, id) -> {
            // Requires the host to be MainActivity; any other host would throw ClassCastException
            // here and at the manual button.
            new Preference(getContext()).setCity(cities.get(position));
            ((MainActivity) getActivity()).gotoPrayersFragment();
        });
        view.findViewById(R.id.manualButton).setOnClickListener(
                v -> ((MainActivity) getActivity()).gotoCityFinderManualFragment());
        return view;
    }

    private void showCities(ListView cityList, String text) {
        cities = databaseHelper.findCities(text);
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).name;
        }
        cityList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onDestroyView() {
        // Closing here matches creating the helper in onCreateView, so a recreated view gets a
        // fresh helper.
        databaseHelper.close();
        super.onDestroyView();
    }
}

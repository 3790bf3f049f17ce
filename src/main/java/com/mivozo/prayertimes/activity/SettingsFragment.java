/*
 * Lists the reciter names from a string array as single-choice rows and stores the tapped row's
 * position as the reciter setting. Because of this, the array's order must stay the same as the
 * order in which the stored index picks sounds.
 */
package com.mivozo.prayertimes.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.arabboxx.moazen.R;
import com.mivozo.prayertimes.manager.Preference;

/**
 * The adhan reciters, in the order that AlertActivity plays them; the current one is checked.
 */
public class SettingsFragment extends Fragment {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is itself the ListView, so this cast holds only as long as
        // fragment_settings keeps that shape.
        ListView recitersList = (ListView) inflater.inflate(R.layout.fragment_settings, container, false);
        Preference preference = new Preference(getContext());
        recitersList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.reciters)));
        // The saved index, 0 by default, marks the current row. Each tap writes the setting at
        // once; there is no save step.
        recitersList.setItemChecked(preference.getMoazenSound(), true);
        recitersList.setOnItemClickListener((parent, v, position, id) -> preference.setMoazenSound(position));
        return recitersList;
    }
}

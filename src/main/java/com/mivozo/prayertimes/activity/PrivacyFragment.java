/*
 * Shows the fixed privacy text from its layout. It holds no state and reads no settings, so
 * newInstance just builds an empty fragment.
 */
package com.mivozo.prayertimes.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.arabboxx.moazen.R;

/** The privacy text. */
public class PrivacyFragment extends Fragment {

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy, container, false);
    }
}

/*
 * Dialog that shows a promo code, copies it to the clipboard and opens a shopping web page in a
 * browser. The code is passed to the constructor and stored in the arguments bundle. onViewCreated
 * reads it back from there, so it survives re-creation through the no-argument constructor.
 * onCreateDialog removes the title bar and stretches the dialog to full width.
 */
package com.mivozo.prayertimes.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.arabboxx.moazen.R;

public class NoonDialog extends DialogFragment {
    String selectedCode;

    /**
     * Used by the framework when it re-creates the fragment. The code then comes only from the
     * saved arguments.
     */
    public NoonDialog() {
    }

    public NoonDialog(String selectedCode) {
        this.selectedCode = selectedCode;
        Bundle arguments = new Bundle();
        arguments.putString("selectedCode", selectedCode);
        setArguments(arguments);
    }

    private TextView codeTextView;
    private Button copyCodeButton;
    private Button gotoNoonButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        return inflater.inflate(R.layout.noon_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read back from the arguments, which also outlive a recreate.
        selectedCode = getArguments().getString("selectedCode");
        codeTextView = view.findViewById(R.id.codeTextView);
        copyCodeButton = view.findViewById(R.id.copyButton);
        gotoNoonButton = view.findViewById(R.id.gotonoonButton);
        // Puts the code on the clipboard as a plain-text clip, replacing what was there, then
        // shows a toast.
        copyCodeButton.setOnClickListener(v -> {

            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", selectedCode);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), "code copied", Toast.LENGTH_LONG).show();

        });

        gotoNoonButton.setOnClickListener(v -> {

            // Any app that handles ACTION_VIEW for a web address can take this. If none is
            // installed, startActivity throws.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.noon.com"));
            startActivity(i);


        });

        codeTextView.setText(selectedCode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested before the dialog's content is set. setLayout makes the window fill the width
        // and wrap its height.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

}

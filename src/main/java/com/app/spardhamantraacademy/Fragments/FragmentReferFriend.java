/*
 * Builds the refer-a-friend screen. onCreateView inflates the layout, opens the preferences and
 * sets this fragment as the share button's listener. onClick then sends a plain-text share intent
 * through a chooser titled with the refer-a-friend string, with the app name as subject and the
 * stored store link as text. A click within one second of the last accepted one is dropped, so a
 * double tap opens only one chooser.
 */
package com.app.spardhamantraacademy.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;

/**
 * Lets the user share the app's store link, the one the version check stored, through a share
 * intent.
 */
public class FragmentReferFriend extends Fragment implements View.OnClickListener {

    SharedPreferencesUtility prefs;
    Button shareButton;
    /**
     * Time of the last accepted click, on the elapsedRealtime clock. Starting at 0 lets the first
     * click through once the device has been up for more than a second.
     */
    public long bLastClickTime = 0;

    public FragmentReferFriend() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refer_friend, container, false);
        // Must be set here, before any click, because onClick reads the link through it.
        prefs = new SharedPreferencesUtility(getContext());
        shareButton = view.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // For example, if the last click was accepted at 5000 ms, a tap at 5600 ms gives 600,
        // which is under 1000, and is ignored. A tap at 6200 ms passes and becomes the new mark.
        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
            return;
        }
        bLastClickTime = SystemClock.elapsedRealtime();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // If no link has been stored, the empty default makes the shared text empty.
        shareIntent.putExtra(Intent.EXTRA_TEXT, prefs.getString("key_playstore_url", ""));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.navigation_refer_a_friend)));
    }
}

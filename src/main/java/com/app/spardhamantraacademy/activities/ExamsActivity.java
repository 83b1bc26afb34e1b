/*
 * The Exams screen: hosts FragmentExam, which loads the exams page, in R.id.fragment1.
 */
package com.app.spardhamantraacademy.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.app.spardhamantraacademy.Fragments.FragmentExam;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.utilities.ScreenSecurity;

/**
 * Extends ScreenSecurity, whose onCreate runs first through the super call below.
 */
public class ExamsActivity extends ScreenSecurity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miscellaneous);
        // The action bar is used without a null check, so the theme must supply one or this line
        // throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs on every onCreate, including recreation, and replace swaps out whatever fragment
        // R.id.fragment1 holds for a new FragmentExam.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment1, new FragmentExam()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, so it returns to whichever screen started this one. Returning
        // true marks the item as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

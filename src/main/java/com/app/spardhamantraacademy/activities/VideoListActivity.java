/*
 * Hosts FragmentVideoList for the course or subject whose name comes in the "key_subject_name"
 * extra: the name is the action-bar title and is copied into the fragment's arguments. The
 * fragment replaces the contents of R.id.fragment1.
 */
package com.app.spardhamantraacademy.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.app.spardhamantraacademy.Fragments.FragmentVideoList;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.utilities.ScreenSecurity;

public class VideoListActivity extends ScreenSecurity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miscellaneous);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String subjectName = getIntent().getStringExtra("key_subject_name");
        getSupportActionBar().setTitle(subjectName);
        Bundle bundle = new Bundle();
        bundle.putString("key_subject_name", subjectName);
        FragmentVideoList videoListFragment = new FragmentVideoList();
        videoListFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment1, videoListFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

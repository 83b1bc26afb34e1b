/*
 * Hosts FragmentMiscellaneous for one of several content sections. The section comes from the
 * "CalledFrom" intent extra: four known values pick an action-bar title, and any other value keeps
 * the app name. That value and the course_id, Paymenttype and global_content extras are copied
 * into the fragment's arguments, so the fragment reads the same keys. The fragment then replaces
 * the contents of R.id.fragment1.
 */
package com.app.spardhamantraacademy.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.app.spardhamantraacademy.Fragments.FragmentMiscellaneous;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.utilities.ScreenSecurity;

public class ActivityMiscellaneous extends ScreenSecurity {
    FragmentManager fragmentManager;
    FragmentMiscellaneous miscellaneousFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miscellaneous);
        miscellaneousFragment = new FragmentMiscellaneous();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String screenTitle = getString(R.string.app_name);
        String loadFor = getIntent().getExtras().getString("CalledFrom");
        // Values not listed here fall through with the app name already set above as the title.
        switch (loadFor) {
            case "current_affairs":
                screenTitle = getString(R.string.navigation_current_affairs);
                break;

            case "downloads":
                screenTitle = getString(R.string.navigation_downloads);
                break;

            case "interviews":
                screenTitle = getString(R.string.navigation_my_interviews);
                break;

            case "latest_news":
                screenTitle = getString(R.string.navigation_my_latest_news);
                break;
        }

        getSupportActionBar().setTitle(screenTitle);
        Bundle bundle = new Bundle();
        // The same key name is used again, so the fragment sees exactly the section chosen here.
        bundle.putString("CalledFrom", loadFor);
        bundle.putString("course_id", getIntent().getExtras().getString("course_id"));
        bundle.putString("Paymenttype", getIntent().getExtras().getString("Paymenttype"));
        bundle.putString("global_content", getIntent().getExtras().getString("global_content"));
        miscellaneousFragment.setArguments(bundle);
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fragment1, miscellaneousFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The home arrow is treated like the system back action.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

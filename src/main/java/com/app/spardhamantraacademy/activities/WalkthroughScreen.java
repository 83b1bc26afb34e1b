/*
 * Shows a first-run walkthrough of three images once, then hands over to SplashScreen. onResume
 * reads a stored coach-mark flag: while it is empty the pager and its circle indicator are set up,
 * otherwise the activity moves straight on. Scrolling onto the last page stores the flag and moves
 * on, so later launches skip the walkthrough. The inner adapter builds one page per drawable in
 * mResources.
 */
package com.app.spardhamantraacademy.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.utilities.ScreenSecurity;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.viewpagerindicator.CirclePageIndicator;

public class WalkthroughScreen extends ScreenSecurity {
    public long bLastClickTime = 0;
    AutoScrollViewPager pager;
    SharedPreferencesUtility prefs;
    String coachMarkValue;
    /**
     * Page order; the last index here must match the position checked in onPageScrolled.
     */
    int[] mResources = {
            R.drawable.walkthrough1,
            R.drawable.walkthrough2,
            R.drawable.walkthrough3
    };

    private void init() {
        pager = findViewById(R.id.pager);
        walkthroughImage();
    }

    private void walkthroughImage() {
        CustomPagerAdapter mCustomPagerAdapter = new CustomPagerAdapter(this);
        pager.setAdapter(mCustomPagerAdapter);
        CirclePageIndicator titleIndicator = findViewById(R.id.indicator);
        titleIndicator.setCentered(true);
        titleIndicator.setViewPager(pager);

        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Reaching the last page marks the walkthrough as seen
                if (position == 2) {
                    // Any non-empty value makes onResume skip the walkthrough: "false".isEmpty()
                    // is false, so the next launch goes directly to SplashScreen.
                    prefs.setString("key_view_all_coach_mark", "false");
                    startActivity(new Intent(WalkthroughScreen.this, SplashScreen.class));
                    finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the splash layout, which must hold the pager and indicator views that init looks
        // up.
        setContentView(R.layout.activity_splash_screen);
    }

    @Override
    public void onResume() {
        super.onResume();
        // prefs is created here, before init attaches the listener that writes to it, so the
        // listener never sees it null.
        prefs = new SharedPreferencesUtility(this);
        coachMarkValue = prefs.getString("key_view_all_coach_mark", "");
        if (coachMarkValue.isEmpty()) {
            init();
        } else {
            startActivity(new Intent(this, SplashScreen.class));
            finish();
        }
    }

    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One page per drawable: three here, at positions 0 to 2.
            return mResources.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the roots inflated from pager_item, so that root must be a LinearLayout or
            // this cast and the one in destroyItem fail.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // attachToRoot is false, so the page is attached only by the explicit addView below,
            // as instantiateItem requires.
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
            ImageView imageView = itemView.findViewById(R.id.imageView);
            imageView.setImageResource(mResources[position]);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }
}

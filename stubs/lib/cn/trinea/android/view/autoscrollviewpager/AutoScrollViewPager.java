/* Stand-in for AutoScrollViewPager (not served): a ViewPager that moves one page every interval, in its direction, while started. */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Once started, pages one step per interval, wrapping at the ends; unlike the library, it has no
 * stopAutoScroll and never pauses on touch.
 */
public class AutoScrollViewPager extends ViewPager {
    public static final int RIGHT = 1;

    private long interval = 1500;
    private int direction = RIGHT;
    private boolean started;
    private final Runnable scroll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (!started) {
                return;
            }
            if (adapter != null && adapter.getCount() > 1) {
                int count = adapter.getCount();
                int next = getCurrentItem() + (direction == RIGHT ? 1 : -1);
                setCurrentItem((next + count) % count, true);
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void startAutoScroll() {
        started = true;
        removeCallbacks(scroll);
        postDelayed(scroll, interval);
    }
}

package com.app.spardhamantraacademy;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.app.spardhamantraacademy.activities.LoginScreen;
import com.app.spardhamantraacademy.activities.NavigationDrawerActivity;
import com.app.spardhamantraacademy.activities.SplashScreen;
import com.app.spardhamantraacademy.activities.WalkthroughScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void freshInstallWalksThroughToLoginAndLaterLaunchSkipsWalkthrough() {
        WalkthroughScreen walkthrough = Robolectric.buildActivity(WalkthroughScreen.class).setup().get();
        ((ViewPager) walkthrough.findViewById(R.id.pager)).setCurrentItem(2, false);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent splashIntent = shadowOf(walkthrough).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splashIntent.getComponent().getClassName());
        assertTrue(walkthrough.isFinishing());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, splashIntent).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent mainIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(NavigationDrawerActivity.class.getName(), mainIntent.getComponent().getClassName());

        NavigationDrawerActivity main = Robolectric.buildActivity(NavigationDrawerActivity.class, mainIntent).setup().get();
        assertEquals(LoginScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        WalkthroughScreen laterLaunch = Robolectric.buildActivity(WalkthroughScreen.class).setup().get();
        assertEquals(SplashScreen.class.getName(), shadowOf(laterLaunch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(laterLaunch.isFinishing());
    }
}

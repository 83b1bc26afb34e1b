/*
 * Follows a first launch from the walkthrough through the splash screen and main screen to login,
 * then checks that a later launch skips the walkthrough. Paging straight to the last walkthrough
 * page (index 2) makes it start the splash screen and finish. With no stored user, the main screen
 * started by the splash goes on to login. A second walkthrough built in the same test starts the
 * splash at once, so the first pass changes what later launches do.
 */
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
public class LaunchTest extends PhoneTest {


    @Test
    public void freshInstallWalksThroughToLoginAndLaterLaunchSkipsWalkthrough() {
        WalkthroughScreen walkthrough = Robolectric.buildActivity(WalkthroughScreen.class).setup().get();
        ((ViewPager) walkthrough.findViewById(R.id.pager)).setCurrentItem(2, false);
        // The move to the splash screen is not immediate; advancing the main looper by 100 ms lets
        // it run before the check.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent splashIntent = shadowOf(walkthrough).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splashIntent.getComponent().getClassName());
        assertTrue(walkthrough.isFinishing());

        SplashScreen splash = TestSupport.start(SplashScreen.class, splashIntent);
        NavigationDrawerActivity main = TestSupport.start(NavigationDrawerActivity.class, TestSupport.nextStarted(splash));
        // Nobody has logged in on this phone, so the main screen hands off to login.
        assertEquals(LoginScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        WalkthroughScreen laterLaunch = Robolectric.buildActivity(WalkthroughScreen.class).setup().get();
        // This time no paging happens, yet the splash screen is started straight from the
        // walkthrough's own setup.
        assertEquals(SplashScreen.class.getName(), shadowOf(laterLaunch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(laterLaunch.isFinishing());
    }
}

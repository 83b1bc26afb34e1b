package com.app.spardhamantraacademy;

import android.app.Application;

import org.junit.After;
import org.junit.Before;

import java.time.Duration;

import standin.PortalServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * A test on a fresh phone (TestSupport.phone) that, at its end, lets the replies still on their way
 * arrive, so that none lands in the next test.
 */
public abstract class PhoneTest {
    protected Application application;

    @Before
    public void startPhone() throws Exception {
        application = TestSupport.phone();
    }

    @After
    public void settle() throws InterruptedException {
        for (int quiet = 0; quiet < 3; quiet = PortalServer.busy() ? 0 : quiet + 1) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}

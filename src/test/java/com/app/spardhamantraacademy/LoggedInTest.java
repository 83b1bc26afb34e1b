package com.app.spardhamantraacademy;

import com.app.spardhamantraacademy.activities.NavigationDrawerActivity;

import org.junit.Before;

import standin.PortalApi;
import standin.PortalServer;

/** A test whose user has logged in on the phone and sees the main screen. */
public abstract class LoggedInTest extends PhoneTest {
    protected PortalApi.User user;
    protected NavigationDrawerActivity main;

    @Before
    public void logIn() {
        user = PortalServer.api.users.get(TestSupport.account("Ravi", "Kumar", "9876543210"));
        main = TestSupport.mainScreen("9876543210");
    }
}

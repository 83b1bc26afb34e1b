/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): nobody signs in, so no callback runs. */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private LoginResult() {
    }

    public AccessToken getAccessToken() {
        return null;
    }
}

/* Stand-in for Google sign-in (a sign-in service, not rebuilt): reports no signed-in account. */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private GoogleSignInAccount() {
    }

    public String getDisplayName() {
        return null;
    }

    public String getEmail() {
        return null;
    }
}

/* Stand-in for Google sign-in (a sign-in service, not rebuilt): reports no signed-in account. */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {
    public boolean isSuccess() {
        return false;
    }

    public GoogleSignInAccount getSignInAccount() {
        return null;
    }
}

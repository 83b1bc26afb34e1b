/* Stand-in for Google sign-in (a sign-in service, not rebuilt): reports no signed-in account. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult();
    }

    public void signOut(GoogleApiClient client) {
    }
}

/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): nobody signs in, so no callback runs. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}

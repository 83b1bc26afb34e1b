/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): nobody signs in, so no callback runs. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

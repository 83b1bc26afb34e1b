/*
 * Hands an implementer two WebView ValueCallback objects, one taking a single Uri and one taking a
 * Uri array.
 */
package com.app.spardhamantraacademy.networking;

import android.net.Uri;
import android.webkit.ValueCallback;

public interface SendData {
    void sendAnotherVariable(ValueCallback<Uri> anotherVariable);

    void sendVariable(ValueCallback<Uri[]> variable);
}

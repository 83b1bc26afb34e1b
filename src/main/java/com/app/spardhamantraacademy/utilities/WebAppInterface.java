/*
 * Lets page JavaScript open the test screen by passing three strings, which are forwarded
 * unchanged as intent extras to TestActivity, while one shared timestamp drops calls that come too
 * close together.
 */
package com.app.spardhamantraacademy.utilities;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.webkit.JavascriptInterface;

import com.app.spardhamantraacademy.activities.TestActivity;

public class WebAppInterface { // exposed to page javascript to open the test screen
    Context context;
    public long bLastClickTime = 0;

    public WebAppInterface(Context c) {
        context = c;
    }

    @JavascriptInterface
    public void openActivity(String testData, String testName, String testInstruction) {

        // ignore repeated calls within one second
        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000){
            return;
        }
        // Stamped only when a call goes through, so calls at 0, 600 and 1200 ms open the screen at
        // 0 and 1200 ms.
        bLastClickTime = SystemClock.elapsedRealtime();

        Intent intent = new Intent(context, TestActivity.class);
        intent.putExtra("key_test_data", testData);
        intent.putExtra("key_test_name", testName);
        intent.putExtra("key_test_instruction", testInstruction);

        context.startActivity(intent);
    }
}

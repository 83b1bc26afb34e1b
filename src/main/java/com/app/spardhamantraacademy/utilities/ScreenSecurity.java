/*
 * Abstract AppCompatActivity base whose onCreate only calls through to the superclass, leaving
 * subclasses with standard activity creation.
 */
package com.app.spardhamantraacademy.utilities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public abstract class ScreenSecurity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

/*
 * Shows the about layout and, once the base activity is set up, titles the compat action bar with
 * the about header string.
 */
package com.brimelin.holotimer.activity;

import android.os.Bundle;

import com.brimelin.holotimer.R;

/**
 * The about screen of the legacy settings list.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getActivityHelper().setupActionBar(getString(R.string.preference_header_about), false);
    }
}

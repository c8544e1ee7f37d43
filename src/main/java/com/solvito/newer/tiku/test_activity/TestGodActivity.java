/*
 * Shows the exam-god reminder screen by inflating the test_god layout; it reads no intent extras
 * and keeps no state.
 */
package com.solvito.newer.tiku.test_activity;

import android.app.Activity;
import android.os.Bundle;

import com.solvito.wantiku.R;

/**
 * The screen the exam-god reminder opens.
 */
public class TestGodActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_god);
    }
}

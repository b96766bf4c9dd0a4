/*
 * Opens a screen that only shows the activity_report layout and adds no behaviour of its own.
 */
package com.talvoro.nxlearn.player.control;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talvoro.nxlearn.R;

public class ReportActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
    }
}

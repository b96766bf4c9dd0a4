/*
 * onCreate inflates activity_version, then initViews looks up the version text and the back area.
 * initData then uses those views, so it must run after initViews. Otherwise the views would still
 * be null.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvoro.nxlearn.R;

import com.talvoro.nxlearn.login.NxSplashActivity;
import unnamed.ClickUtils;

/**
 * Shows the version name from NxSplashActivity. Tapping the back area closes the screen.
 */
public class VersionActivity extends AppCompatActivity {

    private TextView versionView;
    private RelativeLayout backLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);

        initViews();
        initData();
    }

    private void initViews() {
        versionView = findViewById(R.id.version);
        backLayout = findViewById(R.id.back_layout);
    }

    private void initData() {
        // Set once at creation; the text is not refreshed while the screen stays open.
        versionView.setText(NxSplashActivity.getVersionName(this));

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isValidClick()) {
                    finish();
                }
            }
        });
    }
}

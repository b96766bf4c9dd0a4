/*
 * Shows a member level passed in the "level" extra as "LV" plus the number. It loads the badge
 * drawable that LevelUtils returns for that level into the image with Glide. The back button
 * closes the screen.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvoro.nxlearn.R;

import com.bumptech.glide.Glide;
import unnamed.LevelUtils;
import unnamed.ClickUtils;

public class MemberLevelActivity extends AppCompatActivity {
    private ImageView markImage;
    private TextView levelText;
    private ImageView backImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_level);
        bindViews();
        setupViews();
    }

    private void bindViews() {
        markImage = (ImageView) findViewById(R.id.member_level_mark);
        levelText = (TextView) findViewById(R.id.member_level);
        backImage = (ImageView) findViewById(R.id.back);
    }

    private void setupViews() {
        Intent intent = getIntent();
        // When the extra is missing the level is 0, so the screen shows "LV0".
        int level = intent.getIntExtra("level", 0);
        levelText.setText("LV" + level);
        int id = LevelUtils.getLevelMarkRes(level);
        // The value loaded is a drawable resource id, so Glide loads a local resource, not a URL.
        Glide.with(MemberLevelActivity.this)
                .load(id)
                .into(markImage);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isValidClick()) {
                    finish();
                }
            }
        });
    }
}

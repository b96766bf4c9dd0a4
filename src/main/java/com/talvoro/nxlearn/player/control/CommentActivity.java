/*
 * Screen with two comment pages, text and video, in a ViewPager; the tab labels above them switch
 * pages without animation. A page-change listener moves the highlight between tabs and pauses or
 * resumes the video fragment's player. The "style" extra decides which tick, 101, 102 or 103, is
 * sent through TickDispatcher when the screen is closed by the back layout or the back key; the
 * video player is then released before finish. setTextCount and setVideoCount rewrite the tab
 * labels with a count.
 */
package com.talvoro.nxlearn.player.control;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.login.control.AppFragmentPageAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.TickDispatcher;

public class CommentActivity extends FragmentActivity implements View.OnClickListener {
    private FrameLayout fragmentContainer;
    private LinearLayout backLayout;
    private TextView textCommentTab;
    private TextView videoCommentTab;
    private ViewPager viewPager;
    /**
     * Order sets the page index: text is 0 and video is 1. onPageSelected and the tab click
     * handlers rely on these indexes.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TextCommentFragment textFragment;
    private VideoCommentFragment videoFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Tracks which tab is highlighted, so resumePlayer and pausePlayer run once per real switch
     * and not on every page select.
     */
    private boolean textSelected = true;
    /**
     * Reads 0 when the intent carries no "style" extra.
     */
    private int style;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initViews();
        initData();
    }

    private void initViews(){
        fragmentContainer = (FrameLayout)findViewById(R.id.fragment_container);
        backLayout = (LinearLayout)findViewById(R.id.back_layout);
        textCommentTab = (TextView)findViewById(R.id.text_comment);
        videoCommentTab = (TextView)findViewById(R.id.video_comment);
        viewPager = (ViewPager)findViewById(R.id.frigment_viewpager);
        backLayout.setOnClickListener(this);
        textCommentTab.setOnClickListener(this);
        videoCommentTab.setOnClickListener(this);
    }

    private void initData(){
        Intent intent = getIntent();
        style = intent.getIntExtra("style",0);
        fragmentManager = getSupportFragmentManager();
        transaction = getSupportFragmentManager().beginTransaction();
        textFragment = new TextCommentFragment();
        videoFragment = new VideoCommentFragment();
        fragments.add(textFragment);
        fragments.add(videoFragment);
        viewPager.setAdapter(new AppFragmentPageAdapter(fragmentManager,fragments));
        // A limit of 4 with only two pages keeps both fragments alive, so the video fragment still
        // exists when pausePlayer or resumePlayer is called from the text page.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Starting with textSelected true, selecting page 1 highlights the video tab,
                // resumes the player and clears the flag. Selecting page 0 afterwards pauses it
                // and sets the flag again.
                if(position == 0 && textSelected!=true){
                    textCommentTab.setBackgroundResource(R.drawable.green_circle_5dp);
                    videoCommentTab.setBackground(null);
                    videoFragment.pausePlayer();
                    textSelected = true;
                }
                if(position == 1 && textSelected == true){
                    videoCommentTab.setBackgroundResource(R.drawable.green_circle_5dp);
                    textCommentTab.setBackground(null);
                    videoFragment.resumePlayer();
                    textSelected = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                // Each style sends its own tick, then releases the video player before finish.
                if(style == 1){
                    TickDispatcher.getInstance().notifyTick(101);
                    videoFragment.releasePlayer();
                    finish();
                }else if(style == 2){
                    TickDispatcher.getInstance().notifyTick(102);
                    videoFragment.releasePlayer();
                    finish();
                }else if(style == 3){
                    TickDispatcher.getInstance().notifyTick(103);
                    videoFragment.releasePlayer();
                    finish();
                }
                break;
            case R.id.text_comment:
                // With smoothScroll false the page jumps directly; a change of page still reaches
                // onPageSelected, which updates the highlight.
                viewPager.setCurrentItem(0,false);
                break;
            case R.id.video_comment:
                viewPager.setCurrentItem(1,false);
                break;
        }
    }

    /**
     * 设置文字评论总数
     */
    public void setTextCount(int count){
        // A count of 12 gives the label "文字(12)".
        textCommentTab.setText("文字("+count+")");
    }

    /**
     * 设置视频评论总数
     */
    public void setVideoCount(int count){
        videoCommentTab.setText("视频("+count+")");
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back-layout branches. super.onBackPressed is not called, so the screen
        // closes only through finish in the branch matching style.
        if(style == 1){
            TickDispatcher.getInstance().notifyTick(101);
            videoFragment.releasePlayer();
            finish();
        }else if(style == 2){
            TickDispatcher.getInstance().notifyTick(102);
            videoFragment.releasePlayer();
            finish();
        }else if(style == 3){
            TickDispatcher.getInstance().notifyTick(103);
            videoFragment.releasePlayer();
            finish();
        }
    }
}

/*
 * Lists the device's local videos and opens the recorder screen for the one picked. onCreate wires
 * the views, reads the style extra and starts a background task that asks LocalVideoLoader for the
 * videos. The result is shown through LocalVideoAdapter on the main thread. A pick between 30 and
 * 120 whole seconds starts NxVideoActiviti with the path; any other length only shows a toast.
 * With style 2, leaving by the back button or back key also sends tick 102 through TickDispatcher.
 */
package com.talvoro.nxlearn.recorder.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvoro.nxlearn.R;

import java.util.List;

import unnamed.AppSession;
import unnamed.LocalVideoInfo;
import unnamed.LocalVideoLoader;
import unnamed.TickDispatcher;
import unnamed.ToastUtils;

/**
 * 描述：扫描获取本地视频
 *
 */
public class LocalVideoActivity extends Activity implements View.OnClickListener{

    //返回布局
    private RelativeLayout backLayout;
    //标题名字
    private TextView titleText;
    //本地视频列表
    private RecyclerView videoRecycler;
    //加载任务
    private LoadLocalVideosTask loadTask;
    //进入方式
    private int style = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video);

        //初始化布局
        initViews();
        //初始化数据
        initData();
    }

    private void initViews() {
        videoRecycler = findViewById(R.id.local_video_recycler);
        backLayout = findViewById(R.id.back_layout);
        titleText = findViewById(R.id.title_name);
        backLayout.setOnClickListener(this);
    }

    private void initData() {
        titleText.setText(getResources().getString(R.string.local_video));
        LinearLayoutManager layoutManager = new LinearLayoutManager(LocalVideoActivity.this);
        videoRecycler.setLayoutManager(layoutManager);
        // A missing extra gives 0; only the value 2 changes how the screen is left.
        style = getIntent().getIntExtra("style",0);
        loadLocalVideos();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                // finish does not end this method, so tick 102 is still sent after the finish
                // request.
                if (style == 2){
                    //返回到录制主页
                    finish();
                    TickDispatcher.getInstance().notifyTick(102);
                } else {
                    finish();
                }
                break;
        }
    }



    //加载本地视频
    private void loadLocalVideos(){
        // A non-null loadTask means a load is pending, so repeated calls start no second query
        // until showVideos clears it.
        if (loadTask != null) {
            return;
        }

        loadTask = new LoadLocalVideosTask();
        loadTask.execute();
    }

    public class LoadLocalVideosTask extends AsyncTask<Void, Void, List<LocalVideoInfo>> {

        @Override
        protected List<LocalVideoInfo> doInBackground(Void... voids) {
            // Runs off the main thread; queryVideos turns an empty result into null.
            return queryVideos();
        }

        @Override
        protected void onPostExecute(List<LocalVideoInfo> videos) {
            // onPostExecute runs on the main thread, where the adapter can be attached to the
            // RecyclerView.
            showVideos(videos);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }


        /**
         * 加载视频列表
         */
        protected List<LocalVideoInfo> queryVideos(Void... none) {
            // 加载本地视频列表
            List<LocalVideoInfo> videos = LocalVideoLoader.getInstance(LocalVideoActivity.this).loadLocalVideos();
            if (videos == null || videos.size() <= 0) {
                // Empty and null both become null, so showVideos has a single failure case.
                videos = null;
            }
            return videos;
        }

        protected void showVideos(final List<LocalVideoInfo> videos) {
            // Clearing the reference lets loadLocalVideos start a new load later.
            loadTask = null;
            if (videos != null){
                LocalVideoAdapter adapter = new LocalVideoAdapter(LocalVideoActivity.this,videos);
                videoRecycler.setAdapter(adapter);
                adapter.setOnItemClickListener(new LocalVideoAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Milliseconds are truncated to whole seconds: 29,999 ms gives 29 and is
                        // rejected, and 120,999 ms gives 120 and is accepted.
                        long duration = videos.get(position).getDuration() / 1000;
                        if (duration >= 30 && duration <= 120){
                            Intent intent = new Intent(LocalVideoActivity.this,NxVideoActiviti.class);
                            // recorder_status 1 is sent together with the chosen file's path.
                            intent.putExtra("recorder_status",1);
                            intent.putExtra("video_path",videos.get(position).getPath());
                            // Style 2 is only passed on while the session reports a video
                            // playing.
                            if (AppSession.getInstance().isVideoPlaying()){
                                intent.putExtra("style",2);
                            }
                            startActivity(intent);

                        }else {
                            ToastUtils.showToast(LocalVideoActivity.this,"上传视频必须大于30秒并小于120秒，请重新选择",Toast.LENGTH_SHORT);

                        }
                    }
                });
            } else {
                // A null result, which includes an empty scan, shows this toast and sets no
                // adapter.
                Toast.makeText(LocalVideoActivity.this,"获取本地视频失败，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back-layout click, so the back key and the on-screen back behave the same.
        if (style == 2){
            //返回到录制主页
            finish();
            TickDispatcher.getInstance().notifyTick(102);
        }  else {
            finish();
        }
    }
}

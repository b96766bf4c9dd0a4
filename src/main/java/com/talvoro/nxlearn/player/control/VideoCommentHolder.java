/*
 * Manages one row of comment videos and the TextureView that a shared CommentPlayerController
 * renders into. initVideoView removes any previous TextureView and inserts a new one as the row's
 * first child. Once its surface is ready, it hands this holder and the surface to the controller.
 * resetView removes the TextureView and shows the cover picture again. Tapping the TextureView
 * pauses playback and shows the pause button, and tapping that button resumes and hides it; the
 * getters expose the other row views for binding.
 */
package com.talvoro.nxlearn.player.control;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.OneVideoCommentDataBean;
import com.talvoro.nxlearn.utility.ShapeImageView;

import java.util.List;

import unnamed.CommentPlayerController;

public class VideoCommentHolder extends RecyclerView.ViewHolder {
    /**
     * Set by setPosition; also used as the TextureView's view id and compared with the
     * controller's current index.
     */
    private int position;
    private CommentPlayerController playerController;
    private Context context;
    //评论视频集合
    private List<OneVideoCommentDataBean.CommentVideosDTOListBean> videoList;

    private ImageView pictureView; // 黑色背景图
    private ImageView pauseButton; //暂停播放按钮

    private ImageView commentIcon; //视频回复图标
    private ImageView likeIcon; //视频点赞图标
    private TextView commentText; //视频回复数量
    private TextView likeText; //视频点赞数量

    private ShapeImageView authorImage; //作者图片
    private TextView authorName; //作者名称
    private TextView videoTitle; //视频题目
    private ImageView correlationImage; //转发图标
    private RelativeLayout authorInfoLayout; //作者信息布局
    private ImageView followImage; //关注图标

    private RelativeLayout hotwordLayout; //进入播放视频文学布局

    public VideoCommentHolder(View itemView,CommentPlayerController playerController,Context context,List<OneVideoCommentDataBean.CommentVideosDTOListBean> videoList) {
        super(itemView);
        this.playerController = playerController;
        this.context = context;
        this.videoList = videoList;
        // 初始化控件
        pictureView = itemView.findViewById(R.id.picView);
        pauseButton = itemView.findViewById(R.id.pause);
        commentIcon = itemView.findViewById(R.id.iv_comment);
        likeIcon = itemView.findViewById(R.id.iv_like);
        commentText = itemView.findViewById(R.id.tv_comment);
        likeText = itemView.findViewById(R.id.tv_like);

        authorImage = itemView.findViewById(R.id.author_image);
        authorName = itemView.findViewById(R.id.auhor_name);
        videoTitle = itemView.findViewById(R.id.video_title);
        correlationImage = itemView.findViewById(R.id.correlation_image);
        authorInfoLayout = itemView.findViewById(R.id.author_info_layout);
        followImage = itemView.findViewById(R.id.follow_image);
        hotwordLayout = itemView.findViewById(R.id.change_hotword_layout);
        // 设置点击事件
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume happens only when the controller reports it is not started; hiding the
                // button afterwards means it reappears only on the next pause from a TextureView
                // tap.
                if (!playerController.isStarted()){
                    playerController.resume();
                    pauseButton.setVisibility(View.GONE);
                }
            }
        });

    }

    //评论界面的进入播放视频文学布局
    public RelativeLayout getHotwordLayout() {
        return hotwordLayout;
    }

    public ImageView getFollowImage() {
        return followImage;
    }

    public RelativeLayout getAuthorInfoLayout() {
        return authorInfoLayout;
    }

    //视频界面的分享按钮
    public ImageView getCorrelationImage() {
        return correlationImage;
    }

    //视频界面的作者名字文本
    public TextView getAuthorName() {
        return authorName;
    }

    //视频界面的视频题目文本
    public TextView getVideoTitle() {
        return videoTitle;
    }

    //视频界面的作者头像图片
    public ShapeImageView getAuthorImage() {
        return authorImage;
    }

    public ImageView getCommentIcon() {
        return commentIcon;
    }

    public ImageView getLikeIcon() {
        return likeIcon;
    }

    public TextView getCommentText() {
        return commentText;
    }

    public TextView getLikeText() {
        return likeText;
    }

    // 隐藏黑色背景图
    public void hidePictureView() {
        // Hides the cover without touching the TextureView.
        pictureView.setVisibility(View.GONE);
    }

    //获取背景封面图
    public ImageView getPictureView() {
        return pictureView;
    }

    /**
     * Builds a fresh TextureView each time, in place of the old one. Playback cannot begin until
     * its surface exists, so it is started from the availability callback.
     */
    public void initVideoView(){
        //初始化暂停按钮为不显示
        pauseButton.setVisibility(View.GONE);
        // Removing first keeps at most one TextureView in the row; without it, each call would add
        // another surface.
        removeTextureView();
        final TextureView textureView = new TextureView(itemView.getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // The return value of isAvailable is discarded; playback is driven only by the two
                // calls below.
                textureView.isAvailable();
                // The controller is told which holder plays before it receives the surface to
                // render into.
                playerController.play(VideoCommentHolder.this);
                playerController.attachSurface(surfaceTexture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

                // Returning true tells the TextureView to release the SurfaceTexture itself after
                // this callback.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a started player is paused; the pause button then becomes the way back to
                // resume.
                if (playerController.isStarted()){
                    playerController.pause();
                    pauseButton.setVisibility(View.VISIBLE);

                }
            }
        });
        // Inserted at index 0, the TextureView is drawn first, behind the row's other children.
        addTextureView(textureView);
    }

    public void setPosition(int position) {
        this.position = position;
        // When this row is the one the controller is playing, the cover is hidden so the surface
        // behind it shows.
        if (playerController.getCurrentIndex() == position){
            pictureView.setVisibility(View.GONE);
        }
    }

    private void showPictureView() {
        // The TextureView goes first, then the cover is shown over the empty row.
        removeTextureView();
        pictureView.setVisibility(View.VISIBLE);
    }

    public void addTextureView(TextureView textureView){
        // The id is whatever position was last set, 0 if setPosition has not been called yet.
        textureView.setId(position);
        // The surface fills the row's RelativeLayout in both directions.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        ((RelativeLayout)itemView).addView(textureView, 0, params);
    }

    public void removeTextureView(){
        // itemView must be a RelativeLayout; any other root throws ClassCastException here.
        RelativeLayout layout = (RelativeLayout) itemView;
        View childView;
        // The break ends the loop right after removal, so the shifted child indices are never read
        // and only the first TextureView found is removed.
        for (int i=0; i< layout.getChildCount();i++){
            childView = layout.getChildAt(i);
            if (childView instanceof TextureView){
                layout.removeView(childView);
                break;
            }
        }
    }

    /**
     * Returns the position from setPosition, or 0 if it was never set.
     */
    public int getVideoPosition() {
        return position;
    }

    /**
     * 清空视频播放
     */
    public void resetView(){
        showPictureView();
    }
}

/*
 * Binds one row of the liked-video feed and controls that row's part in playback. The constructor
 * finds the row's views and wires taps: pause-icon resume, comments, and the author profile. Those
 * taps read the shared video list at the index held in position. startVideoView adds a TextureView
 * under the row's other views. Once its surface is available, the view passes this holder and then
 * the surface to the shared PlayerController, and a tap on the texture pauses the video and shows
 * the pause icon. removeTextureView and resetCover take the texture away and bring back the cover
 * image.
 */
package com.talvoro.nxlearn.love.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.NxLikeVideoDataBean;
import com.talvoro.nxlearn.personinfo.control.FriendActivity;
import com.talvoro.nxlearn.player.control.CommentActivity;
import com.talvoro.nxlearn.utility.ShapeImageView;

import java.util.List;

import unnamed.AppSession;
import unnamed.PlayerController;

public class LovePlayersViewHolder extends RecyclerView.ViewHolder {

    private PlayerController playerManager;
    private ImageView picView;
    private ImageView pauseIcon;
    /**
     * The list index the taps read and the id given to the texture view. It changes only through
     * setPosition, which the adapter calls for the playing row.
     */
    private int position;
    private ImageView commentIcon;
    private ImageView likeIcon;
    private Context context;
    private TextView commentCount;
    private TextView likeCount;
    private ShapeImageView authorImage;
    private TextView authorName;
    private TextView videoTitle;
    /**
     * The same list instance the activity appends to, so pages added later are visible here.
     */
    private List<NxLikeVideoDataBean.ListBean> videoList;
    private ImageView correlationImage;
    private RelativeLayout authorInfoLayout;
    private ImageView followImage;
    private RelativeLayout changeHotwordLayout;

    public LovePlayersViewHolder(View itemView, PlayerController playerController, Context context, List<NxLikeVideoDataBean.ListBean> videoList) {
        super(itemView);
        playerManager = playerController;
        this.context=context;
        this.videoList=videoList;
        picView = itemView.findViewById(R.id.picView);
        pauseIcon = itemView.findViewById(R.id.pause);
        commentIcon=itemView.findViewById(R.id.iv_comment);
        likeIcon=itemView.findViewById(R.id.iv_like);
        commentCount=itemView.findViewById(R.id.tv_comment);
        likeCount=itemView.findViewById(R.id.tv_like);
        authorImage=itemView.findViewById(R.id.author_image);
        authorName=itemView.findViewById(R.id.auhor_name);
        videoTitle=itemView.findViewById(R.id.video_title);
        correlationImage=itemView.findViewById(R.id.correlation_image);
        authorInfoLayout=itemView.findViewById(R.id.author_info_layout);
        followImage=itemView.findViewById(R.id.follow_image);
        changeHotwordLayout=itemView.findViewById(R.id.change_hotword_layout);
        pauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes only when the controller is not started, then hides the icon. The
                // texture tap in startVideoView does the opposite.
                if(!playerManager.isStarted()){
                    playerManager.resume();
                    pauseIcon.setVisibility(View.GONE);
                }
            }
        });

        commentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppSession.getInstance().isNavigationEnabled()){
                    Intent intent=new Intent(context, CommentActivity.class);
                    intent.putExtra("style", 3);
                    // The video id reaches CommentActivity through AppSession.setCommentVideoId, not
                    // an intent extra.
                    AppSession.setCommentVideoId(videoList.get(position).getId());
                    context.startActivity(intent);
                }
            }
        });

        authorInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断和自己的id是否一致
                if(!videoList.get(position).getCreator().getLogin()
                        .equals(AppSession.getInstance().getUserDto().getLogin())){
                    if(AppSession.getInstance().isNavigationEnabled()){
                        Intent intent=new Intent(context, FriendActivity.class);
                        // Style 6 and the author's login travel as extras.
                        intent.putExtra("style", 6);
                        intent.putExtra("login", videoList.get(position).getCreator().getLogin());
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    public ImageView getPauseIcon() {
        return pauseIcon;
    }

    public RelativeLayout getChangeHotwordLayout() {
        return changeHotwordLayout;
    }

    public ImageView getFollowImage() {
        return followImage;
    }

    public ImageView getCorrelationImage() {
        return correlationImage;
    }

    public TextView getAuthorName() {
        return authorName;
    }

    public TextView getVideoTitle() {
        return videoTitle;
    }

    public ShapeImageView getAuthorImage() {
        return authorImage;
    }

    public ImageView getLikeIcon() {
        return likeIcon;
    }

    public TextView getCommentCount() {
        return commentCount;
    }

    public TextView getLikeCount() {
        return likeCount;
    }

    public void hidePicView() {
        picView.setVisibility(View.GONE);
    }

    public ImageView getPicView() {
        return picView;
    }

    public void startVideoView() {
        // The pause icon is hidden before the surface exists, so a freshly started row shows no
        // icon.
        pauseIcon.setVisibility(View.GONE);
        final TextureView textureView = new TextureView(itemView.getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                textureView.isAvailable();
                // play receives this holder first, then the surface is attached. Playback waits
                // until the surface callback runs, not just until startVideoView is called.
                playerManager.play(LovePlayersViewHolder.this);
                playerManager.attachSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true tells the TextureView to release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(playerManager.isStarted()){
                    playerManager.pause();
                    pauseIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        attachTextureView(textureView);
    }

    public void setPosition(int position) {
        this.position = position;
        // The cover hides here only if the controller's current index already matches this row.
        if(playerManager.getCurrentIndex()==position){
            picView.setVisibility(View.GONE);
        }
    }

    private void restoreCover() {
        removeTextureView();
        picView.setVisibility(View.VISIBLE);
    }

    public void attachTextureView(TextureView textureView) {
        // Adding at child index 0 draws the texture beneath the cover and icons, which were added
        // earlier in the layout.
        textureView.setId(position);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((RelativeLayout)itemView).addView(textureView, 0, layoutParams);
    }

    public void removeTextureView() {
        RelativeLayout parent = (RelativeLayout) itemView;
        // Stops after removing the first TextureView child. Any later ones stay.
        for (int index = 0; index < parent.getChildCount(); index++) {
            View childAt = parent.getChildAt(index);
            if (childAt instanceof TextureView) {
                parent.removeView(childAt);
                return;
            }
        }
    }

    public int getVideoPosition() {
        return position;
    }

    public void resetCover() {
        // Removes the texture, then shows the cover again.
        restoreCover();
    }

}

/*
 * ViewHolder for one short-video page; it shares a VodPlayerController and the video list with the
 * code that creates it. bindPosition records which list index the holder shows, and the comment
 * and author click handlers read that index when tapped to pass on the video id or the creator's
 * login. playVideo puts a fresh TextureView at the bottom of the item layout and, once its surface
 * exists, hands the holder and surface to the player. Tapping the texture pauses playback and
 * shows the pause button, and tapping the button resumes. recycle removes the texture and shows
 * the cover again.
 */
package com.talvoro.nxlearn.player.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.NxShortVideo;
import com.talvoro.nxlearn.personinfo.control.FriendActivity;
import com.talvoro.nxlearn.utility.ShapeImageView;

import java.util.List;

import unnamed.AppSession;
import unnamed.VodPlayerController;

public class MyHolder extends RecyclerView.ViewHolder {
    private ImageView coverImage;
    public ImageView pauseButton;
    /**
     * Set only by bindPosition and 0 until then. The click handlers read it at tap time, so they
     * use the latest bound index.
     */
    private int position;
    private VodPlayerController player;
    private ImageView commentButton;
    private ImageView likeButton;
    private ShapeImageView authorImage;
    private TextView authorName;
    private TextView videoTitle;
    private ImageView correlationImage;
    private ImageView followImage;
    private TextView beforeText;
    private RelativeLayout beforeLayout;
    private TextView nextText;
    private RelativeLayout nextLayout;
    private Context context;
    private List<NxShortVideo> videos;
    private RelativeLayout authorInfoLayout;
    private TextView likeCount;
    private TextView commentCount;

    /**
     * The player and video list are held by reference, not copied, so later changes to the list
     * are seen by the click handlers.
     */
    public MyHolder(View itemView, VodPlayerController player, Context context, List<NxShortVideo> videos) {
        super(itemView);
        this.player = player;
        this.context = context;
        this.videos = videos;
        coverImage = (ImageView) itemView.findViewById(R.id.picView);
        pauseButton = (ImageView)itemView.findViewById(R.id.pause);
        commentButton = (ImageView)itemView.findViewById(R.id.iv_comment);
        likeCount = (TextView) itemView.findViewById(R.id.tv_like);
        commentCount = (TextView) itemView.findViewById(R.id.tv_comment);
        likeButton = (ImageView)itemView.findViewById(R.id.iv_like);
        authorImage = (ShapeImageView) itemView.findViewById(R.id.author_image);
        authorName = (TextView)itemView.findViewById(R.id.auhor_name);
        videoTitle = (TextView)itemView.findViewById(R.id.video_title);
        correlationImage = (ImageView)itemView.findViewById(R.id.correlation_image);
        followImage = (ImageView)itemView.findViewById(R.id.follow_image);
        authorInfoLayout = (RelativeLayout)itemView.findViewById(R.id.author_info_layout);
        beforeLayout = (RelativeLayout)itemView.findViewById(R.id.before_layout);
        beforeText = (TextView)itemView.findViewById(R.id.before);
        nextLayout = (RelativeLayout)itemView.findViewById(R.id.next_layout);
        nextText = (TextView)itemView.findViewById(R.id.next);

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both navigation handlers only act when AppSession.isNavigationEnabled() is true. Otherwise
                // the tap is ignored.
                if(AppSession.getInstance().isNavigationEnabled()){
                    Intent intent = new Intent(context,CommentActivity.class);
                    intent.putExtra("style",2);
                    // The video id is passed to CommentActivity through setCommentVideoId, not
                    // through the intent. Style 2 makes that screen send tick 102 when it closes.
                    AppSession.setCommentVideoId(videos.get(position).getId());
                    context.startActivity(intent);
                }
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes only when the player is not started, then hides the button and restarts
                // the session timer.
                if(player.isStarted()!=true){
                    player.resume();
                    pauseButton.setVisibility(View.GONE);
                    AppSession.getInstance().startTimer();
                }
            }
        });
        authorInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the author of one of the user's own videos, matched by login, does
                // nothing. Any other author opens FriendActivity with style 2 and that author's
                // login.
                if(!videos.get(position).getCreator().getLogin().equals(AppSession.getInstance().getUserDto().getLogin())){
                    if(AppSession.getInstance().isNavigationEnabled()){
                        Intent intent = new Intent(context,FriendActivity.class);
                        intent.putExtra("style",2);
                        intent.putExtra("login",videos.get(position).getCreator().getLogin());
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    public TextView getBeforeText() {
        return beforeText;
    }

    public TextView getNextText() {
        return nextText;
    }

    public RelativeLayout getBeforeLayout() {
        return beforeLayout;
    }

    public RelativeLayout getNextLayout() {
        return nextLayout;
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

    public ImageView getPauseButton() {
        return pauseButton;
    }

    public ImageView getLikeButton() {
        return likeButton;
    }

    public TextView getLikeCount() {
        return likeCount;
    }

    public TextView getCommentCount() {
        return commentCount;
    }

    public void hideCover() {
        // 隐藏封面
        coverImage.setVisibility(View.GONE);
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    /**
     * 初始化播放器，播放当前视频
     */
    public void playVideo() {
        // A new TextureView replaces the old one on every call. The player is attached only once
        // its SurfaceTexture becomes available.
        pauseButton.setVisibility(View.GONE);
        // Removing the old texture first means each call leaves only the new one it adds.
        removeTextureView();
        TextureView textureView = new TextureView(itemView.getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // SurfaceTexture可用时，绑定到播放器
                player.play(MyHolder.this);
                player.bindSurface(surface);
                AppSession.getInstance().startTimer();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself once it is
                // destroyed.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses only while playing; the visible pause button then handles the resume.
                if(player.isStarted()){
                    player.pause();
                    pauseButton.setVisibility(View.VISIBLE);
                }
            }
        });
        addTextureView(textureView);
    }

    /**
     * 绑定索引到具体的ViewHolder
     */
    public void bindPosition(int i) {
        position = i;
        // 如果一开始正好播放的是当前的，则显示正确的状态。
        if (player.getCurrentIndex() == i) {
            coverImage.setVisibility(View.GONE);
        }
    }

    /**
     * 当ViewHolder回收的时候，重置一些View状态
     */
    private void resetCover() {
        removeTextureView();
        coverImage.setVisibility(View.VISIBLE);
    }

    /**
     * 添加TextureView
     */
    public void addTextureView(TextureView textureView) {
        // The texture's view id is the bound position; for example, position 5 gives id 5.
        textureView.setId(position);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout item = (RelativeLayout) itemView;
        // Index 0 puts the texture first in the child order, so the cover and controls added by
        // the layout draw over it.
        item.addView(textureView, 0, params);
    }

    /**
     * 移除TextureView
     */
    public void removeTextureView() {
        RelativeLayout item = (RelativeLayout) itemView;
        // Stops at the first TextureView found, so removing a child never shifts the loop's index.
        for (int i = 0; i < item.getChildCount(); i++) {
            View view = item.getChildAt(i);
            if (view instanceof TextureView) {
                item.removeView(view);
                break;
            }
        }
    }

    public int getBoundPosition() {
        return position;
    }

    /**
     * 回收ViewHolder，这里需要做一些回收处理
     */
    public void recycle() {
        resetCover();
    }
}

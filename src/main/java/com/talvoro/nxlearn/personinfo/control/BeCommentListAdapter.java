/*
 * Binds the comments a user received into rows that show the commenter's avatar and name, the
 * comment text and the cover of the video that was commented on. The owning screen passes the list
 * in with setComments and then calls notifyDataSetChanged. Each missing field falls back in its
 * own way. Missing text shows the fixed text "无". A missing name shows the not_setup string, and a
 * missing creator empties the name. A missing avatar URL or video cover loads the bundled
 * placeholder head image.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.NxShortVideo;
import com.talvoro.nxlearn.databean.TwoVideoCommentDataBean;
import com.talvoro.nxlearn.utility.ShapeImageView;

import java.util.List;

import unnamed.AppSession;
import com.bumptech.glide.Glide;

public class BeCommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Set from outside through setComments and kept by reference. It stays null until the first
     * call.
     */
    private List<TwoVideoCommentDataBean> comments;

    public void setComments(List<TwoVideoCommentDataBean> comments) {
        this.comments = comments;
    }

    public BeCommentListAdapter(Context context) {
        this.context = context;
    }

    /**
     * 创建Viewholder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View commentView = LayoutInflater.from(context).inflate(R.layout.item_becomment_layout,parent, false);
        return new BeCommentListHolder(commentView);
    }

    /**
     * 绑定viewholder
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null entry is skipped without touching the holder, so a recycled row keeps whatever it
        // showed before.
        if (comments != null && comments.size() > 0 && comments.get(position) != null) {
            // The guard above already excludes null, so the check that follows this line always
            // passes.
            TwoVideoCommentDataBean commentDataBean = comments.get(position);
            //给视和评论列表输入数据
            if (commentDataBean != null) {
                //设置评论
                if (commentDataBean.getContent() != null) {
                    ((BeCommentListHolder) holder).contentView.setText(commentDataBean.getContent());
                } else {
                    ((BeCommentListHolder) holder).contentView.setText("无");
                }
                //设置user
                TwoVideoCommentDataBean.CreatorBean user = commentDataBean.getCreator();
                // With no creator, the name is emptied and the avatar is the placeholder head image.
                if (user != null) {
                    //设置username
                    if (user.getName() != null) {
                        ((BeCommentListHolder) holder).nameView.setText(user.getName());

                    } else {
                        ((BeCommentListHolder) holder).nameView.setText(context.getResources().getString(R.string.not_setup));
                    }
                    //设置userimage
                    if (user.getImageUrl() != null) {
                        // A creator with no image URL gets the placeholder head image in place of
                        // a network load.
                        Glide.with(context).load(user.getImageUrl()).apply
                                (AppSession.defaultImageOptions()).into(((BeCommentListHolder) holder).avatarView);

                    } else {
                        Glide.with(context).load(R.drawable.test_head_image).apply
                                (AppSession.defaultImageOptions()).into(((BeCommentListHolder) holder).avatarView);

                    }
                } else {
                    ((BeCommentListHolder) holder).nameView.setText("");
                    // With no creator object at all, the name is cleared and the avatar is reset
                    // to the placeholder, so a recycled row does not keep the previous commenter.
                    Glide.with(context).load(R.drawable.test_head_image).apply
                            (AppSession.defaultImageOptions()).into(((BeCommentListHolder) holder).avatarView);
                }
                //设置视频
                NxShortVideo video = comments.get(position).getVideo();
                // With no video, the cover is the placeholder image.
                if (video != null) {
                    // The cover URL is read straight from the public imageUrl field of
                    // NxShortVideo.
                    if (video.imageUrl != null) {
                        Glide.with(context).load(video.imageUrl).apply
                                (AppSession.defaultImageOptions()).into(((BeCommentListHolder) holder).videoView);

                    } else {
                        // A video without a cover URL uses the same placeholder head image as
                        // missing avatars.
                        Glide.with(context).load(R.drawable.test_head_image).apply
                                (AppSession.defaultImageOptions()).into(((BeCommentListHolder) holder).videoView);

                    }
                } else {
                    Glide.with(context).load(R.drawable.test_head_image).apply
                            (AppSession.defaultImageOptions()).into(((BeCommentListHolder) holder).videoView);
                }
            } else {
                ((BeCommentListHolder) holder).avatarView.setVisibility(View.GONE);
                ((BeCommentListHolder) holder).videoView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // Reports 0 rows for both a null list and an empty list.
        if (comments != null && comments.size() > 0) {
            return comments.size();
        } else {
            return 0;
        }
    }

    /**
     * Caches the commenter avatar, video cover, name and comment-text views of one row.
     */
    public class BeCommentListHolder extends RecyclerView.ViewHolder {
        private ShapeImageView avatarView, videoView;
        private TextView nameView;
        private TextView contentView;

        public BeCommentListHolder(View itemView) {
            super(itemView);
            avatarView = (ShapeImageView)itemView.findViewById(R.id.user_image1);
            nameView = (TextView)itemView.findViewById(R.id.user_name1);
            contentView = (TextView)itemView.findViewById(R.id.message1);
            videoView = (ShapeImageView)itemView.findViewById(R.id.video_picture);
        }
    }

}

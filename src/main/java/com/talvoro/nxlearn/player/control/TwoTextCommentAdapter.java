/*
 * Shows the replies under one top-level comment. Each row shows its creator's name and avatar, the
 * reply text with its relative time, and the like count and state. setData supplies two parallel
 * lists in which index i of the creator list belongs to reply i, and the row count follows the
 * reply list alone. Tapping an avatar opens another user's profile, and tapping the like area
 * reports the reply id and index. setData does not notify observers, and OneTextCommentAdapter
 * calls it before attaching the adapter to a list.
 */
package com.talvoro.nxlearn.player.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.CreatorBean;
import com.talvoro.nxlearn.databean.ParentCommentBean;
import com.talvoro.nxlearn.personinfo.control.FriendActivity;
import com.talvoro.nxlearn.utility.ShapeImageView;

import java.util.List;

import unnamed.AppSession;
import com.bumptech.glide.Glide;

public class TwoTextCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ParentCommentBean> replies;
    /**
     * Must hold at least as many entries as replies whenever it is non-empty, because rows index
     * both lists by the same position.
     */
    private List<CreatorBean> creators; // list of the creators of the replies
    private OnLikeClickListener listener;

    public TwoTextCommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps both references as passed and calls no notify method.
     */
    public void setData(List<ParentCommentBean> replies, List<CreatorBean> creators) {
        this.replies = replies;
        this.creators = creators;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_two_textcomment, parent, false);
        return new TwoTextCommentAdapter.TwoTextCommentHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // 评论人 Creator
        if (creators != null && creators.size() > 0) {
            TwoTextCommentHolder holder1 = (TwoTextCommentHolder) holder;
            holder1.nameText.setText(creators.get(position).getName());
            // 判断有无头像图片，若有就加载，若没有，显示系统设置的默认图片
            if (creators.get(position).getImageUrl() != null) {
                Glide.with(context).load(creators.get(position).getImageUrl()).apply(AppSession.defaultImageOptions()).into(holder1.photoImage);
            } else {
                Glide.with(context).load(R.drawable.test_head_image).apply(AppSession.defaultImageOptions()).into(holder1.photoImage);
            }
            holder1.photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The creator is read again at tap time from the bound position. Tapping your
                    // own avatar does nothing; other users open FriendActivity with their login as
                    // the "login" extra.
                    if (!creators.get(position).getLogin().equals(AppSession.getInstance().getUserDto().getLogin())) {
                        Intent intent = new Intent(context, FriendActivity.class);
                        intent.putExtra("login", creators.get(position).getLogin());
                        context.startActivity(intent);
                    }
                }
            });
        }

        // Same layout as a top-level comment. For content "Ok" and time "1h", the string "Ok   1h"
        // gets 15dp on chars 0–2, and 11dp translucent white on chars 3–7. A create time of 0
        // leaves the message text unset.
        if (replies != null && replies.size() > 0) {
            // 评论内容
            if (replies.get(position).getCreateTime() != 0) {
                String content = replies.get(position).getContent();
                String time = AppSession.timeAgo(replies.get(position).getCreateTime());
                SpannableString message = new SpannableString(content + "   " + time);
                // 评论内容
                message.setSpan(new AbsoluteSizeSpan(15, true), 0, content.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                // 评论时间
                message.setSpan(new AbsoluteSizeSpan(11, true), (content.length() + 1), (content + "   " + time).length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                // 改变颜色
                message.setSpan(new ForegroundColorSpan(Color.parseColor("#88ffffff")), (content.length() + 1), (content + "   " + time).length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ((TwoTextCommentHolder) holder).messageText.setText(message);
            }
            // 点赞数目
            if (replies.get(position).getLikeCount() != 0) {
                ((TwoTextCommentHolder) holder).likeCountText.setText(replies.get(position).getLikeCount() + "");
            } else {
                ((TwoTextCommentHolder) holder).likeCountText.setText(replies.get(position).getLikeCount() + "");
            }
            // 判断是否被当前用户点赞
            if (replies.get(position).isLoved()) {
                ((TwoTextCommentHolder) holder).likeMark.setImageResource(R.drawable.like1);
            } else {
                ((TwoTextCommentHolder) holder).likeMark.setImageResource(R.drawable.like);
            }
        }
        ((TwoTextCommentHolder) holder).likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the reply id and its index in this list; OneTextCommentAdapter adds the
                // parent comment's position. A listener must be set, even one that does nothing.
                listener.onLikeClick(replies.get(position).getId(), position); // idReply position
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null replies give no rows. setData can receive the null that getFirstSonCommentList
        // returns.
        if (replies == null) {
            return 0;
        }
        return replies.size();
    }

    public void setListener(OnLikeClickListener onLikeClickListener) {
        listener = onLikeClickListener;
    }

    public class TwoTextCommentHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView messageText;
        private TextView likeCountText;
        private ShapeImageView photoImage;
        private ImageView likeMark;
        private LinearLayout likeLayout;

        public TwoTextCommentHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.name1);
            messageText = (TextView) view.findViewById(R.id.message1);
            likeCountText = (TextView) view.findViewById(R.id.like_count1);
            photoImage = (ShapeImageView) view.findViewById(R.id.photo_image1);
            likeMark = (ImageView) view.findViewById(R.id.like_mark1);
            likeLayout = (LinearLayout) view.findViewById(R.id.like_layout1);
        }
    }

    /**
     * Receives the tapped reply's id and its row index.
     */
    public interface OnLikeClickListener {
        public void onLikeClick(long idReply, int position);
    }
}

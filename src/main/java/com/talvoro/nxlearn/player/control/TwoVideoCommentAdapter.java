/*
 * Binds a list of parent comments to rows of item_two_textcomment. Each row shows the commenter's
 * name and avatar, the comment text followed by a relative time, and a like count with one of two
 * like icons. The owner passes the list in through setComments and a like callback through
 * setOnLikeClickListener. The adapter never changes like state itself: a tap only reports the
 * comment's id and row position, so the owner can update the data and rebind.
 */
package com.talvoro.nxlearn.player.control;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.talvoro.nxlearn.utility.ShapeImageView;

import java.util.List;

import unnamed.AppSession;
import com.bumptech.glide.Glide;

public class TwoVideoCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //上下文
    private Context context;
    //评论列表
    private List<ParentCommentBean> comments;
    //评论作者
    private CreatorBean creator;
    //点赞接口
    private OnLikeClickListener listener;


    public TwoVideoCommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only the reference is stored and no notify call is made here, so rows redraw only after the
     * caller notifies the adapter.
     */
    public void setComments(List<ParentCommentBean> comments) {
        this.comments = comments;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout root's LayoutParams are applied.
        View  view = LayoutInflater.from(context).inflate(R.layout.item_two_textcomment,parent,false);
        return new TwoVideoCommentHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // getItemCount already reports 0 for a null list, so a bind with a null or empty list
        // changes nothing.
        if (comments != null && comments.size() >0){
            // A zero create time skips the whole block, so the message view is not set for that
            // comment.
            if (comments.get(position).getCreateTime() != 0){
                String messageText = comments.get(position).getContent();
                String createTime = AppSession.timeAgo(comments.get(position).getCreateTime());
                // Content and time are joined by three spaces; for content "Hi" and time "5m" the
                // text is "Hi   5m", length 7.
                SpannableString spannableString = new SpannableString(messageText+"   "+createTime);
                // The second argument true makes the size dp; with the example above, indices 0 to
                // 2 (exclusive) get 15dp.
                spannableString.setSpan(new AbsoluteSizeSpan(15, true),
                        0, messageText.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The tail starts one past the content, so in the example indices 3 to 7 get 11dp
                // and index 2, the first space, keeps the default size.
                spannableString.setSpan(new AbsoluteSizeSpan(11, true),
                        messageText.length()+1, (messageText+"   "+createTime).length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // #88ffffff is white with alpha 0x88, applied to the same tail range as the 11dp
                // size.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#88ffffff")),
                        messageText.length()+1, (messageText+"   "+createTime).length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ((TwoVideoCommentHolder)holder).messageText.setText(spannableString);
            }

            // Both branches show the count; a zero count is written as the literal 0.
            if (comments.get(position).getLikeCount() != 0){
                ((TwoVideoCommentHolder)holder).likeCountText.setText(comments.get(position).getLikeCount() + "");
            } else {
                ((TwoVideoCommentHolder)holder).likeCountText.setText("0");
            }

            // isLoved chooses between the like1 and like drawables, so each bind resets the icon
            // from the data.
            if (comments.get(position).isLoved()){
                ((TwoVideoCommentHolder)holder).likeMark.setImageResource(R.drawable.like1);
            } else {
                ((TwoVideoCommentHolder)holder).likeMark.setImageResource(R.drawable.like);
            }

            // creator is a field overwritten on every bind, so it always holds the creator of the
            // row bound last.
            creator = comments.get(position).getCreator();
            // With no creator, neither the name nor the avatar is set for this row.
            if (creator != null){
                ((TwoVideoCommentHolder)holder).nameText.setText(creator.getName());
                // A null avatar URL falls back to the bundled test_head_image; both loads use the
                // session's default image options.
                if (creator.getImageUrl() != null){
                    Glide.with(context).load(creator.getImageUrl()).apply(AppSession.defaultImageOptions())
                            .into(((TwoVideoCommentHolder)holder).photoImage);
                } else {
                    Glide.with(context).load(R.drawable.test_head_image).apply(AppSession.defaultImageOptions())
                            .into(((TwoVideoCommentHolder)holder).photoImage);
                }
            }

            ((TwoVideoCommentHolder)holder).likeLayout.setOnClickListener(new View.OnClickListener() {
                // position is the value captured at bind time, so the callback receives the id and
                // index of the comment bound then.
                @Override
                public void onClick(View v) {
                    //点赞
                    listener.onLikeClick(comments.get(position).getId(),position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which lets the adapter be attached before setComments is
        // called.
        if (comments == null){
            return 0;
        } else {
            return comments.size();
        }

    }

    public class TwoVideoCommentHolder extends RecyclerView.ViewHolder{

        //姓名
        private TextView  nameText;
        //头像
        private ShapeImageView photoImage;
        //内容
        private TextView messageText;
        //点赞图标
        private ImageView likeMark;
        //点赞数量
        private TextView likeCountText;
        //点赞布局
        private LinearLayout likeLayout;

        public TwoVideoCommentHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.name1);
            messageText = itemView.findViewById(R.id.message1);
            likeCountText = itemView.findViewById(R.id.like_count1);
            photoImage = itemView.findViewById(R.id.photo_image1);
            likeMark = itemView.findViewById(R.id.like_mark1);
            likeLayout = itemView.findViewById(R.id.like_layout1);
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnLikeClickListener(OnLikeClickListener listener){
        this.listener = listener;
    }
    public interface OnLikeClickListener{
        /**
         * Receives the comment id and the adapter position as they were at bind time.
         */
        void onLikeClick(long id,int position);
    }
}

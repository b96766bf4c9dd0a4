/*
 * Shows a paged list of top-level comments, each with its nested replies, and ends the list with
 * one footer row that shows whether more pages can load. The comment list comes from setComments
 * and grows through appendComments. Every position below its size is a comment row, and the last
 * position is the footer. Binding a comment row builds a new TwoTextCommentAdapter from that
 * comment's replies and their creators, and passes reply likes on to the same
 * OnCommentActionListener. Likes, message taps and "more" taps report the comment id and the row
 * position, so the listener must be set before any of them fires.
 */
package com.talvoro.nxlearn.player.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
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
import com.talvoro.nxlearn.databean.OneTextCommentDataBean;
import com.talvoro.nxlearn.databean.ParentCommentBean;
import com.talvoro.nxlearn.personinfo.control.FriendActivity;
import com.talvoro.nxlearn.utility.ShapeImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSession;
import com.bumptech.glide.Glide;

public class OneTextCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Null until setComments is called. While it is null, getItemCount returns 0, so no row is
     * shown, not even the footer.
     */
    private List<OneTextCommentDataBean.CommentsListBean> comments;
    /**
     * Scratch values shared by all rows. Each onBindViewHolder overwrites them for the row being
     * bound, so between binds they hold only the last bound row's data.
     */
    private CreatorBean creator;
    private ParentCommentBean parentComment;
    /**
     * Set to the comment holder created most recently. Binding works on the holder it is given and
     * never reads this field.
     */
    private OneTextCommentHolder holder;
    /**
     * Replaced on every bind with the bound comment's reply list, which may be null, so it
     * reflects only the last bound row.
     */
    List<ParentCommentBean> replies = new ArrayList<ParentCommentBean>(); // 二级评论 -- reply
    List<CreatorBean> replyCreators = new ArrayList<CreatorBean>();
    private CreatorBean replyCreator;
    /**
     * Created with each new comment holder and handed to it. onBindViewHolder later gives that
     * holder a new adapter on every bind.
     */
    private TwoTextCommentAdapter replyAdapter;
    private OnCommentActionListener listener;
    /**
     * View type codes: 0 marks a comment row and 1 marks the footer. getItemViewType gives the
     * footer code only to the last position.
     */
    private int itemViewType = 0;
    private int footViewType = 1;
    /**
     * Whether another page can be loaded, read when the footer is bound. setComments resets it to
     * true, and appendComments and setHasMore set it.
     */
    private boolean hasMore = true;
    /**
     * Written only while the footer is bound, so it reflects the footer's last bind. It becomes
     * true only when hasMore was false and the list was not empty.
     */
    private boolean noMoreData = false;

    public OneTextCommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the list reference as passed. appendComments and clearComments then change this same
     * list in place, so it must be mutable. A new first page may have more pages after it.
     */
    public void setComments(List<OneTextCommentDataBean.CommentsListBean> comments) {
        this.comments = comments;
        hasMore = true;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than itemViewType gets a footer.
        if (viewType == itemViewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_one_textcomment, parent, false);
            replyAdapter = new TwoTextCommentAdapter(context);
            holder = new OneTextCommentHolder(view, replyAdapter);
            return holder;
        } else {
            // The footer is inflated with no parent, so its root does not take layout parameters
            // from the RecyclerView.
            View view = LayoutInflater.from(context).inflate(R.layout.foot_layout, null);
            return new FootHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OneTextCommentHolder) {
            if (!comments.isEmpty()) {
                // 一级评论
                parentComment = comments.get(position).getParentComment();
                // creator is updated only when the row has a parent comment.
                if (parentComment != null) {
                    // 评论人 -- Creator
                    creator = parentComment.getCreator();
                }

                // 二级评论
                replies = new ArrayList<ParentCommentBean>();
                replyCreators = new ArrayList<CreatorBean>();

                // The fresh reply list made just above is replaced by getFirstSonCommentList's
                // result, which may be null. replyCreators stays the fresh list and gets one
                // creator per reply, in reply order, so index i in both lists refers to the same
                // reply. For three replies it ends up with three creators.
                replies = comments.get(position).getFirstSonCommentList();
                if (replies != null && replies.size() > 0) {
                    for (int i = 0; i < replies.size(); i++) {
                        replyCreator = replies.get(i).getCreator();
                        replyCreators.add(replyCreator);
                    }
                }

                OneTextCommentHolder holder1 = (OneTextCommentHolder) holder;
                holder1.nameText.setText(creator.getName());
                // 点赞数目
                if (parentComment.getLikeCount() != 0) {
                    // Zero and non-zero counts both come out as decimal text, so a count of 12
                    // shows "12".
                    holder1.likeCountText.setText(parentComment.getLikeCount()+"");
                } else {
                    holder1.likeCountText.setText("0");
                }
                // 评论内容
                if (parentComment.getCreateTime() != 0) {
                    // When the create time is 0, the message text is not set and keeps what it
                    // showed before.
                    String content = parentComment.getContent();
                    String time = AppSession.timeAgo(parentComment.getCreateTime());
                    // Content and relative time are joined by three spaces. For content "Nice" and
                    // time "2m", the string "Nice   2m" has length 9. It gets 15dp on chars 0–4,
                    // and 11dp with translucent white on chars 5–9, which covers the last two
                    // spaces and the time.
                    SpannableString message = new SpannableString(content + "   " + time);
                    // 评论内容
                    message.setSpan(new AbsoluteSizeSpan(15, true), 0, content.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                    // 评论时间
                    message.setSpan(new AbsoluteSizeSpan(11, true), (content.length() + 1), (content + "   " + time).length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                    // 改变颜色
                    message.setSpan(new ForegroundColorSpan(Color.parseColor("#88ffffff")), (content.length() + 1), (content + "   " + time).length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                    holder1.messageText.setText(message);
                }

                // 判断是否被当前用户点赞
                if (parentComment.isLoved()) {
                    holder1.likeMark.setImageResource(R.drawable.like1);
                } else {
                    holder1.likeMark.setImageResource(R.drawable.like);
                }

                // 判断有无头像图片，若有就加载，若没有，显示系统设置的默认图片
                if (creator.getImageUrl() != null) {
                    // A null image URL falls back to the bundled default head image, with the same
                    // Glide options.
                    Glide.with(context).load(creator.getImageUrl()).apply(AppSession.defaultImageOptions()).into(holder1.photoImage);
                } else {
                    Glide.with(context).load(R.drawable.test_head_image).apply(AppSession.defaultImageOptions()).into(holder1.photoImage);
                }
                // the creator of this item, not of the last bound one
                final CreatorBean photoCreator = creator;
                holder1.photoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping your own avatar does nothing. Any other creator opens
                        // FriendActivity with their login as the "login" extra.
                        if (!photoCreator.getLogin().equals(AppSession.getInstance().getUserDto().getLogin())) {
                            Intent intent = new Intent(context, FriendActivity.class);
                            intent.putExtra("login", photoCreator.getLogin());
                            context.startActivity(intent);
                        }
                    }
                });
                // Both branches attach a new reply adapter built from this comment's replies. They
                // differ only in whether the "more" text shows and whether reply likes reach the
                // listener. With no replies, the like callback does nothing.
                if (replies != null && replies.size() > 0) {
                    holder1.addMoreText.setVisibility(View.VISIBLE);

                    holder1.twoTextAdapter = new TwoTextCommentAdapter(context);
                    holder1.twoTextAdapter.setData(replies, replyCreators);
                    holder1.twoLevelList.setAdapter(holder1.twoTextAdapter);
                    holder1.twoTextAdapter.setListener(new TwoTextCommentAdapter.OnLikeClickListener() {
                        @Override
                        public void onLikeClick(long id, int index) {
                            // Reports the reply id, this comment's row position and the reply's
                            // index within its own list. The position is the value captured at
                            // bind time.
                            listener.onReplyLikeClick(id, position, index); // idSubReply position index
                        }
                    });
                } else {
                    holder1.addMoreText.setVisibility(View.GONE);

                    holder1.twoTextAdapter = new TwoTextCommentAdapter(context);
                    holder1.twoTextAdapter.setData(replies, replyCreators);
                    holder1.twoLevelList.setAdapter(holder1.twoTextAdapter);
                    holder1.twoTextAdapter.setListener(new TwoTextCommentAdapter.OnLikeClickListener() {
                        @Override
                        public void onLikeClick(long id, int index) {
                        }
                    });

                }
                // These click handlers re-read the comment at the bound position when tapped, so
                // the id comes from whatever the list holds at that index at click time.
                holder1.addMoreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMoreRepliesClick(comments.get(position).getParentComment().getId(), position); // idComment position
                    }
                });
                holder1.messageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the comment creator's name along with the comment id and the row
                        // position.
                        listener.onReplyClick(comments.get(position).getParentComment().getId(), comments.get(position).getParentComment().getCreator().getName(), position); // idComment nameComment position
                    }
                });
                holder1.likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onLikeClick(comments.get(position).getParentComment().getId(), position); // idComment position
                    }
                });
            }
        } else {
            // With more pages, the footer is shown. Its text is set to load_more only when
            // comments exist; with an empty list the text stays as it was.
            if (hasMore == true) {
                ((FootHolder) holder).footText.setVisibility(View.VISIBLE);
                noMoreData = false;
                if (comments.size() > 0) {
                    ((FootHolder) holder).footText.setText(R.string.load_more);
                }
            } else {
                // With no more pages, the footer is hidden and noMoreData turns true only when
                // comments exist. For an empty list nothing changes, so noMoreData keeps its
                // earlier value.
                if (comments.size() > 0) {
                    ((FootHolder) holder).footText.setText(R.string.not_data);
                    ((FootHolder) holder).footText.setVisibility(View.GONE);
                    noMoreData = true;
                }
            }
        }
    }

    /**
     * Views of one comment row, plus the adapter of its nested reply list. onBindViewHolder
     * replaces that adapter on every bind.
     */
    public class OneTextCommentHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView messageText;
        private TextView likeCountText;
        private ShapeImageView photoImage;
        private RecyclerView twoLevelList;
        private TwoTextCommentAdapter twoTextAdapter;
        private TextView addMoreText;
        private LinearLayout likeLayout;
        private ImageView likeMark;

        public OneTextCommentHolder(View view, TwoTextCommentAdapter adapter) {
            super(view);
            twoTextAdapter = adapter;
            nameText = (TextView) view.findViewById(R.id.name);
            messageText = (TextView) view.findViewById(R.id.message);
            likeCountText = (TextView) view.findViewById(R.id.like_count);
            photoImage = (ShapeImageView) view.findViewById(R.id.photo_image);
            twoLevelList = (RecyclerView) view.findViewById(R.id.two_level_comment);
            addMoreText = (TextView) view.findViewById(R.id.add_more);
            likeMark = (ImageView) view.findViewById(R.id.like_mark);
            likeLayout = (LinearLayout) view.findViewById(R.id.like_layout);
            // The nested reply list never scrolls vertically by itself, so vertical scroll
            // gestures are not consumed by it.
            LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            twoLevelList.setLayoutManager(layoutManager);
        }
    }

    @Override
    public int getItemCount() {
        if (comments != null) {
            // One extra position holds the footer. Five comments give six rows, with the footer at
            // position 5. A set but empty list gives one row: the footer alone.
            return (comments.size() + 1);
        }else {
            return 0;
        }
    }

    /**
     * Empties the list given to setComments in place; before setComments there is nothing to empty.
     */
    public void clearComments() {
        if (comments != null) {
            comments.clear();
        }
        // Runs even when the list is null; the count then stays at 0.
        notifyDataSetChanged();
    }

    /**
     * Footer row whose text shows either load_more or not_data.
     */
    class FootHolder extends RecyclerView.ViewHolder {

        private TextView footText;

        public FootHolder(View view) {
            super(view);
            footText = (TextView) view.findViewById(R.id.foot_text);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Built on getItemCount, so with 3 comments position 3 is the footer and positions 0–2 are
        // comments.
        if (position == getItemCount() - 1) {
            return footViewType;
        }
        return itemViewType;
    }

    /**
     * Reflects the footer's last bind, not hasMore directly, so it changes only once the footer is
     * bound again.
     */
    public boolean isNoMoreData() {
        return noMoreData;
    }

    /**
     * Adds a page to the end of the list given to setComments, which must have been called first.
     * A null page only updates hasMore. hasNextPage decides what the footer shows on its next
     * bind, and every row is redrawn.
     */
    public void appendComments(List<OneTextCommentDataBean.CommentsListBean> commentsList, boolean hasNextPage) {
        if (commentsList != null) {
            comments.addAll(commentsList);
        }
        hasMore = hasNextPage;
        notifyDataSetChanged();
    }

    /**
     * Changes only the footer state, then redraws all rows so the footer is bound again.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    /**
     * Must be set before any comment-row tap or reply like, because the click handlers call it
     * without a null check.
     */
    public void setListener(OnCommentActionListener onCommentActionListener) {
        listener = onCommentActionListener;
    }
    /**
     * Each callback carries a server id together with row positions captured when the row was
     * bound.
     */
    public interface OnCommentActionListener {
        public void onReplyLikeClick(long idReply, int positionComments, int positionReply);
        public void onMoreRepliesClick(long idComment, int position);
        public void onReplyClick(long idComment, String nameComment, int position);
        public void onLikeClick(long idComment, int position);
    }
}

/*
 * Shows friend-request messages in a RecyclerView, one row per message with the sender's avatar,
 * the sender's name and an agree button. The owner passes in the list with setMessages and a
 * listener with setOnAgreeClickListener. A tap on a row's button is reported back as that row's
 * position, and the owner decides what agreeing does. A row whose status equals Contants.Agree is
 * drawn as already agreed, grey and not clickable, while every other status, null included, gets
 * the red clickable button. The adapter never calls notify itself, so the owner must refresh it
 * after changing the list.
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
import com.talvoro.nxlearn.databean.Contants;
import com.talvoro.nxlearn.databean.MessageDetailListDataBean;
import com.talvoro.nxlearn.utility.ShapeImageView;

import java.util.List;

import unnamed.AppSession;
import com.bumptech.glide.Glide;

public class AgreeAddFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<MessageDetailListDataBean> messages;
    /**
     * Must be set with setOnAgreeClickListener before any agree button is tapped, because the tap
     * handler calls it without a null check.
     */
    private OnAgreeClickListener clickListener;

    /**
     * Keeps the caller's list reference itself, so later edits to that list appear on the next
     * bind once the caller notifies the adapter.
     */
    public void setMessages(List<MessageDetailListDataBean> messages) {
        this.messages = messages;
    }

    public AgreeAddFriendAdapter(Context context) {
        this.context = context;
    }


    /**
     * 创建Viewholder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View friendView = LayoutInflater.from(context).inflate(R.layout.item_add_friend, parent, false);
        return new AgreeAddFriendViewHolder(friendView);
    }

    /**
     * 绑定viewholder
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // getItemCount returns 0 for a null or empty list, so binding is not reached in those
        // cases and the guard only repeats that rule.
        if (messages != null && messages.size() > 0) {
            String status = messages.get(position).getStatus();
            //setOnClickListener会把按钮设为可点击，所以先设置监听再设置可点击状态
            ((AgreeAddFriendViewHolder) holder).agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler is attached again on every bind, so it reports the position the
                    // holder was last bound to.
                    clickListener.onAgreeClick(position);
                }
            });
            // The status is compared by string equality with the constant, and a null status takes
            // the else branch. A message whose status is anything other than Contants.Agree
            // therefore shows the red, clickable "agree" button.
            if (status != null && status.equals(Contants.Agree)) {
                ((AgreeAddFriendViewHolder) holder).agreeButton.setText(context.getResources().getString(R.string.agreed_add));
                ((AgreeAddFriendViewHolder) holder).agreeButton.setBackgroundResource(R.drawable.gray_circle1_5dp);
                ((AgreeAddFriendViewHolder) holder).agreeButton.setClickable(false);
            } else {
                ((AgreeAddFriendViewHolder) holder).agreeButton.setText(context.getResources().getString(R.string.agree_add));
                ((AgreeAddFriendViewHolder) holder).agreeButton.setBackgroundResource(R.drawable.red_circle_5dp);
                ((AgreeAddFriendViewHolder) holder).agreeButton.setClickable(true);
            }
            MessageDetailListDataBean.SendUserBean user = messages.get(position).getSendUser();
            // With no sender, the name is emptied and the avatar is the placeholder head image.
            if (user != null) {
                ((AgreeAddFriendViewHolder) holder).nameView.setText(user.getName());
                // Senders without an image URL get the bundled placeholder head image in place of
                // a network load.
                if (user.getImageUrl() != null) {
                    Glide.with(context).load(user.getImageUrl()).apply(AppSession.defaultImageOptions()).into(((AgreeAddFriendViewHolder) holder).avatarView);
                } else {
                    Glide.with(context).load(R.drawable.test_head_image).apply(AppSession.defaultImageOptions()).into(((AgreeAddFriendViewHolder) holder).avatarView);
                }
            } else {
                ((AgreeAddFriendViewHolder) holder).nameView.setText("");
                Glide.with(context).load(R.drawable.test_head_image).apply(AppSession.defaultImageOptions()).into(((AgreeAddFriendViewHolder) holder).avatarView);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Reports 0 rows for both a null list and an empty list.
        if (messages != null && messages.size() > 0) {
            return messages.size();
        } else {
            return 0;
        }

    }

    /**
     * Caches the avatar, name and agree-button views of one row so each bind can skip the lookups.
     */
    public class AgreeAddFriendViewHolder extends RecyclerView.ViewHolder {
        private ShapeImageView avatarView;
        private TextView nameView;
        private TextView agreeButton;//同意按钮

        public AgreeAddFriendViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.friend_image);
            nameView = itemView.findViewById(R.id.friend_name);
            agreeButton = itemView.findViewById(R.id.agree_add);
        }
    }

    /**
     * Implemented by the screen that owns the adapter; the position passed in indexes the list
     * given to setMessages.
     */
    public interface OnAgreeClickListener {

        void onAgreeClick(int position);

    }

    public void setOnAgreeClickListener(OnAgreeClickListener l) {
        clickListener = l;
    }
}

/*
 * Binds contacts into rows that show the avatar and name, a follow button and a tappable row area.
 * The owner passes in the list with setContacts and a listener with setOnContectClickListener.
 * Button taps and row taps are each reported by position, and the owner decides what happens. The
 * button's look depends on two flags of each contact, isFollow and isSend, which the owner updates
 * before asking for a redraw.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.ContectsDataBean;
import com.talvoro.nxlearn.utility.ShapeImageView;

import java.util.List;

import unnamed.AppSession;
import com.bumptech.glide.Glide;

public class ContectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ContectsDataBean> contacts;
    /**
     * Must be set before rows are tapped, because both tap handlers call it without a null check.
     */
    private OnContectClickListener listener;

    /**
     * Keeps the caller's list reference, so flag changes made by the caller show up after a notify
     * call.
     */
    public void setContacts(List<ContectsDataBean> contacts) {
        this.contacts = contacts;
    }

    public ContectsAdapter(Context context) {
        this.context = context;
    }

    /**
     * 创建Viewholder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contactsView = LayoutInflater.from(context).inflate(R.layout.item_contects, parent, false);
        return new ContectsHolder(contactsView);
    }

    /**
     * 绑定Viewholder
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // A null or empty list makes getItemCount return 0, so this guard only repeats that rule.
        if (contacts != null && contacts.size() > 0) {
            ((ContectsHolder) holder).nameView.setText(contacts.get(position).getName());

            // Contacts without an image URL get the bundled placeholder head image.
            if (contacts.get(position).getImageUrl() != null) {
                Glide.with(context).load(contacts.get(position).getImageUrl()).apply
                        (AppSession.defaultImageOptions()).into(((ContectsHolder) holder).avatarView);
            } else {
                Glide.with(context).load(R.drawable.test_head_image).apply
                        (AppSession.defaultImageOptions()).into(((ContectsHolder) holder).avatarView);
            }
            //setOnClickListener会把按钮设为可点击，所以先设置监听再设置可点击状态
            ((ContectsHolder) holder).followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFollowClick(position);
                }
            });
            // There are three button states. A followed contact gets grey "cancel follow" and
            // stays clickable. An unfollowed contact whose request was already sent gets grey
            // "follow" and is not clickable. Any other contact gets red "follow" and is clickable.
            if (contacts.get(position).isFollow()) {
                ((ContectsHolder) holder).followButton.setText(context.getResources().getString(R.string.cancel_follow));
                ((ContectsHolder) holder).followButton.setBackgroundResource(R.drawable.gray_circle1_5dp);
                ((ContectsHolder) holder).followButton.setClickable(true);
            } else {
                if (contacts.get(position).isSend()) {
                    ((ContectsHolder) holder).followButton.setBackgroundResource(R.drawable.gray_circle1_5dp);
                    ((ContectsHolder) holder).followButton.setClickable(false);
                } else {
                    ((ContectsHolder) holder).followButton.setBackgroundResource(R.drawable.red_circle_5dp);
                    ((ContectsHolder) holder).followButton.setClickable(true);
                }
                ((ContectsHolder) holder).followButton.setText(context.getResources().getString(R.string.follow));
            }
            ((ContectsHolder) holder).contactLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row taps report the position from the last bind; the owner uses it to index
                    // its own contact list.
                    listener.onItemClick(position);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Reports 0 rows for both a null list and an empty list.
        if (contacts != null && contacts.size() > 0) {
            return contacts.size();
        } else {
            return 0;
        }
    }

    /**
     * Caches the avatar, name, follow-button and row-layout views of one row.
     */
    public class ContectsHolder extends RecyclerView.ViewHolder {
        private ShapeImageView avatarView;
        private TextView nameView;
        private TextView followButton;
        private LinearLayout contactLayout;


        public ContectsHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.user_image2);
            nameView = itemView.findViewById(R.id.user_name2);
            followButton = itemView.findViewById(R.id.follow2);
            contactLayout = itemView.findViewById(R.id.user_layout);

        }
    }

    /**
     * onFollowClick reports button taps, and onItemClick reports taps anywhere on the row layout.
     */
    public interface OnContectClickListener {
        void onFollowClick(int position);

        void onItemClick(int position);
    }

    public void setOnContectClickListener(OnContectClickListener l) {
        listener = l;
    }
}

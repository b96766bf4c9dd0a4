/*
 * Adapter for a list of message summaries. Each row shows an avatar loaded with Glide, falling
 * back to a bundled drawable when there is no URL, plus a name and an unread badge that appears
 * only for non-zero counts. Items come from setItems and are kept by reference, and tapping a row
 * passes its position to the listener set with setOnItemClickListener.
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
import com.talvoro.nxlearn.databean.TotalMessageDataBean;
import com.talvoro.nxlearn.utility.ShapeImageView;

import java.util.List;

import unnamed.AppSession;
import com.bumptech.glide.Glide;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TotalMessageDataBean> items;
    private ItemClickListener itemClickListener;
    private Context context;

    public MessageListAdapter(Context context){
        this.context = context;
    }

    /**
     * Only stores the reference; the caller has to notify the adapter after setting or changing
     * the list.
     */
    public void setItems(List<TotalMessageDataBean> items){
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message_layout,parent,false);
        return new MessageListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // A null or empty list gives an item count of 0, so binding normally doesn't reach here in
        // that case.
        if(items != null && items.size()>0){
            String imageUrl = items.get(position).getImageUrl();
            // Both the URL path and the placeholder path apply the same default image options into
            // the avatar view.
            if(imageUrl != null){
                Glide.with(context)
                        .load(imageUrl)
                        .apply(AppSession.defaultImageOptions())
                        .into(((MessageListHolder)holder).avatarView);
            }else{
                Glide.with(context)
                        .load(R.drawable.test_head_image)
                        .apply(AppSession.defaultImageOptions())
                        .into(((MessageListHolder)holder).avatarView);
            }

            ((MessageListHolder)holder).nameText.setText(items.get(position).getName());
            // A count of 3 shows "3". Zero hides the badge, which also clears a badge left on a
            // recycled row.
            if(items.get(position).getUnReadCount() != 0){
                ((MessageListHolder)holder).countText.setVisibility(View.VISIBLE);
                ((MessageListHolder) holder).countText.setText(items.get(position).getUnReadCount()+"");
            }else{
                ((MessageListHolder) holder).countText.setVisibility(View.GONE);
            }
            ((MessageListHolder)holder).messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time, so a listener must be registered
                    // before rows are tapped.
                    itemClickListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both report 0 rows.
        if(items != null && items.size()>0){
            return items.size();
        }
        return 0;
    }

    public class MessageListHolder extends RecyclerView.ViewHolder{
        private ShapeImageView avatarView;
        private TextView nameText;
        private TextView contentText;
        private TextView countText;
        private LinearLayout messageLayout;

        public MessageListHolder(View itemView) {
            super(itemView);
            avatarView = (ShapeImageView)itemView.findViewById(R.id.user_image);
            nameText = (TextView)itemView.findViewById(R.id.user_name);
            contentText = (TextView)itemView.findViewById(R.id.message);
            countText = (TextView)itemView.findViewById(R.id.message_count);
            messageLayout = (LinearLayout)itemView.findViewById(R.id.message_layout);
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface ItemClickListener{
        public void onItemClick(int position);
    }
}

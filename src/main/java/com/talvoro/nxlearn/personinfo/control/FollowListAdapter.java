/*
 * Binds contacts into selectable rows, each showing a name, an avatar and a select icon that
 * reflects the bean's isClick flag. The adapter keeps no selection state of its own. A tap on the
 * icon reports the position through OnSelectListener, and the owning activity flips the flag and
 * asks for a redraw.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.ContectsDataBean;
import com.talvoro.nxlearn.utility.ShapeImageView;

import java.util.List;

import unnamed.AppSession;
import com.bumptech.glide.Glide;

public class FollowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Assigned by setItems. It is the caller's own list, so changes made there show up after a
     * notify call.
     */
    private List<ContectsDataBean> items;
    private Context context;
    private OnSelectListener selectListener;

    public FollowListAdapter(Context context) {
        this.context=context;
    }
    public void setItems(List<ContectsDataBean> items){
        this.items=items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view;
        view=LayoutInflater.from(context).inflate(R.layout.item_followlist,viewGroup,false);
        return new FollowListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        if (items!=null&&items.size()>0){
            ((FollowListViewHolder)viewHolder).nameText.setText(items.get(i).getName());
            // Contacts without an image URL get the bundled placeholder head image.
            if (items.get(i).getImageUrl()!=null){
                Glide.with(context).load(items.get(i).getImageUrl()).apply(AppSession.defaultImageOptions()).into(((FollowListViewHolder)viewHolder).avatarImage);
            }else {
                Glide.with(context).load(R.drawable.test_head_image).apply(AppSession.defaultImageOptions()).into(((FollowListViewHolder)viewHolder).avatarImage);
            }
            // Both states set the icon explicitly, so a reused row never keeps the previous
            // contact's mark.
            if (items.get(i).isClick()){
                ((FollowListViewHolder)viewHolder).selectIcon.setImageResource(R.drawable.selected);
            }else {
                ((FollowListViewHolder)viewHolder).selectIcon.setImageResource(R.drawable.select);
            }
            ((FollowListViewHolder)viewHolder).selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time. selectListener must be set
                    // before any tap, because it is called without a null check.
                    selectListener.onSelect(i);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (items!=null&&items.size()>0){
            return items.size();
        }else {
            return 0;
        }
    }

    public class FollowListViewHolder extends RecyclerView.ViewHolder{
        private ShapeImageView avatarImage;
        private TextView nameText;
        private ImageView selectIcon;
        /**
         * The constructor is private but still reachable from onCreateViewHolder, because the
         * holder is an inner class of this adapter.
         */
        private FollowListViewHolder(@NonNull View itemView) {
            super(itemView);
            this.avatarImage=itemView.findViewById(R.id.follow_image);
            this.nameText=itemView.findViewById(R.id.follow_name);
            this.selectIcon=itemView.findViewById(R.id.select_image);
        }
    }
    public interface OnSelectListener{
        void onSelect(int position);
    }

    public void setOnSelectListener(OnSelectListener listener){
        this.selectListener=listener;
    }
}

/*
 * Shows a list of message items that each carry a shared video, with a left or right row layout
 * chosen by whether the sender is the signed-in user. getItemViewType picks the type and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills the sender avatar, then
 * parses the item's content JSON to fill in the video author and cover. A tap on a row that has
 * video info reports the video id to the listener set through setOnVideoClickListener.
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
import com.talvoro.nxlearn.databean.ContentDataBean;
import com.talvoro.nxlearn.databean.MessageDetailListDataBean;
import com.talvoro.nxlearn.utility.ShapeImageView;

import java.util.List;

import unnamed.AppSession;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

public class FollowDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Assigned by setItems, which keeps the caller's list rather than a copy, so the caller must
     * call a notify method after changing it.
     */
    private List<MessageDetailListDataBean> items;
    private Context context;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private int viewTypeOther=1;
    private int viewTypeSelf=2;
    private OnVideoClickListener videoClickListener;

    public FollowDetailAdapter(Context context) {
        this.context=context;
    }
    public void setItems(List<MessageDetailListDataBean> items){
        this.items=items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        // Any type other than viewTypeOther gets the right-hand layout, not only viewTypeSelf.
        // Both layouts are bound through the one holder class, which looks up the same ids in
        // each.
        if (viewType == viewTypeOther){
            view=LayoutInflater.from(context).inflate(R.layout.item_followdetail,viewGroup,false);
            return new FollowDetailViewHolder(view);
        }else {
            view=LayoutInflater.from(context).inflate(R.layout.item_followdetail_right,viewGroup,false);
            return new FollowDetailViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (items!=null&&items.size()>0){
            MessageDetailListDataBean.SendUserBean sendUserBean=items.get(i).getSendUser();
            if (sendUserBean!=null){
                // A sender with no image URL gets the bundled placeholder head image.
                if (sendUserBean.getImageUrl()!=null){
                    Glide.with(context).load(sendUserBean.getImageUrl()).apply(AppSession.defaultImageOptions()).into(((FollowDetailViewHolder) viewHolder).avatarImage);
                }else {
                    Glide.with(context).load(R.drawable.test_head_image).apply(AppSession.defaultImageOptions()).into(((FollowDetailViewHolder) viewHolder).avatarImage);
                }
            }
            // Content is a JSON string parsed again on every bind. A null content empties the
            // author and the cover and takes off the click listener a reused row may hold.
            Gson gson=new Gson();
            String jsonString=items.get(i).getContent();
            if (jsonString!=null){
                // The parsed content exposes its author through getSendUser. A missing author
                // leaves the name and the author avatar untouched.
                ContentDataBean contentDataBean=gson.fromJson(jsonString,ContentDataBean.class);
                ContentDataBean.CreateUserBean createUserBean=contentDataBean.getSendUser();
                if (createUserBean!=null){
                    ((FollowDetailViewHolder)viewHolder).authorName.setText(createUserBean.getName());
                    if (createUserBean.getImageUrl()!=null){
                        Glide.with(context).load(createUserBean.getImageUrl()).apply(AppSession.defaultImageOptions()).into(((FollowDetailViewHolder)viewHolder).authorAvatar);
                    }else {
                        Glide.with(context).load(R.drawable.test_head_image).apply(AppSession.defaultImageOptions()).into(((FollowDetailViewHolder)viewHolder).authorAvatar);
                    }
                }
                ContentDataBean.VideoInfoBean videoInfoBean=contentDataBean.getVideoInfo();
                if (videoInfoBean!=null){
                    String url=videoInfoBean.getImageUrl();
                    if (url!=null){
                        Glide.with(context).load(url).apply(AppSession.defaultImageOptions()).into(((FollowDetailViewHolder)viewHolder).coverImage);
                    }else {
                        Glide.with(context).load(R.drawable.test_head_image).apply(AppSession.defaultImageOptions()).into(((FollowDetailViewHolder)viewHolder).coverImage);
                    }
                }
                // The listener captures videoInfoBean, so each row's tap sends the id parsed at
                // bind time, and a tap without video info does nothing. videoClickListener must be
                // set before any tap, because it is called without a null check.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (videoInfoBean!=null){
                            videoClickListener.onVideoClick(videoInfoBean.getId());
                        }
                    }
                });
            }else {
                ((FollowDetailViewHolder)viewHolder).authorName.setText("");
                Glide.with(context).clear(((FollowDetailViewHolder)viewHolder).authorAvatar);
                Glide.with(context).clear(((FollowDetailViewHolder)viewHolder).coverImage);
                viewHolder.itemView.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both count as zero rows, so binding and getItemViewType
        // are only reached when items holds at least one entry.
        if (items!=null&&items.size()>0){
            return items.size();
        }else {
            return 0;
        }
    }

    /**
     * The comparison dereferences each item's sender login and the signed-in user's login, so
     * every item needs a sender with a login and a user must be signed in.
     */
    @Override
    public int getItemViewType(int position) {
        // messages sent by the logged-in user use the right-aligned layout
        if (items.get(position).getSendUser().getLogin().equals(AppSession.getInstance().getUserDto().getLogin())){
            return viewTypeSelf;
        }else {
            return viewTypeOther;
        }
    }

    /**
     * Looks up the row views once per inflated row, so binding does not repeat findViewById.
     */
    public class FollowDetailViewHolder extends RecyclerView.ViewHolder{
        private ShapeImageView avatarImage;
        private ShapeImageView authorAvatar;
        private TextView authorName;
        private ImageView coverImage;
        private ImageView pauseCover;
        public FollowDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            this.avatarImage=itemView.findViewById(R.id.friend_image);
            this.authorAvatar=itemView.findViewById(R.id.videoauthor_image);
            this.authorName=itemView.findViewById(R.id.videoauthor_name);
            this.coverImage=itemView.findViewById(R.id.video_cover);
            this.pauseCover=itemView.findViewById(R.id.pause_corver);
        }
    }

    public void setOnVideoClickListener(OnVideoClickListener listener){
        this.videoClickListener=listener;
    }

    /**
     * Receives the id of the video whose row was tapped.
     */
    public interface OnVideoClickListener{
        void onVideoClick(long id);
    }
}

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
import com.talvoro.nxlearn.databean.NxShortVideo;
import com.talvoro.nxlearn.utility.ShapeImageView;

import java.util.List;

import com.bumptech.glide.Glide;
import unnamed.AppSession;

public class FriendVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<NxShortVideo> videos;
    private ItemClickListener listener;

    public FriendVideoAdapter(Context context,List<NxShortVideo> videos){
        this.context = context;
        this.videos = videos;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemView = layoutInflater.inflate(R.layout.item_worksvideo,parent,false);
        return new FriendVideoHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (videos != null && videos.size() > 0){
            if (videos.get(position).getImageUrl() != null){
                Glide.with(context)
                        .load(videos.get(position).getImageUrl())
                        .apply(AppSession.defaultImageOptions())
                        .into(((FriendVideoHolder)holder).videoView);
            }else {
                Glide.with(context)
                        .load(R.drawable.test_head_image)
                        .apply(AppSession.defaultImageOptions())
                        .into(((FriendVideoHolder)holder).videoView);
            }
            ((FriendVideoHolder) holder).likeNumber.setText(""+videos.get(position).getLikeCount());
            if (videos.get(position).isLoved()){
                ((FriendVideoHolder) holder).likeMark.setImageResource(R.drawable.like1);
            }else {
                ((FriendVideoHolder) holder).likeMark.setImageResource(R.drawable.like);
            }

            ((FriendVideoHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(videos.get(position).getStorePath(),videos.get(position).getId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (videos != null){
            return videos.size();
        }
        return 0;
    }

    public class FriendVideoHolder extends RecyclerView.ViewHolder{
        private ShapeImageView videoView;
        private ImageView likeMark;
        private TextView likeNumber;

        public FriendVideoHolder(View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.video_view);
            likeMark = itemView.findViewById(R.id.like_mark);
            likeNumber = itemView.findViewById(R.id.like_number);
        }
    }

    public interface ItemClickListener{
        void onItemClick(String storePath,long id);
    }
    public void setItemClickListener(ItemClickListener l) {
        listener = l;
    }
}

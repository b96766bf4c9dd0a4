/*
 * Shows each local video as a row with its thumbnail, name and duration in seconds. A tap on a
 * row's info layout is reported to one listener by position. Thumbnails are fetched from
 * LocalVideoLoader by video id while binding and handed to Glide. When no bitmap is returned,
 * error_head_image is shown instead.
 */
package com.talvoro.nxlearn.recorder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.utility.ShapeImageView;

import java.util.List;

import unnamed.LocalVideoInfo;
import unnamed.LocalVideoLoader;

public class LocalVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //上下文
    private Context context;
    private OnItemClickListener listener;
    //视频列表
    private List<LocalVideoInfo> videos;

    /**
     * The list is stored as given; the adapter neither sorts nor filters it.
     */
    public LocalVideoAdapter(Context context,List<LocalVideoInfo> videos)
    {
        this.context = context;
        this.videos = videos;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_local_video,parent,false);
        return new LocalVideoHolder(view);
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // getItemCount is already 0 for a null or empty list, so this guard does not change what
        // is drawn.
        if (videos != null && videos.size() > 0){
            // A null name shows a fixed placeholder instead.
            if (videos.get(position).getName() != null){
                ((LocalVideoAdapter.LocalVideoHolder)holder).nameText.setText(videos.get(position).getName());
            } else {
                ((LocalVideoHolder) holder).nameText.setText("?????");
            }
            if (videos.get(position).getDuration() != 0){
                // Milliseconds become whole seconds by truncation: 45,800 ms shows as 45秒.
                long duration = videos.get(position).getDuration() / 1000;
                ((LocalVideoHolder) holder).durationText.setText(duration + "秒");
            } else {
                ((LocalVideoHolder) holder).durationText.setText("0秒");
            }

            // The lookup runs on the binding thread, which is the main thread, once per bind.
            Bitmap bitmap = LocalVideoLoader.getInstance(context).getThumbnail(videos.get(position).getId());
            if (bitmap!= null){
                Glide.with(context).load(bitmap).into(((LocalVideoHolder)holder).thumbnail);
            }else {
                Glide.with(context).load(R.drawable.error_head_image).into(((LocalVideoHolder)holder).thumbnail);
            }

            ((LocalVideoHolder)holder).infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setOnItemClickListener must have been called before any tap, since listener
                    // is used without a null check; position is the one captured at bind time.
                    listener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for both a null and an empty list.
        if (videos != null && videos.size() > 0){
            return videos.size();
        } else {
            return 0;
        }

    }

    public class LocalVideoHolder extends RecyclerView.ViewHolder{
        //视频图片
        private ShapeImageView thumbnail;
        //名字
        private TextView  nameText;
        //时间
        private TextView durationText;
        //整个信息布局
        private RelativeLayout infoLayout;
        /**
         * Private, so only the enclosing adapter creates holders; each child view is looked up
         * once per inflated row.
         */
        private LocalVideoHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.video_picture);
            nameText = itemView.findViewById(R.id.video_name);
            durationText = itemView.findViewById(R.id.video_time);
            infoLayout = itemView.findViewById(R.id.video_info_layout);
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}

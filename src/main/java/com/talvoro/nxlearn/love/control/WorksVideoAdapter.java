/*
 * Binds video entries to grid cells that show a cover image and a like count, followed by a
 * trailing footer cell. Item cells pass plain clicks, long clicks and delete presses to an
 * ItemActionListener with the position, store path and id, while the cancel button clears the
 * long-click mark itself. The adapter keeps a reference to the caller's list, swapped by setItems
 * and emptied in place by clearItems. hasMore, set by the caller through setHasMore, decides what
 * isLoadingDone reports once the footer is bound.
 */
package com.talvoro.nxlearn.love.control;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.NxLikeVideoDataBean;
import com.talvoro.nxlearn.utility.ShapeImageView;

import java.util.List;

import unnamed.AppSession;

/**
 * Grid adapter for a video list, with one footer row always appended after the items. Binding the
 * footer is also what sets the loadingDone flag the fragment uses for paging.
 */
public class WorksVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The caller's list itself, not a copy. Changes the caller makes show at the next rebind, and
     * clearItems empties the caller's list.
     */
    private List<NxLikeVideoDataBean.ListBean> items;
    private ItemActionListener itemListener;
    /**
     * The view type depends on position only: the last position is the footer and all others are
     * items.
     */
    private int TYPE_ITEM = 0;//正常item
    private int TYPE_FOOT = 1;//尾部
    /**
     * Starts true, so the first footer bind leaves loadingDone false and paging can start.
     */
    private boolean hasMore = true;//分页加载是否还有下一页
    private boolean loadingDone = false;//分页加载是否完成

    public WorksVideoAdapter(Context context, List<NxLikeVideoDataBean.ListBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<NxLikeVideoDataBean.ListBean> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View root = LayoutInflater.from(context).inflate(R.layout.item_worksvideo, parent, false);
            return new WorksVideoHolder(root);
        } else {
            // The footer is inflated without a parent, unlike item cells, so its root layout
            // parameters are not resolved against the RecyclerView.
            return new FootHolder(LayoutInflater.from(context).inflate(R.layout.foot_layout, null));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WorksVideoHolder) {
            final WorksVideoHolder videoHolder = (WorksVideoHolder) holder;

            videoHolder.likeNumber.setText(items.get(position).getLikeCount() + "");
            if (items.get(position).getImageUrl() != null) {
                Glide.with(context).load(items.get(position).getImageUrl()).apply(AppSession.defaultImageOptions()).into(videoHolder.cover);
            } else {
                Glide.with(context).load(items.get(position).getImageUrl()).apply(AppSession.defaultImageOptions()).into(videoHolder.cover);
            }
            // Cells are recycled, so the delete layout must be set in both branches; otherwise a
            // reused cell could keep another item's overlay.
            if (items.get(position).isLongClick()) {
                videoHolder.deleteLayout.setVisibility(View.VISIBLE);
            } else {
                videoHolder.deleteLayout.setVisibility(View.GONE);

            }
            // Each listener captures the position from bind time. It stays right only if the list
            // is not shifted without a rebind, which is why deletions are followed by
            // notifyDataSetChanged.
            videoHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    items.get(position).setLongClick(false);
                    notifyItemChanged(position);
                }
            });
            videoHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itemListener is used without a null check, so setItemListener must be called
                    // before any cell can be pressed.
                    itemListener.onDeleteClick(position, items.get(position).getStorePath(), items.get(position).getId());
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClick(position, items.get(position).getStorePath(), items.get(position).getId());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemListener.onItemLongClick(position, items.get(position).getStorePath(), items.get(position).getId());
                    return true;
                }
            });
        } else {
            FootHolder footHolder = (FootHolder) holder;
            footHolder.footText.setVisibility(View.VISIBLE);

            // If more pages exist, loadingDone is false and the scroll listener may request the
            // next page. If not, loadingDone becomes true and stays so, whenever the footer is
            // bound again, until setHasMore says otherwise.
            if (hasMore) {
                loadingDone = false;
                if (items.size() > 0) {
                    footHolder.footText.setText("");
                }
            } else {
                if (items.size() > 0) {
                    footHolder.footText.setText("");
                    footHolder.footText.setVisibility(View.GONE);
                    loadingDone = true;
                } else {
                    loadingDone = true;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still has a count of 1, the footer alone.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 items the count is 6, so position 5 is the footer and positions 0 to 4
        // are videos.
        if (position == getItemCount() - 1) {
            return TYPE_FOOT;
        } else {
            return TYPE_ITEM;
        }
    }

    public void clearItems() {
        // Empties the shared list in place, so the fragment's list is emptied too, then rebinds so
        // only the footer remains.
        items.clear();
        notifyDataSetChanged();
    }

    //分页加载是否完成
    public boolean isLoadingDone() {
        return loadingDone;
    }

    //设置是否还有下一页
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // The full rebind also rebinds the footer, which is what updates loadingDone to match the
        // new hasMore.
        notifyDataSetChanged();
    }

    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface ItemActionListener {
        void onItemClick(int position, String path, long id);

        void onDeleteClick(int position, String path, long id);

        void onItemLongClick(int position, String path, long id);
    }

    /**
     * Holds the views of one video cell, found once per inflated layout so binding does not search
     * the tree again.
     */
    public class WorksVideoHolder extends RecyclerView.ViewHolder {
        private ShapeImageView cover;//图片
        private ImageView likeMark;//喜欢标志
        private TextView likeNumber;//喜欢数
        private LinearLayout deleteLayout;//删除
        private TextView deleteButton;//删除按钮
        private TextView cancelButton;//取消按钮
        private RelativeLayout infoLayout;//视频信息背景布局

        public WorksVideoHolder(View itemView) {
            super(itemView);
            cover = (ShapeImageView) itemView.findViewById(R.id.video_view);
            likeMark = (ImageView) itemView.findViewById(R.id.like_mark);
            likeNumber = (TextView) itemView.findViewById(R.id.like_number);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.delete_layout);
            deleteButton = (TextView) itemView.findViewById(R.id.delete);
            cancelButton = (TextView) itemView.findViewById(R.id.cancel);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.video_info_layout);
        }
    }

    /**
     * Holds the footer text whose visibility and content are set while the footer is bound.
     */
    class FootHolder extends RecyclerView.ViewHolder {
        private TextView footText;

        public FootHolder(View itemView) {
            super(itemView);
            footText = (TextView) itemView.findViewById(R.id.foot_text);
        }
    }
}

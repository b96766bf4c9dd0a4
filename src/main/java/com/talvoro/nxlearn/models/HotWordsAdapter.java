/*
 * Binds a list of HotWordsV2DataBean words to a RecyclerView as scattered text rows followed by
 * one footer row. Each word's look comes from its stored TextInfo, or is generated once and
 * written back into the item, so the list object doubles as the style store. Tapping a word stores
 * its name with AppSession.setSearchKeyword and then notifies the WordClickListener. Callers use
 * setData and then refresh, and use setHasMore to switch the footer between load-more and no-more
 * states; isNoMoreData reports what the footer last showed.
 */
package com.talvoro.nxlearn.models;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.HotWordsV2DataBean;

import java.util.List;
import java.util.Random;

import unnamed.AppSession;
import unnamed.ColorPalette;

/**
 * Word list with one footer row after the items. Each word keeps a fixed random size, color and x
 * offset across rebinds.
 */
public class HotWordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only to get a LayoutInflater for both kinds of row.
     */
    private Context context;
    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder; the two values
     * must differ.
     */
    private int normalViewType = 0;
    private int footerViewType = 1;
    int listHeight;
    int listWidth;
    private WordClickListener wordClickListener;
    private List<HotWordsV2DataBean>  data;
    /**
     * Scratch reference reused by every bind; afterwards it points at the style of the last word
     * bound, not at any one row.
     */
    private HotWordsV2DataBean.TextInfo currentTextInfo;

    /**
     * Keeps the caller's list object itself, so setInfo writes made while binding show up in that
     * list, and later edits to the list show up here.
     */
    public HotWordsAdapter(Context context, List<HotWordsV2DataBean> data) {
        this.context=context;
        this.data=data;
    }

    /**
     * Does not notify the view, so the caller must refresh it afterwards.
     */
    public void setData(List<HotWordsV2DataBean> data){
        this.data=data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == normalViewType){
            View v= LayoutInflater.from(context).inflate(R.layout.item_recycler_adapter,parent,false);
            // Sizes come from the parent at creation time. Each row is 1/20 of the list height, so
            // about twenty rows fill it.
            listHeight=parent.getHeight();
            listWidth=parent.getWidth();
            NormalHolder viewHolder= new NormalHolder(v);
            ViewGroup.LayoutParams layoutParams=viewHolder.itemView.getLayoutParams();
            // Integer division drops the remainder: a 1000 px tall list gives rows 50 px high, and
            // so does a 1010 px one.
            layoutParams.height=listHeight/20;
            // Rows span the full width, so setX inside the row decides where the word sits
            // horizontally.
            layoutParams.width=listWidth;
            return viewHolder;
        }
        // Inflated without a parent, so the layout params on the footer's root are not applied.
        return new FootHolder(LayoutInflater.from(context).inflate(R.layout.foot_layout,null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer position never gets a NormalHolder, so the else branch handles the footer.
        if(holder instanceof NormalHolder){
            NormalHolder normalHolder=(NormalHolder)holder;
            normalHolder.wordText.setText(data.get(position).getName());
            currentTextInfo=data.get(position).getInfo();
            if(currentTextInfo!=null){
                // TextView.setTextSize(float) takes this value in scaled pixels.
                normalHolder.wordText.setTextSize(currentTextInfo.getFontSize());
                normalHolder.wordText.setTextColor(currentTextInfo.getColor());
                // setX takes pixels measured from the row's left edge.
                normalHolder.wordText.setX(currentTextInfo.getPosX());
            }else {
                int fontSize= AppSession.randomTextSize();
                int color=ColorPalette.COLORS[AppSession.randomColorIndex()];
                // Random.nextInt needs a positive bound, so listWidth must exceed twice
                // getHotWordHalfWidth(). listWidth is only set once a normal holder has been created.
                int posX=new Random().nextInt(listWidth-AppSession.getHotWordHalfWidth()*2);
                // TextInfo takes fontSize, color and posX, in that order.
                currentTextInfo=new HotWordsV2DataBean.TextInfo(fontSize,color,posX);
                normalHolder.wordText.setTextSize(fontSize);
                normalHolder.wordText.setTextColor(color);
                normalHolder.wordText.setX(posX);
                // Storing the generated style on the item keeps the same look when it is rebound
                // after scrolling.
                data.get(position).setInfo(currentTextInfo);
            }

            // A new listener replaces the old one on every bind, so a recycled row opens the item
            // it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // setWordClickListener must be called before any item can be clicked.
                   AppSession.setSearchKeyword(data.get(position).getName());
                   wordClickListener.onWordClicked();
                }
            });
        }else {
            //底部刷新逻辑
            FootHolder footHolder=(FootHolder) holder;
            // Made visible on every bind because the no-more branch hides it; without this step a
            // hidden footer would stay hidden after setHasMore(true).
            footHolder.footText.setVisibility(View.VISIBLE);
            // The load-more text is set only when there are more than 20 items. Otherwise the
            // footer keeps whatever text it already had.
            if(hasMore){
                noMoreData=false;
                if(data.size()>20){
                    //显示加载更多
                    footHolder.footText.setText(R.string.load_more);
                }
            }else {
                // This branch hides the footer and records noMoreData, which isNoMoreData then
                // reports.
                if(data.size()>0){
                    footHolder.footText.setText(R.string.not_data);
                    footHolder.footText.setVisibility(View.GONE);
                    noMoreData=true;
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null list gives no rows at all, not even the footer.
        if(data!=null&&data.size()>0){
            // One extra row for the footer: 25 words give 26 rows, with positions 0 to 24 for
            // words and 25 for the footer.
            return data.size()+1;
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position, so word rows map directly to data indexes.
        if (position == getItemCount() - 1) {
            return footerViewType;
        }
        return normalViewType;
    }
    /**
     * hasMore starts true, so the first footer bind offers loading more; noMoreData changes only
     * when the footer is bound.
     */
    private boolean hasMore=true;
    private boolean noMoreData=false;

    /**
     * Reflects the last footer bind rather than hasMore, so after setHasMore it changes only once
     * the footer has been bound again.
     */
    public boolean isNoMoreData() {
        return noMoreData;
    }

    /**
     * Rebinds everything so the footer reflects the new state.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setWordClickListener(WordClickListener wordClickListener) {
        this.wordClickListener = wordClickListener;
    }
    /**
     * Called after the tapped word has already been stored as the search keyword, so the handler
     * can read it from AppSession.
     */
    public interface WordClickListener{
        public void onWordClicked();
    }
    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class NormalHolder extends RecyclerView.ViewHolder{
        private TextView wordText;
        public NormalHolder(View itemView) {
            super(itemView);
            // R.id.hot_word must exist in item_recycler_adapter; otherwise findViewById returns
            // null and binding fails.
            wordText=(TextView) itemView.findViewById(R.id.hot_word);
        }
    }
    class FootHolder extends RecyclerView.ViewHolder{
        private TextView footText;
        public FootHolder(View itemView) {
            super(itemView);
            // Looks up R.id.foot_text in foot_layout; the footer's text and visibility are set
            // again on each bind.
            footText=(TextView) itemView.findViewById(R.id.foot_text);
        }
    }
}

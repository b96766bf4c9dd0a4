/*
 * Shows tag names as tappable word rows, using the item_gradepop layout, and hands the tapped
 * tag's name to an OnWordClickListener. The row count follows the tag list given to the
 * constructor, which is kept as passed.
 */
package com.talvoro.nxlearn.player.control;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.TagsDataBean;

import java.util.List;

public class SimilarHotWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<TagsDataBean> tags;
    private OnWordClickListener listener;

    public SimilarHotWordAdapter(Context context, List<TagsDataBean> tags) {
        this.context = context;
        this.tags = tags;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gradepop, parent, false);
        return new SimilarHotWordAdapter.SimilarHotWordsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ((SimilarHotWordAdapter.SimilarHotWordsHolder) holder).wordText.setText(tags.get(position).getName());

        ((SimilarHotWordAdapter.SimilarHotWordsHolder) holder).gradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the name from the list at the bound position when tapped. The listener
                // must be set first, because it is called without a null check.
                listener.onWordClick(tags.get(position).getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The tag list must not be null.
        return tags.size();
    }

    public class SimilarHotWordsHolder extends RecyclerView.ViewHolder {
        TextView wordText;
        RelativeLayout gradeLayout;

        public SimilarHotWordsHolder(View view) {
            super(view);
            // The word goes in the view with id text, and the whole grade_layout takes the taps.
            wordText = (TextView) view.findViewById(R.id.text);
            gradeLayout = (RelativeLayout) view.findViewById(R.id.grade_layout);
        }
    }

    public void setListener(OnWordClickListener listener) {
        this.listener = listener;
    }

    public interface OnWordClickListener {
        public void onWordClick(String word);
    }
}

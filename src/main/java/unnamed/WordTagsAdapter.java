/*
 * Turns a list of strings into fixed-size, centred TextViews for TagCloudView and reports the
 * tapped string to one listener. Popularity depends only on position, so colours repeat in a cycle
 * of seven down the list. bindView then replaces the initial blue text with the cloud's colour.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class WordTagsAdapter extends TagsAdapter {
	private OnItemClickListener onItemClickListener;
	private List<String> items;
	private Context context;

	public WordTagsAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// The list is kept as passed, not copied, so later changes to it appear the next time the
		// cloud calls setAdapter.
		return this.items.size();
	}

	@Override
	public View getView(Context context, final int position, ViewGroup parent) {
		TextView textView = new TextView(context);
		// These sizes are raw pixels, not density-scaled units.
		textView.setLayoutParams(new ViewGroup.MarginLayoutParams(200, 100));
		textView.setText(this.items.get(position));
		textView.setTextColor(Color.BLUE);
		textView.setGravity(Gravity.CENTER);
		// setOnItemClickListener must be called before any click, because the listener is used
		// without a null check.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// position is captured when the view is built, so a tap reports the item at that
				// index.
				WordTagsAdapter.this.onItemClickListener.onItemClick(WordTagsAdapter.this.items.get(position));
			}
		});
		return textView;
	}

	/**
	 * With seven or more items the highest popularity is 6. Positions 0, 7, 14 then get
	 * lightColor, and positions 6, 13 get darkColor.
	 */
	@Override
	public int getPopularity(int position) {
		// This gives seven popularity levels. For example, position 9 maps to level 2.
		return position % 7;
	}

	@Override
	public void bindView(View view, int color) {
		((TextView)view).setTextColor(color);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(String item);
	}
}

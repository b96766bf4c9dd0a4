package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ColorGridAdapter extends SimpleAdapter {
	private OnItemClickListener onItemClickListener;
	private List<String> items;
	private Context context;

	public ColorGridAdapter(Context context, List<String> items) {
		this.items = new ArrayList<>();
		this.context = context;
		// The caller's list is stored as given and replaces the empty list created above.
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public View getView(Context context, final int position, ViewGroup parent) {
		TextView textView = new TextView(context);
		// These sizes are raw pixels, not density-scaled units.
		textView.setLayoutParams(new ViewGroup.MarginLayoutParams(200, 100));
		textView.setText(this.items.get(position));
		textView.setTextColor(-16776961);
		textView.setGravity(Gravity.CENTER);
		// setOnItemClickListener must be called before any click, because the listener is used
		// without a null check.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ColorGridAdapter.this.onItemClickListener.onItemClick(ColorGridAdapter.this.items.get(position));
			}
		});
		return textView;
	}

	@Override
	public int getItemViewType(int position) {
		// This gives seven view types. For example, position 9 maps to type 2.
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

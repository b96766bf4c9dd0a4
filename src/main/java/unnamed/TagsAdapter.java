/*
 * TagCloudView first calls getCount and getPopularity for every position. It then calls getView
 * and bindView once per tag, passing bindView the view getView just returned and a colour derived
 * from that tag's popularity.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter of TagCloudView: the tag count, one view per tag, the tag's popularity
 * and the colour the cloud gives the tag for that popularity.
 */
public abstract class TagsAdapter {

    public abstract int getCount();

    public abstract View getView(Context context, int position, ViewGroup parent);

    /**
     * Popularity of the tag; 0 is the least popular.
     */
    public abstract int getPopularity(int position);

    public abstract void bindView(View view, int color);
}

// Stand-in for the banner 1.x view library (com.youth.banner), which no registry serves: the app's way of
// putting one banner image (whatever object it listed: URL, resource id, file) into an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}

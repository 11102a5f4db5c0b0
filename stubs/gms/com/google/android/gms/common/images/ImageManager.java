// Stand-in for the Play Games service: an image loader that loads nothing, for running the game without a device.
package com.google.android.gms.common.images;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public class ImageManager {

    private ImageManager() {
    }

    public static ImageManager create(Context context) {
        return new ImageManager();
    }

    // Leaves the view as it is.
    public void loadImage(ImageView imageView, Uri uri) {
    }
}

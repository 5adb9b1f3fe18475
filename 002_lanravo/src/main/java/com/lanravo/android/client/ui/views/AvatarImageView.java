package com.lanravo.android.client.ui.views;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanravo.ImageViewBitmapLoader;

/**
 * An image view for a player's avatar: it shows the default image until the image at its URL has
 * been loaded.
 */
public class AvatarImageView extends ImageView {
    private String url;
    private String loadedUrl;
    private int defaultImageId;
    private ImageViewBitmapLoader loader;

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setDefaultImage(int resourceId) {
        this.defaultImageId = resourceId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Loads the image at the URL unless it is the one already shown. */
    public void loadImage() {
        if (url != null && url.equals(loadedUrl)) {
            return;
        }
        refresh();
    }

    /** Shows the default image and loads the image at the URL again. */
    public void refresh() {
        cancelLoading();
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        }
        loadedUrl = null;
        if (url == null || url.length() == 0) {
            return;
        }
        loadedUrl = url;
        loader = new ImageViewBitmapLoader(url, this);
        loader.execute();
    }

    /** Stops a load in progress; the image shown stays. */
    public void cancelLoading() {
        if (loader != null && loader.getStatus() != AsyncTask.Status.FINISHED) {
            loader.cancel(true);
            loadedUrl = null;
        }
        loader = null;
    }
}

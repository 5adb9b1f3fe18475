package com.lanravo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lanravo.android.client.Analytics;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image and shows it in the image view. A failed download leaves the view as it
 * was; a cancelled one does not touch it.
 */
public final class ImageViewBitmapLoader extends AsyncTask<Void, Void, Bitmap> {
    private final String url;
    private final ImageView imageView;

    public ImageViewBitmapLoader(String url, ImageView imageView) {
        this.url = url;
        this.imageView = imageView;
    }

    @Override
    protected final Bitmap doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Analytics.logWarn("LANRAVO", "Could not load image " + url + ": " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && !isCancelled()) {
            imageView.setImageBitmap(bitmap);
        }
    }
}

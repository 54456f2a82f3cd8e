/*
 * The download runs off the main thread in doInBackground, and the decoded bitmap, or null on
 * failure, reaches onPostExecute on the main thread. The caller must set the view's tag to the
 * same address before executing, or nothing is shown.
 */
package com.jalmemex.bis.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the image at an address in the background and shows it in the ImageView when it arrives,
 * if the view's tag still names this address.
 */
public class ChargeImage extends AsyncTask<Void, Void, Bitmap> {

    private final String url;
    private final ImageView imageView;

    public ChargeImage(String url, ImageView imageView) {
        this.url = url;
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // try-with-resources closes the stream; decodeStream gives null for data it cannot decode,
        // which ends like a failed download.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.i("ChargeImage", "Image non chargée : " + url);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // If the view was given another address while loading, its tag no longer equals url and
        // the late bitmap is dropped rather than shown over the newer one.
        if (bitmap != null && url.equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
        }
    }
}

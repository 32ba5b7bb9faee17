package app.image;

import android.graphics.Bitmap;

import request.ImageRequest;

/**
 * Builds an [ImageRequest] from a URL, the given settings and bitmaps.
 */
public final class ImageRequestFactory {
    public final ImageRequest request;

    /**
     * @param url     - image to load
     * @param options - source and options of the request
     * @param bitmaps - bitmaps of the request
     */
    public ImageRequestFactory(String url, ImageSettings options, Bitmap[] bitmaps) {
        // options must not be null, or reading its fields throws NullPointerException.
        ImageRequest builder = new ImageRequest(1);
        builder.url = url;
        // Stores the caller's array itself, so later changes to it show in the request.
        builder.bitmaps = bitmaps;
        builder.source = options.source;
        builder.options = options.options;
        this.request = builder;
    }
}

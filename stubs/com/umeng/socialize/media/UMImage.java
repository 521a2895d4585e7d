// Stand-in for the share SDK's UMImage (no registry serves the SDK): an image to share, as the Uri
// that Android's ACTION_SEND carries. A Bitmap is written to the cache folder first.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMImage {
    public final Uri uri;

    public UMImage(Context context, String url) {
        uri = Uri.parse(url);
    }

    public UMImage(Context context, File file) {
        uri = Uri.fromFile(file);
    }

    public UMImage(Context context, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        uri = Uri.fromFile(file);
    }

    /** ACTION_SEND has no place for a thumbnail. */
    public void setThumb(UMImage thumb) {
    }
}

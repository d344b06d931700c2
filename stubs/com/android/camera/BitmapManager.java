// Stand-in for BitmapManager of the AOSP camera/gallery crop code the app bundled (not on Maven
// Central): decodes bitmaps and media thumbnails.
package com.android.camera;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.FileDescriptor;

public class BitmapManager {
    private static final BitmapManager INSTANCE = new BitmapManager();

    public static BitmapManager instance() {
        return INSTANCE;
    }

    public Bitmap decodeFileDescriptor(FileDescriptor fd, BitmapFactory.Options options) {
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    public Bitmap getThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options, boolean isVideo) {
        return isVideo ? MediaStore.Video.Thumbnails.getThumbnail(cr, origId, kind, options)
                : MediaStore.Images.Thumbnails.getThumbnail(cr, origId, kind, options);
    }
}

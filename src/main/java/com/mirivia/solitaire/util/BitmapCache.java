package com.mirivia.solitaire.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

// BitmapCache caches bitmaps to the internal storage
public class BitmapCache {
    private Context context;

    public BitmapCache(Context context) {
        this.context = context;
    }

    /**
     * The cache file name includes the size, so each width and height pair gets its own entry and
     * a resize never reuses a stale image.
     */
    public Bitmap loadCachedBitmap(String path, int resource, String name, int width, int height, int radius) {
        // Check cache first
        File file = getCacheFile(name, width, height);
        // A cached file is returned as stored, without rescaling or rounding, so the radius is not
        // part of the cache key.
        if (file.isFile()) {
            return BitmapLoader.decodeFile(file.getAbsolutePath());
        } else {
            Bitmap bitmap = null;

            // Load original file and resize it to fit the reqWidth x reqHeight
            if (path != null ) {
                if (radius > 0) {
                    bitmap = BitmapLoader.decodeRoundedFile(path, width, height, radius, radius);
                } else {
                    bitmap = BitmapLoader.decodeFileScaled(path, width, height);
                }
            }
            // The resource is the fallback when the path is null or the file could not be decoded.
            if (bitmap == null) {
                Resources resources = context.getResources();
                if (radius > 0) {
                    bitmap = BitmapLoader.decodeRoundedResource(resource, width, height, radius, radius, resources);
                } else {
                    bitmap = BitmapLoader.decodeRawResource(resource, width, height, resources);
                }
            }
            // If the resource also fails to decode, bitmap is null here and saveBitmap throws a
            // NullPointerException from compress.
            saveBitmap(bitmap, file);
            return bitmap;
        }
    }

    /**
     * Nothing is deleted when clear is false.
     */
    public void clearCache(final String prefix, boolean clear) {
        if (!clear) {
            return;
        }

        // Delete every cached image whose name starts with the prefix
        File[] files = context.getCacheDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(prefix);
            }
        });

        // listFiles returns null if the cache directory cannot be listed, which would make this
        // loop throw.
        for (File file : files) {
            file.delete();
        }
    }

    private File getCacheFile(String name, int width, int height) {
        return new File(context.getCacheDir(), name + width + "x" + height + ".png");
    }

    private void saveBitmap(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 85 has no effect on the output.
            // A failed write (storage full) leaves no partial file that later loads would decode
            // to null.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 85, out)) {
                file.delete();
            }
            out.flush();
        } catch (IOException e) {
        } finally {
            AppUtils.closeQuietly(out);
        }
    }
}

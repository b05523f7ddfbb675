/*
 * Decodes bitmaps from raw resources and files at a requested size, optionally with rounded
 * corners. Both the raw-resource path and the file path go through decodeStreamScaled. It picks a
 * power-of-two sample size with calculateSampleSize, decodes only a centred region matching the
 * target aspect ratio, then scales it to exactly the requested width and height, so the image is
 * cropped rather than stretched. decodeResource instead decodes the whole image and accepts -1 for
 * one dimension to keep proportions. Intermediate bitmaps are recycled once a replacement exists.
 */
package com.mirivia.solitaire.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

// Loads bitmaps from resources and files
public class BitmapLoader {


    /**
     * Returns null when decoding fails or the stream cannot be read, and the stream is closed in
     * every case. Width and height must both be positive, because the IllegalArgumentException
     * from decodeStreamScaled is not caught here.
     */
    public static Bitmap decodeRawResource(int resourceId, int desiredWidth, int desiredHeight, Resources resources) {
        InputStream in = null;
        Bitmap bitmap = null;
        try {
            in = resources.openRawResource(resourceId);
            bitmap = decodeStreamScaled(in, desiredWidth, desiredHeight);
        } catch (IOException e) {
            return bitmap;
        } finally {
            AppUtils.closeQuietly(in);
        }
        return bitmap;
    }

    public static Bitmap decodeResource(int resourceId, int desiredWidth, int desiredHeight, Resources resources) {
        // Get bounds
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        // This first pass only fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resourceId, options);
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight,
                desiredWidth, desiredHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId, options);
        if (bitmap == null) {
            return null;
        }

        // Scale proportionally to fit
        if (desiredWidth == -1) {
            // A -1 width follows the height's ratio: a 400x200 decoded bitmap with desired height
            // 100 gives width 400 * 0.5 = 200.
            desiredWidth = (int) (bitmap.getWidth() * ((float) desiredHeight / bitmap.getHeight()));
        } else if (desiredHeight == -1) {
            desiredHeight = (int) (bitmap.getHeight() * ((float) desiredWidth / bitmap.getWidth()));
        }
        // Scales without filtering. If a new bitmap comes back, the sampled one is recycled;
        // otherwise the sampled one is itself the result and is kept.
        Bitmap output = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, false);
        if (output != bitmap) {
            recycleBitmap(bitmap);
        }
        return output;
    }

    /**
     * Decodes the file at its stored size with no sampling or cropping, and gives null if the file
     * cannot be decoded.
     */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeFileScaled(String pathName, int desiredWidth, int desiredHeight) {
        // A null path yields null rather than an exception, which lets decodeRoundedFile pass it
        // on unchanged.
        if (pathName == null) {
            return null;
        }
        FileInputStream in = null;
        Bitmap bitmap = null;
        try {
            in = new FileInputStream(pathName);
            bitmap = decodeStreamScaled(in, desiredWidth, desiredHeight);
        } catch (IOException e) {
            return bitmap;
        } finally {
            AppUtils.closeQuietly(in);
        }

        return bitmap;
    }

    /**
     * The resource is cropped and scaled first, so the corner radii apply at the final size.
     */
    public static Bitmap decodeRoundedResource(int resourceId, int desiredWidth, int desiredHeight, int rx, int ry, Resources resources) {
        Bitmap raw = decodeRawResource(resourceId, desiredWidth, desiredHeight, resources);
        return roundCorners(raw, rx, ry);
    }

    public static Bitmap decodeRoundedFile(String pathName, int desiredWidth, int desiredHeight, int rx, int ry) {
        Bitmap raw = decodeFileScaled(pathName, desiredWidth, desiredHeight);
        return roundCorners(raw, rx, ry);
    }

    private static Bitmap roundCorners(Bitmap bitmap, float rx, float ry) {

        // Non-positive radii or a null input return the input unchanged, so no copy is made and
        // nothing is recycled.
        if (rx <= 0 || ry <= 0 || bitmap == null) {
            return bitmap;
        }

        // Generate a cut out of paper. First paint the rectangle as our "paper".
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, rx, ry, paint);
        // The output starts fully transparent and the rounded rectangle is drawn opaque. SRC_IN
        // then keeps the bitmap only where that shape has alpha, so the corners stay transparent
        // and the paint colour itself never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // Then clean up the old bitmap.
        recycleBitmap(bitmap);

        return output;
    }

    /**
     * Skips null and already recycled bitmaps, so repeated calls on the same bitmap are harmless.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    // Calculates sample size for scaling a bitmap
    private static int calculateSampleSize(int realWidth, int realHeight, int desiredWidth, int desiredHeight) {
        int sampleSize = 1;
        if (desiredHeight != -1 && realHeight > desiredHeight || desiredWidth != -1 && realWidth > desiredWidth) {
            int halfHeight = realHeight / 2;

            // Doubles the sample size while both halved dimensions divided by it still exceed
            // their targets, which keeps the decoded size at least the target. For 2000x1000 to
            // 300x200, the halves are 1000x500; at 1 and 2 both still exceed, but at 4 the height
            // gives 125, not above 200, so the result is 4 and the decode is 500x250.
            for (int halfWidth = realWidth / 2;
                 (desiredHeight == -1 || halfHeight / sampleSize > desiredHeight)
                         && (desiredWidth == -1 || halfWidth / sampleSize > desiredWidth); sampleSize *= 2) {
            }
        }
        return sampleSize;
    }

    // Scales a bitmap, saves memory by using BitmapRegionDecoder
    private static Bitmap decodeStreamScaled(InputStream inputStream, int desiredWidth, int desiredHeight) throws IOException {
        // Both targets must be positive; the -1 proportional sizing of decodeResource is not
        // accepted here.
        if (desiredHeight <= 0 || desiredWidth <= 0) {
            throw new IllegalArgumentException("reqWidth and reqHeight must be > 0");
        }
        // The region decoder reports the full image size without decoding pixels and can decode
        // just a sub-rectangle.
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(inputStream, true);
        if (decoder == null) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = calculateSampleSize(decoder.getWidth(), decoder.getHeight(), desiredWidth, desiredHeight);
        float scale1 = (decoder.getWidth() / options.inSampleSize) / (float) desiredWidth;
        float scale2 = (decoder.getHeight() / options.inSampleSize) / (float) desiredHeight;
        // The smaller ratio fits the target aspect ratio inside the sampled image. For a 500x250
        // sample and a 300x200 target, the ratios are 1.667 and 1.25, the scale is 1.25, and the
        // region is 375x250 sampled pixels.
        float scale = Math.min(scale1, scale2);
        int regionWidth = (int) (desiredWidth * scale);
        int regionHeight = (int) (desiredHeight * scale);
        // The region is given in full-size pixels, so the sampled sizes are multiplied back by
        // inSampleSize to centre it.
        int leftOffset = (decoder.getWidth() - regionWidth * options.inSampleSize) / 2;
        int topOffset = (decoder.getHeight() - regionHeight * options.inSampleSize) / 2;
        // Continuing the example at sample size 4, a region width of 1500 out of 2000 gives a left
        // offset of 250, and a height of 1000 out of 1000 gives a top offset of 0.
        Bitmap raw = decoder.decodeRegion(new Rect(leftOffset, topOffset,
                regionWidth * options.inSampleSize + leftOffset,
                options.inSampleSize * regionHeight + topOffset), options);

        if (raw != null) {
            // Brings the region to exactly the requested size, for example from 375x250 down to
            // 300x200.
            Bitmap output = Bitmap.createScaledBitmap(raw, desiredWidth, desiredHeight, false);
            // The decoder is recycled only on success; when raw is null it is left for garbage
            // collection. createScaledBitmap returns raw itself when it already has the size.
            if (output != raw) {
                recycleBitmap(raw);
            }
            decoder.recycle();
            return output;
        }

        return null;
    }

}

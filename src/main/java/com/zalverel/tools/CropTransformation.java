/*
 * Glide transformation that scales a bitmap to cover a fixed target size and crops the overflow,
 * keeping the top, centre or bottom of the image. The output bitmap is taken from Glide's bitmap
 * pool when one fits and is returned wrapped so the pool can reuse it.
 */
package com.zalverel.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class CropTransformation implements Transformation<Bitmap> {

    public enum CropType {
        TOP,
        CENTER,
        BOTTOM
    }

    private final BitmapPool bitmapPool;
    private int width;
    private int height;
    private final CropType cropType;

    public CropTransformation(Context context, int width, int height, CropType cropType) {
        this(Glide.get(context).getBitmapPool(), width, height, cropType);
    }

    private CropTransformation(BitmapPool pool, int width, int height, CropType cropType) {
        this.bitmapPool = pool;
        this.width = width;
        this.height = height;
        this.cropType = cropType;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource , int outWidth, int outHeight) {

        Bitmap source = resource.get();
        // A zero dimension falls back to the first source's size, and the field keeps that value,
        // so later calls and getId use it.
        width = (width == 0) ? source.getWidth() : width;
        height = (height == 0) ? source.getHeight() : height;
        Bitmap.Config config =
                source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;

        Bitmap result = bitmapPool.get(width, height, config);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, config);
        }

        // The larger ratio makes the image cover the target. For example, a 100x100 target and a
        // 200x100 source give scale max(0.5, 1) = 1, scaled width 200 and dx = (100 - 200) / 2 =
        // -50, so 50 px are cut from each side.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());

        // Compute the scaled dimensions
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();

        float dx = (width - scaledWidth) / 2f;
        float dy = getTop(scaledHeight);

        RectF target = new RectF(dx, dy, dx + scaledWidth, dy + scaledHeight);

        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(source, null, target, null);
        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public String getId() {
        return "CropTransformation(width=" + width + ", height=" + height + ", cropType=" + cropType + ")";
    }

    /**
     * Vertical offset of the scaled image; with height 100 and scaled height 300, CENTER gives
     * -100 and BOTTOM gives -200.
     */
    private float getTop(float scaledHeight) {
        switch (cropType) {
            case TOP:
                return 0f;
            case CENTER:
                return (height - scaledHeight) / 2f;
            case BOTTOM:
                return height - scaledHeight;
            default:
                return 0;
        }
    }
}

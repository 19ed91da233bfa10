/*
 * Picasso transformation that draws the source into a bitmap shrunk by the sampling factor and
 * then blurs it with the given radius. On API 17 and up it uses the RenderScript blur and falls
 * back to the software blur when RenderScript throws; below API 17 it uses the software blur. The
 * key carries both settings.
 */
package de.velmevel.plakaat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation {
    private static int defaultRadius = 25;
    private static int defaultSampling = 1;
    private Context context;
    private int radius;
    private int sampling;

    public BlurTransformation(Context context, int radius, int sampling) {
        this.context = context.getApplicationContext();
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Integer division, so sampling must be at least 1. A 1000x600 source with sampling 4
        // gives a 250x150 bitmap, and a sampling above a side length gives a zero size, which
        // createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth() / sampling, source.getHeight() / sampling, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);
        // RenderScript blur from API 17 on, software blur before that or when RenderScript fails
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                bitmap = jp.wasabeef.picasso.transformations.internal.RSBlur.blur(context, bitmap, radius);
            } catch (RSRuntimeException e) {
                bitmap = jp.wasabeef.picasso.transformations.internal.FastBlur.blur(bitmap, radius, true);
            }
        } else {
            bitmap = jp.wasabeef.picasso.transformations.internal.FastBlur.blur(bitmap, radius, true);
        }

        return bitmap;
    }

    @Override
    public String key() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}

/*
 * A Glide transformation that cuts the square centre of a bitmap into a circle on a transparent
 * background. When borderWidth is positive it also strokes a ring in borderColor. equals, hashCode
 * and updateDiskCacheKey all use both border values, so different borders are cached as different
 * results.
 */
package com.fenlatro.hochat.util.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Crops the image to a centred circle, optionally with a border of borderWidth px. */
public class CircleImageTransformation extends BitmapTransformation {
    private static final String ID = "com.fenlatro.hochat.util.img.CircleImageTransformation";

    private final int borderColor;
    private final int borderWidth;

    public CircleImageTransformation(Context context) {
        this(context, 0, 0);
    }

    public CircleImageTransformation(Context context, int borderColor, int borderWidth) {
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The output is a square whose side is the source's shorter side, whatever outWidth and
        // outHeight ask for.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // Alpha is enabled so the area outside the circle stays transparent.
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the source so its centre lies under the circle: a 200x100 source gives size 100
        // and a shift of (-50, 0).
        matrix.setTranslate(-(toTransform.getWidth() - size) / 2f, -(toTransform.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(borderColor);
            border.setStrokeWidth(borderWidth);
            // The stroke is centred on its path, so the radius is cut by half the width to keep
            // the ring inside the bitmap: size 100 and width 4 draw at radius 48, covering 46 to
            // 50.
            canvas.drawCircle(r, r, r - borderWidth / 2f, border);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleImageTransformation
                && ((CircleImageTransformation) o).borderColor == borderColor
                && ((CircleImageTransformation) o).borderWidth == borderWidth;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + borderColor * 17 + borderWidth;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        // Eight bytes: the colour, then the width, as big-endian ints.
        messageDigest.update(ByteBuffer.allocate(8).putInt(borderColor).putInt(borderWidth).array());
    }
}

/*
 * Shows a cached image file, named by the "filename" intent extra, full screen. Tapping anywhere
 * closes it. The image is downsampled to about half the display size and rotated according to its
 * EXIF orientation. The bitmap that is shown is kept in a field so that onDestroy can recycle it.
 */
package com.fenlatro.hochat.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.FileUtil;
import com.fenlatro.hochat.util.ToastUtil;

import java.io.IOException;

/**
 * 点击查看图片
 */
public class ImageViewActivity extends BaseActivity {
    private Bitmap bitmap;

    @Override
    protected int getLayoutId() {
        // Sets the fullscreen window flag as a side effect of supplying the layout id.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_image_view;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        RelativeLayout root = findViewById(R.id.root);
        root.setOnClickListener(view -> finish());

        String filename = getIntent().getStringExtra("filename");
        ImageView image = findViewById(R.id.image);
        // getImage returns null if decoding or EXIF reading fails, and the image view is then left
        // empty.
        bitmap = getImage(FileUtil.getCacheFilePath(filename));
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }
    }

    private Bitmap getImage(String image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass returns null, and the local is overwritten by the real decode
        // below.
        Bitmap bitmap = BitmapFactory.decodeFile(image, options);// 此时返回bm为空
        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;
        // 缩放
        int maxWidth = 0, maxHeight = 0;
        // The target is half the display, for example 540x405 for a 4000x3000 image on a 1080-wide
        // display. The loop then doubles the sample size from 1 to 2 to 4 and stops there, because
        // 2000 / 4 = 500 is not above 540.
        if (imgWidth > imgHeight) {
            maxWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;
            maxHeight = maxWidth * imgHeight / imgWidth;
        } else {
            maxHeight = getWindowManager().getDefaultDisplay().getHeight() / 2;
            maxWidth = imgWidth * maxHeight / imgHeight;
        }
        int be = 1;
        if (imgHeight > maxHeight || imgWidth > maxWidth) {
            int nextHeight = imgHeight / 2;
            int nextWidth = imgWidth / 2;
            while ((nextHeight / be) > maxHeight
                    && (nextWidth / be) > maxWidth) {
                be *= 2;
            }
        }

        try {
            options.inSampleSize = be;
            options.inJustDecodeBounds = false;
            // This matrix carries only rotation, so the output keeps the sampled size.
            Matrix m = new Matrix();
            bitmap = BitmapFactory.decodeFile(image, options);
            if (bitmap == null) {
                ToastUtil.show(R.string.file_not_found);
                return null;
            }
            ExifInterface tag = new ExifInterface(image);
            int format = tag.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (format == ExifInterface.ORIENTATION_ROTATE_180) {
                m.postRotate(180);
            } else if (format == ExifInterface.ORIENTATION_ROTATE_90) {
                m.postRotate(90);
            }
            // Returns a new rotated copy. This local bitmap shadows the field; the caller stores
            // the returned copy in the field.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the displayed bitmap and clears the reference, so it is released once the
        // screen is gone.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }
}

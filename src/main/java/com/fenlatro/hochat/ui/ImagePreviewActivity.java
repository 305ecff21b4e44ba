/*
 * Shows a preview of a local image file whose path arrives in the launching intent, and lets the
 * user confirm it. The file is decoded twice: once for its dimensions, then again downsampled
 * toward a size that fits the display. EXIF orientation is applied before the result is shown. A
 * checkbox is labelled with the file size, and tapping the title's more-text action returns the
 * path and checkbox state to the caller.
 */
package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.widget.BaseTitle;

import java.io.File;
import java.io.IOException;

/**
 * 图片预览显示
 */
public class ImagePreviewActivity extends BaseActivity {
    private CheckBox isOri;
    private String path;

    @Override
    protected void main(Bundle savedInstanceState) {
        path = getIntent().getStringExtra("path");
        isOri = findViewById(R.id.isOri);
        BaseTitle title = findViewById(R.id.imagePreviewTitle);
        // Hands the path and the checkbox state back with RESULT_OK, then closes this screen.
        title.setMoreTextAction(view -> {
            Intent i = new Intent();
            i.putExtra("path", path);
            i.putExtra("isOri", isOri.isChecked());
            setResult(RESULT_OK, i);
            finish();
        });
        showImage();
    }

    private void showImage() {
        // An empty path leaves the preview blank and the activity open.
        if (path.equals("")) {
            return;
        }

        File file = new File(path);
        // A missing file closes the activity without setting a result here.
        if (!file.exists()) {
            finish();
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Closes only when both the file length and the decoded width are zero.
        if (file.length() == 0 && options.outWidth == 0) {
            finish();
            return;
        }

        long fileLength = file.length();
        if (fileLength == 0) {
            // Estimates a size from the pixel count, for example 300x200 gives 60000 / 3 = 20000
            // bytes, shown as 19K.
            fileLength = options.outWidth * options.outHeight / 3;
        }

        int ow = options.outWidth;
        int oh = options.outHeight;
        int showWidth = 0, showHeight = 0;
        // Landscape images are fitted to the display width and all others to its height, keeping
        // the aspect ratio, for example 4000x3000 on a 1080-wide display gives 1080x810.
        if (ow > oh) {
            showWidth = getWindowManager().getDefaultDisplay().getWidth();
            showHeight = (int) (showWidth * oh / ow);
        } else {
            showHeight = getWindowManager().getDefaultDisplay().getHeight();
            showWidth = (int) (ow * showHeight / oh);
        }

        int sample = 1;
        // The sample size doubles while half the image, divided by it, still exceeds the target in
        // both dimensions; for 4000x3000 into 1080x810 it stops at 2, decoding about 2000x1500.
        if (oh > showHeight || ow > showWidth) {
            int halfHeight = oh / 2;
            int halfWidth = ow / 2;
            while ((halfHeight / sample) > showHeight
                    && (halfWidth / sample) > showWidth) {
                sample *= 2;
            }
        }

        isOri.setText(getString(R.string.chat_image_preview_ori) + "(" + getFileSize(fileLength) + ")");

        try {
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
            // These factors stretch the sampled bitmap to the target size, for example 1080 / 2000
            // = 0.54 in both directions.
            float widthScale = (float) showWidth / (ow / sample);
            float heightScale = (float) showHeight / (oh / sample);
            Matrix m = new Matrix();
            m.postScale(widthScale, heightScale);
            Bitmap bm = BitmapFactory.decodeFile(path, options);
            if (bm == null) {
                ToastUtil.show(R.string.chat_image_preview_load_err);
                return;
            }
            ExifInterface tag = new ExifInterface(path);
            int format = tag.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Rotation is post-applied, so it happens after the scale.
            if (format == ExifInterface.ORIENTATION_ROTATE_180) {
                m.postRotate(180);
            } else if (format == ExifInterface.ORIENTATION_ROTATE_90) {
                m.postRotate(90);
            }
            Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), m, true);
            ImageView imageView = findViewById(R.id.image);
            imageView.setImageBitmap(newbm);
        } catch (IOException e) {
            ToastUtil.show(R.string.chat_image_preview_load_err);
        }
    }

    /**
     * Uses 1024-based units with integer division, so 1536 gives "1K" and 5000000 gives "4M".
     */
    private String getFileSize(long fileLength) {
        StringBuilder x = new StringBuilder();
        if (fileLength < 1024) {
            x.append(fileLength).append("B");
        } else if (fileLength < 1024 * 1024) {
            x.append(fileLength / 1024).append("K");
        } else {
            x.append(fileLength / (1024 * 1024)).append("M");
        }
        return x.toString();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }
}

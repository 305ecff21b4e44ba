package com.fenlatro.hochat.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenlatro.hochat.interfaces.CommonCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Headless fragment that picks an image from the gallery or the camera, optionally crops it to a
 * square, copies it into the cache directory and hands the File to the callback.
 */
public class ChooseImgFragment extends Fragment {
    private static final String TAG = "ChooseImgFragment";
    private static final int REQUEST_ALBUM = 301;
    private static final int REQUEST_CAMERA = 302;
    private static final int REQUEST_CROP = 303;
    private static final int CROP_SIZE = 400;

    private CommonCallback<File> mCallback;
    private boolean mCrop;
    /** Media store entry the camera writes into; null when the camera returns a thumbnail only. */
    private Uri mCameraUri;

    public void setOnCompleted(CommonCallback<File> callback) {
        mCallback = callback;
    }

    public void forwardAlumb(boolean crop) {
        mCrop = crop;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_ALBUM);
    }

    public void forwardCamera(boolean crop) {
        mCrop = crop;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mCameraUri = newMediaUri();
        if (mCameraUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        start(intent, REQUEST_CAMERA);
    }

    private void start(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e(TAG, "cannot open " + intent.getAction(), e);
        }
    }

    private Uri newMediaUri() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            return requireContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Log.w(TAG, "no media store entry for the camera", e);
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ALBUM && requestCode != REQUEST_CAMERA && requestCode != REQUEST_CROP) return;
        if (resultCode != Activity.RESULT_OK) {
            dropCameraUri();
            return;
        }
        switch (requestCode) {
            case REQUEST_ALBUM:
                if (data != null && data.getData() != null) {
                    cropOrDeliver(data.getData());
                }
                break;
            case REQUEST_CAMERA:
                if (mCameraUri != null) {
                    cropOrDeliver(mCameraUri);
                } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    deliver(save((Bitmap) data.getExtras().get("data")));
                }
                break;
            case REQUEST_CROP:
                if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    deliver(save((Bitmap) data.getExtras().get("data")));
                } else if (data != null && data.getData() != null) {
                    deliver(copy(data.getData()));
                }
                dropCameraUri();
                break;
        }
    }

    private void cropOrDeliver(Uri uri) {
        if (mCrop) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", CROP_SIZE);
            intent.putExtra("outputY", CROP_SIZE);
            intent.putExtra("return-data", true);
            try {
                startActivityForResult(intent, REQUEST_CROP);
                return;
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no crop screen, using the image as it is");
            }
        }
        deliver(copy(uri));
        dropCameraUri();
    }

    private void dropCameraUri() {
        if (mCameraUri != null && getContext() != null) {
            try {
                getContext().getContentResolver().delete(mCameraUri, null, null);
            } catch (Exception e) {
                Log.w(TAG, "camera entry not removed", e);
            }
        }
        mCameraUri = null;
    }

    private File newCacheFile() {
        return new File(requireContext().getCacheDir(), "choose_" + System.currentTimeMillis() + ".jpg");
    }

    private File copy(Uri uri) {
        Context context = requireContext();
        File file = newCacheFile();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return file;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "cannot read " + uri, e);
            return null;
        }
    }

    private File save(Bitmap bitmap) {
        File file = newCacheFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            Log.e(TAG, "cannot save image", e);
            return null;
        }
    }

    private void deliver(File file) {
        if (file != null && mCallback != null) {
            mCallback.callback(file);
        }
    }
}

// Stand-in for the FaceUnity Nama renderer (com.faceunity.nama.FURenderer); not the real library.
// Applies no effects: frames pass through unchanged and no face tracking is reported.
package com.faceunity.nama;

import android.content.Context;

import com.faceunity.nama.module.IMakeupModule;

public class FURenderer {

    public interface OnTrackStatusChangedListener {
        void onTrackStatusChanged(int type, int status);
    }

    public static class Builder {
        private final Context context;
        private int cameraType;
        private int inputImageOrientation;
        private int inputTextureType;
        private OnTrackStatusChangedListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCameraType(int cameraType) {
            this.cameraType = cameraType;
            return this;
        }

        public Builder setInputImageOrientation(int orientation) {
            this.inputImageOrientation = orientation;
            return this;
        }

        public Builder setInputTextureType(int textureType) {
            this.inputTextureType = textureType;
            return this;
        }

        public Builder setOnTrackStatusChangedListener(OnTrackStatusChangedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Unlike Nama, the context, texture type and track-status listener are dropped here, so
         * the listener is never called.
         */
        public FURenderer build() {
            FURenderer r = new FURenderer();
            r.cameraFacing = cameraType;
            r.cameraOrientation = inputImageOrientation;
            return r;
        }
    }

    private int cameraFacing;
    private int cameraOrientation;
    private int deviceOrientation;
    private boolean surfaceCreated;
    /**
     * A no-op module: flip-point settings have no effect in this stub.
     */
    private final IMakeupModule makeupModule = new IMakeupModule() {
        @Override
        public void setIsMakeupFlipPoints(int isFlipPoints) {
        }
    };

    private FURenderer() {
    }

    public void onSurfaceCreated() {
        surfaceCreated = true;
    }

    public void onSurfaceDestroyed() {
        surfaceCreated = false;
    }

    public void onCameraChanged(int cameraFacing, int cameraOrientation) {
        this.cameraFacing = cameraFacing;
        this.cameraOrientation = cameraOrientation;
    }

    public void onDeviceOrientationChanged(int deviceOrientation) {
        this.deviceOrientation = deviceOrientation;
    }

    public IMakeupModule getMakeupModule() {
        return makeupModule;
    }

    /** Returns the input texture unchanged. */
    public int onDrawFrameDualInput(byte[] img, int texId, int width, int height) {
        return texId;
    }

    /** Returns the input texture unchanged. */
    public int onDrawFrameSingleInput(int texId, int width, int height) {
        return texId;
    }
}

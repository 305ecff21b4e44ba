/*
 * Carries the capture settings for the video path: size, frame rate, camera facing, pixel format
 * and buffer kind. Only the facing and the buffer type have getters. Defaults are the front
 * camera, NV21 and byte arrays, while width, height and fps stay 0 until set.
 */
package com.fenlatro.hochat.agora.processor.media.data;

import android.hardware.Camera;

public class VideoCaptureConfigInfo {

    public enum CaptureFormat {
        NV21, I420
    }

    public enum CaptureType {
        BYTE_ARRAY, BYTE_BUFFER, TEXTURE
    }

    private int videoCaptureWidth;
    private int videoCaptureHeight;
    private int videoCaptureFps;
    /**
     * Holds a Camera.CameraInfo facing constant, which VideoManager.switchCamera flips between
     * front and back.
     */
    private int cameraFace = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private CaptureFormat videoCaptureFormat = CaptureFormat.NV21;
    /**
     * AgoraVideoSource matches this enum against MediaIO.BufferType by name, so the names here
     * must stay equal to constants there.
     */
    private CaptureType videoCaptureType = CaptureType.BYTE_ARRAY;

    public void setVideoCaptureWidth(int videoCaptureWidth) {
        this.videoCaptureWidth = videoCaptureWidth;
    }

    public void setVideoCaptureHeight(int videoCaptureHeight) {
        this.videoCaptureHeight = videoCaptureHeight;
    }

    public void setVideoCaptureFps(int videoCaptureFps) {
        this.videoCaptureFps = videoCaptureFps;
    }

    public int getCameraFace() {
        return cameraFace;
    }

    public void setCameraFace(int cameraFace) {
        this.cameraFace = cameraFace;
    }

    public void setVideoCaptureFormat(CaptureFormat videoCaptureFormat) {
        this.videoCaptureFormat = videoCaptureFormat;
    }

    public CaptureType getVideoCaptureType() {
        return videoCaptureType;
    }

    public void setVideoCaptureType(CaptureType videoCaptureType) {
        this.videoCaptureType = videoCaptureType;
    }
}

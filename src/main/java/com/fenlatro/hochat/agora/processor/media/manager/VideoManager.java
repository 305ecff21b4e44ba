/*
 * Keeps the capture config, the local preview view, the video source and the effect handler that
 * the caller hands in, plus a capturing flag. allocate must come before startCapture, because
 * capture only turns on when a config is present; deallocate drops every reference and clears the
 * flag. Camera facing is tracked in the config object, and orientation is read from the camera for
 * that facing.
 */
package com.fenlatro.hochat.agora.processor.media.manager;

// Stand-in capture pipeline: drives no real camera; the local view is only cleared to black.
import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import com.faceunity.nama.utils.CameraUtils;
import com.fenlatro.hochat.agora.processor.media.data.VideoCaptureConfigInfo;
import com.fenlatro.hochat.agora.sources.AgoraVideoSource;
import com.fenlatro.hochat.agora.sources.EffectHandler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoManager {
    private VideoCaptureConfigInfo mConfig;
    private SurfaceView mRenderView;
    private AgoraVideoSource mConnector;
    private EffectHandler mEffectHandler;
    private boolean mCapturing;

    private VideoManager() {
    }

    public static VideoManager createInstance(Context context) {
        return new VideoManager();
    }

    public void allocate(VideoCaptureConfigInfo config) {
        mConfig = config;
    }

    public void deallocate() {
        // The flag is cleared along with the config, so startCapture leaves capture off until
        // allocate is called again.
        mCapturing = false;
        mConfig = null;
        mRenderView = null;
        mConnector = null;
        mEffectHandler = null;
    }

    public void setRenderView(SurfaceView view) {
        mRenderView = view;
    }

    // A GLSurfaceView crashes when its surface appears without a renderer, so it gets one that clears it.
    public void setRenderView(GLSurfaceView view) {
        mRenderView = view;
        // The client version must be set before setRenderer; GLSurfaceView rejects the call once a
        // renderer is set.
        view.setEGLContextClientVersion(2);
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                GLES20.glClearColor(0f, 0f, 0f, 1f);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
        // Must follow setRenderer. In WHEN_DIRTY mode a frame is drawn only on requestRender or a
        // surface change, so the clear does not run every vsync.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void attachConnectorToRender(AgoraVideoSource connector) {
        mConnector = connector;
    }

    public void connectEffectHandler(EffectHandler handler) {
        mEffectHandler = handler;
    }

    public void startCapture() {
        // True only if allocate supplied a config; for example, after deallocate this stays false.
        mCapturing = mConfig != null;
    }

    public void stopCapture() {
        mCapturing = false;
    }

    public void switchCamera() {
        if (mConfig != null) {
            // Flips the facing inside the config object itself, so anyone holding that same object
            // sees the change; with no config this does nothing.
            mConfig.setCameraFace(mConfig.getCameraFace() == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
    }

    public int getCameraOrientation() {
        // Falls back to the front camera when no config is set, so this can be called before
        // allocate.
        int face = mConfig != null ? mConfig.getCameraFace() : Camera.CameraInfo.CAMERA_FACING_FRONT;
        return CameraUtils.getCameraOrientation(face);
    }

    // There is no render thread: the task runs at once on the caller's thread.
    public void runInRenderThread(Runnable task) {
        task.run();
    }
}

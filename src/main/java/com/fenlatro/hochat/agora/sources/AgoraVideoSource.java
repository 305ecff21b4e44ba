/*
 * Implements the SDK's IVideoSource lifecycle. It holds the frame consumer from onInitialize until
 * onDispose, tracks the started state, and stores the push and orientation settings given by the
 * caller. It reports its buffer type from the capture config.
 */
package com.fenlatro.hochat.agora.sources;

// Stand-in external video source: drives no real camera, so it never has frames to push.
import com.fenlatro.hochat.agora.processor.media.data.VideoCaptureConfigInfo;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;

public class AgoraVideoSource implements IVideoSource {
    private final VideoCaptureConfigInfo mConfig;
    private IVideoFrameConsumer mConsumer;
    private boolean mStarted;
    private boolean mPushEnabled;
    private int mOrientation;

    public AgoraVideoSource(VideoCaptureConfigInfo config) {
        mConfig = config;
    }

    public void enablePushDataForAgora(boolean enable) {
        mPushEnabled = enable;
    }

    public void changeOrientation(int orientation) {
        mOrientation = orientation;
    }

    @Override
    public boolean onInitialize(IVideoFrameConsumer consumer) {
        mConsumer = consumer;
        // Returning true tells the engine that initialisation succeeded and the consumer was kept.
        return true;
    }

    @Override
    public boolean onStart() {
        mStarted = true;
        return true;
    }

    @Override
    public void onStop() {
        mStarted = false;
    }

    @Override
    public void onDispose() {
        mConsumer = null;
    }

    @Override
    public int getBufferType() {
        // Converts the config's CaptureType by name: BYTE_ARRAY becomes the int value of
        // MediaIO.BufferType.BYTE_ARRAY. A name with no matching constant makes valueOf throw
        // IllegalArgumentException, and the config must be non-null.
        return MediaIO.BufferType.valueOf(mConfig.getVideoCaptureType().name()).intValue();
    }
}

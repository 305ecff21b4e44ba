// Stand-in for the Agora RTC SDK 3.x (io.agora.rtc.mediaio.IVideoSource); not the real library.
package io.agora.rtc.mediaio;

public interface IVideoSource {
    boolean onInitialize(IVideoFrameConsumer consumer);

    boolean onStart();

    void onStop();

    void onDispose();

    int getBufferType();
}

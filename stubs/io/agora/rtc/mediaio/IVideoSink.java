// Stand-in for the Agora RTC SDK 3.x (io.agora.rtc.mediaio.IVideoSink); not the real library.
// The stand-in engine renders nothing, so a sink needs no methods.
package io.agora.rtc.mediaio;

public interface IVideoSink {
}

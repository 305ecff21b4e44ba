package com.fenlatro.hochat.agora.processor.media.data;

// Only declared by VideoChatActivity; the app captures no custom audio.
public class AudioCaptureConfigInfo {
}

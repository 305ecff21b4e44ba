package com.fenlatro.hochat.agora.processor.media.manager;

// Stand-in audio capture manager: drives no real microphone (only declared by VideoChatActivity).
public class AudioManager {
}

package com.fenlatro.hochat.agora.sources;

// Stand-in external audio source: drives no real microphone (only declared by VideoChatActivity).
public class AgoraAudioSource {
}

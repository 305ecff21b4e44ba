package com.fenlatro.hochat.agora.processor.media.manager;

// Stand-in recorder: drives no real camera or microphone (only declared by VideoChatActivity).
public class AVRecordingManager {
}

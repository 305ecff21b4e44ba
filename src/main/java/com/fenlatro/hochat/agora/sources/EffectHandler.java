package com.fenlatro.hochat.agora.sources;

// Stand-in beauty effect step: drives no real camera, so no frame buffer (FBO) is ever made to delete.
import com.faceunity.nama.FURenderer;

public class EffectHandler {
    private final FURenderer mRenderer;

    public EffectHandler(FURenderer renderer) {
        mRenderer = renderer;
    }

    public void deleteFBO() {
    }
}

// Stand-in for the FaceUnity beauty control panel (com.faceunity.nama.ui.FaceUnityView); not the real library.
// An empty panel: there are no effects to choose.
package com.faceunity.nama.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.faceunity.nama.FURenderer;

public class FaceUnityView extends FrameLayout {
    private FURenderer renderer;

    public FaceUnityView(Context context) {
        super(context);
    }

    public FaceUnityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceUnityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setModuleManager(FURenderer renderer) {
        this.renderer = renderer;
    }
}

// Stand-in for the FaceUnity sample utilities (com.faceunity.nama.utils.CameraUtils); not the real library.
package com.faceunity.nama.utils;

import android.hardware.Camera;

public class CameraUtils {

    /** The sensor orientation of the first camera facing that way; 270 (front) / 90 (back) when there is none. */
    public static int getCameraOrientation(int cameraFacing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                return info.orientation;
            }
        }
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
    }
}

// Stand-in for the FaceUnity Nama beauty module (com.faceunity.nama.module.IMakeupModule); not the real library.
package com.faceunity.nama.module;

public interface IMakeupModule {
    void setIsMakeupFlipPoints(int isFlipPoints);
}

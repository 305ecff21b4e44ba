// Stand-in for SVGAPlayer-Android 2.x (com.opensource.svgaplayer.SVGAVideoEntity); not the real library.
// Holds no frames: the stand-in renderer draws nothing.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    SVGAVideoEntity() {
    }
}

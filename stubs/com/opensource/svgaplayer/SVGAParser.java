// Stand-in for SVGAPlayer-Android 2.x (com.opensource.svgaplayer.SVGAParser); not the real library.
// Reads the source on a background thread but does not parse it; reports onComplete with an empty
// SVGAVideoEntity on the main thread, or onError when the asset/stream cannot be read or is empty.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        new Thread(() -> {
            boolean ok;
            try (InputStream is = context.getAssets().open(name)) {
                ok = readAll(is) > 0;
            } catch (IOException e) {
                ok = false;
            }
            report(ok, callback);
        }, "SVGAParser").start();
    }

    /**
     * cacheKey is ignored: unlike SVGAPlayer, nothing is cached, so each call rereads the stream.
     */
    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback,
                                      boolean closeInputStream) {
        new Thread(() -> {
            boolean ok;
            try {
                ok = readAll(inputStream) > 0;
            } catch (IOException e) {
                ok = false;
            } finally {
                if (closeInputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            report(ok, callback);
        }, "SVGAParser").start();
    }

    private void report(boolean ok, ParseCompletion callback) {
        main.post(() -> {
            if (ok) {
                callback.onComplete(new SVGAVideoEntity());
            } else {
                callback.onError();
            }
        });
    }

    private static long readAll(InputStream is) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while ((n = is.read(buf)) > 0) {
            total += n;
        }
        return total;
    }
}

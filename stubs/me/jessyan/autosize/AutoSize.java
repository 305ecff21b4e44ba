// Stand-in for AndroidAutoSize (me.jessyan.autosize). No design size is configured in this app, so the
// density conversion does nothing and the system density stays in use.
package me.jessyan.autosize;

import android.app.Activity;

public final class AutoSize {

    private AutoSize() {
    }

    public static void autoConvertDensityOfGlobal(Activity activity) {
    }
}

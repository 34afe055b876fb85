// 替身：TakePhoto 4.1.0 (org.devio.takephoto) 的 model.TContextWrap，只含应用调用的成员
package org.devio.takephoto.model;

import android.app.Activity;

public class TContextWrap {
    /**
     * Activity only; the library also wraps Fragments.
     */
    private final Activity activity;

    private TContextWrap(Activity activity) {
        this.activity = activity;
    }

    public static TContextWrap of(Activity activity) {
        return new TContextWrap(activity);
    }

    public Activity getActivity() {
        return activity;
    }
}

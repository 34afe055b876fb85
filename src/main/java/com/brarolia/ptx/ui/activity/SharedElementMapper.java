/*
 * Maps the shared-element transition onto one view. On each mapping call it drops any existing
 * matches and pairs the start page's URL, as the name, with that page's image view.
 */
package com.brarolia.ptx.ui.activity;

import android.view.View;

import androidx.core.app.SharedElementCallback;

import java.util.List;
import java.util.Map;

class SharedElementMapper extends SharedElementCallback {
    final ImageLoadCallback callback;
    SharedElementMapper(ImageLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
        sharedElements.clear();
        sharedElements.put(callback.activity.imageUrls[callback.position], callback.activity.imageViews.get(callback.position));
    }
}

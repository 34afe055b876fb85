/*
 * Receives the result of one image load for the zoom viewer, with one instance per page. Each
 * result puts the bitmap on its view and counts toward the total. Once the count equals the number
 * of images, it builds the pager adapter, jumps to the start page, sets the shared-element mapping
 * and resumes the postponed enter transition. A null result closes the activity.
 */
package com.brarolia.ptx.ui.activity;

import android.graphics.Bitmap;

import androidx.core.app.ActivityCompat;

import com.brarolia.ptx.utils.ImageLoader;
import com.brarolia.ptx.base.adapter.ImagePagerAdapter;
import com.brarolia.ptx.ui.widget.ZoomImageView;

class ImageLoadCallback implements ImageLoader.ImageLoadListener {
    final TouchImageViewActivity activity;
    final ZoomImageView imageView;
    final int count;
    final int position;

    ImageLoadCallback(TouchImageViewActivity activity, ZoomImageView imageView, int count, int position) {
        this.activity = activity;
        this.imageView = imageView;
        this.count = count;
        this.position = position;
    }

    @Override
    public void onResult(Object obj) {
        // Counted before the null check, so a failed load also advances the total.
        activity.loadedCount++;
        if (obj != null) {
            imageView.setImageBitmap((Bitmap) obj);
            // The view's tag holds its page index, so the view is stored back in its own slot.
            activity.imageViews.set((Integer) imageView.getTag(), imageView);
            if (activity.imageViews.size() == count && activity.loadedCount == count) {
                activity.loadedCount = 0;
                activity.viewPager.setAdapter(new ImagePagerAdapter(activity.imageViews, position));
                activity.viewPager.setCurrentItem(position);

                activity.setCurrentPosition(position);
                ActivityCompat.setEnterSharedElementCallback(activity, new SharedElementMapper(this));
                activity.supportStartPostponedEnterTransition();
            }
        } else {
            activity.finish();
        }
    }
}

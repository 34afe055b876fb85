/*
 * Full-screen viewer for a list of images passed as one bar-separated string, shown as pages of
 * zoomable views. initView creates one view per URL, starts a load for each and postpones the
 * enter transition; ImageLoadCallback fills in the pager once all the loads have answered. The
 * page indicator and the shared-element mapping follow the selected page, and leaving returns that
 * page's index to the caller. A long press or the more button leads, through a dialog and
 * permission results received on RxBus, to downloadImage, which saves the original image to the
 * gallery.
 */
package com.brarolia.ptx.ui.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.brarolia.ptx.R;
import com.brarolia.ptx.base.activity.BaseActivity;
import com.brarolia.ptx.base.dialog.ActionSheetDialog;
import com.brarolia.ptx.utils.ActivityJumper;
import com.brarolia.ptx.utils.ClickUtils;
import com.brarolia.ptx.utils.ImageLoader;
import com.brarolia.ptx.utils.ImageSaver;
import com.brarolia.ptx.utils.MediaStoreUtils;
import com.brarolia.ptx.utils.PermissionUtils;
import com.brarolia.ptx.utils.StatusBarUtils;
import com.brarolia.ptx.utils.ToastUtils;
import com.brarolia.ptx.rxbus.EventThread;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.rxbus.RxSubscribe;
import com.brarolia.ptx.ui.widget.TouchImageViewPager;
import com.brarolia.ptx.ui.widget.ZoomImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 点击图片放大查看
 */
public class TouchImageViewActivity extends BaseActivity {
    TouchImageViewPager viewPager; // 主要的ViewPager
    TextView pageNumView;
    ImageView moreView;
    ImageView closeView;
    /**
     * Index of the page now shown; set by setCurrentPosition and used to pick the URL to save.
     */
    int currentIndex;
    String[] imageUrls;
    List<View> imageViews;
    /**
     * Number of load results received so far; ImageLoadCallback compares it with the image count
     * and resets it to zero when the pager is built.
     */
    int loadedCount = 0;
    /**
     * URL chosen for saving. It is captured when the dialog or permission request starts, so a
     * later page change does not alter what the bus callbacks download.
     */
    String selectedUrl;
    private ImageSaver viewHelper;
    private ArrayList<Uri> imageUris;

    /**
     * Fetches the original image through Glide's cache and writes it to the gallery, showing a
     * loading dialog until it ends. The fetch blocks, so it runs on the io scheduler; the write
     * runs on a new thread.
     */
    private void downloadImage(final String url) {
        showLoadingDialog(R.string.loading_hint, false);
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> e) {
                try {
                    // load image
                    FutureTarget<File> future =
                            Glide.with(TouchImageViewActivity.this)
                                    .load(url) // 需要加载的原图url
                                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    // Blocks until Glide has the full-size file on disk.
                    File cacheFile = future.get();
                    e.onNext(cacheFile);
                } catch (Exception err) {
                    ToastUtils.show("下载失败,请稍后再试");
                    dismissLoadingDialog();
                    err.printStackTrace();
                    e.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())               // 被观察者在子线程
                .observeOn(Schedulers.newThread())    // 观察者在子线程
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(final File file) throws Exception {
                        // The target path is a folder named ptx under external storage, with the
                        // current time in milliseconds plus .png as the file name.
                        File dir = Environment.getExternalStorageDirectory();
                        File ptxFile = new File(dir, "ptx");
                        if (!ptxFile.exists()) {
                            ptxFile.mkdirs();
                        }
                        String targetFileName = System.currentTimeMillis() + ".png";
                        File targetFile = new File(ptxFile, targetFileName);

                        // From Android 10 the image goes through MediaStore rather than a direct
                        // file copy.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // 在图库创建新的文件
                            Uri external = null;

                            // Uses the external image collection when storage is mounted,
                            // otherwise the internal one.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            } else {
                                external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                            }
                            ContentValues values = MediaStoreUtils.createImageValues(TouchImageViewActivity.this);
                            ContentResolver resolver = getContentResolver();

                            Uri insertUri = resolver.insert(external, values);
                            OutputStream os;
                            try {
                                os = getContentResolver().openOutputStream(insertUri);
                            } catch (FileNotFoundException e) {
                                throw new RuntimeException(e);
                            }
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            try {
                                // Decodes the cached file and writes it as JPEG at quality 50; the
                                // stream is closed even if compressing throws.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
                            } finally {
                                os.close();
                            }
                            // Setting IS_PENDING to 0 after the write lets the new row become
                            // visible to other apps.
                            values.clear();
                            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                            getContentResolver().update(insertUri, values, null, null);
                        } else {
                            // 针对android 10以前版本
                            MediaStoreUtils.copyFile(file, targetFile);
                        }
                        // 写入后通知相册刷新
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(targetFile)));

                        // 保存成功
                        dismissLoadingDialog();
                        ToastUtils.show("保存成功");
                    }
                }, new Consumer<Throwable>() {
                    // Errors thrown in the save step end here, including the RuntimeException that
                    // wraps FileNotFoundException.
                    @Override
                    public void accept(Throwable throwable) {
                        dismissLoadingDialog();
                        ToastUtils.show("下载失败,请稍后再试");
                    }
                });
    }


    /**
     * 设置指示器
     *
     * @param current 当前位置
     */
    final void setCurrentPosition(int current) {
        // Example: with five URLs and current set to 0, the indicator text is formatted from 1 and
        // 5 through photos_num.
        currentIndex = current;
        pageNumView.setText(ActivityJumper.getString(R.string.photos_num, currentIndex + 1,
                imageUrls.length));
    }


    private void showDownloadDialog() {
        // The 56 passed here is the same code that download subscribes to on the bus.
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(TouchImageViewActivity.this,
                getResources().getStringArray(R.array.download), 2, 56);
        actionSheetDialog.show();
    }

    @Override
    public void onClick(View view, Object param) {
        int viewId = view.getId();
        if (viewId == 1) {
            onBackPressed();
        } else if (viewId == R.id.close_iv) {
            onBackPressed();
        } else if (viewId == R.id.more_iv) {
            // Before Android 10, storage permission is requested first with code 300, and its
            // result arrives in writeExternalStorage. From Android 10 the dialog opens directly.
            selectedUrl = imageUrls[currentIndex];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                showDownloadDialog();
            } else {
                PermissionUtils.requestPermissions(this, 300, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            }
        }
    }

    /**
     * Runs through the bus with code 56. Before Android 10 it asks for write permission with code
     * 58, and write_neicun_permission handles that result.
     */
    @RxSubscribe(code = 56, observeOnThread = EventThread.MAIN)
    public void download(int code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            downloadImage(selectedUrl);
        } else {
            PermissionUtils.requestPermissions(this, 58, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onBackPressed() {
        // Puts the index of the page now shown into the result, then finishes with the transition.
        Intent intent = new Intent();
        intent.putExtra("index", viewPager.getCurrentItem());
        setResult(RESULT_OK, intent);
        super.supportFinishAfterTransition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in initView.
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void supportFinishAfterTransition() {
        // Sets the same result as onBackPressed, so finishing through this path also reports the
        // current page.
        Intent intent = new Intent();
        intent.putExtra("index", viewPager.getCurrentItem());
        setResult(RESULT_OK, intent);
        super.supportFinishAfterTransition();
    }

    @Override
    public void initListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Re-points the shared-element mapping at the selected page, keyed by its URL. The
                // return transition then uses the view now shown instead of the start page set by
                // ImageLoadCallback.
                setCurrentPosition(position);
                ActivityCompat.setEnterSharedElementCallback(TouchImageViewActivity.this, new SharedElementCallback() {
                    @Override
                    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                        sharedElements.clear();
                        sharedElements.put(imageUrls[position], imageViews.get(position));
                    }
                });
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Both buttons route to onClick, which tells them apart by view id.
        ClickUtils.setOnClick(closeView, this);
        ClickUtils.setOnClick(moreView, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        RxBus.getDefault().register(this);
        // Holds the enter transition until ImageLoadCallback has every bitmap and calls
        // supportStartPostponedEnterTransition.
        supportPostponeEnterTransition();
        StatusBarUtils.setStatusBar(this);
        viewPager = findViewById(R.id.activity_touch_imageview_pager);
        pageNumView = findViewById(R.id.activity_touch_imageview_num);
        moreView = findViewById(R.id.more_iv);
        closeView = findViewById(R.id.close_iv);

        Intent intent = getIntent();

        String images = intent.getStringExtra("images");
        // Start page, or 0 when the extra is absent.
        int position = intent.getIntExtra("position", 0);

        // split takes a regex, so the bar is escaped; for example a|b|c gives three URLs and three
        // pages.
        imageUrls = images.split("\\|");
        imageViews = new ArrayList<>();

        final int len = imageUrls.length;

        for (int i = 0; i < len; i++) {
            ZoomImageView imageView = new ZoomImageView(TouchImageViewActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The tag is the page index; ImageLoadCallback reads it to put the view back at the
            // same slot.
            imageView.setTag(i);
            imageViews.add(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the image closes the viewer like the back button.
                    onBackPressed();
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectedUrl = imageUrls[currentIndex];
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        showDownloadDialog();
                    } else {
                        PermissionUtils.requestPermissions(TouchImageViewActivity.this, 300, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                    }
                    // Returns false, so the long press is not marked as consumed.
                    return false;
                }
            });
            // Every callback shares the same total and start position, so whichever result arrives
            // last builds the pager.
            ImageLoader.getInstance().loadBitmap(imageUrls[i], new ImageLoadCallback(this, imageView, len, position));
        }
    }

    /**
     * Result of the permission request with code 300. A value of "1" opens the download dialog;
     * any other value offers a confirm dialog that points to settings.
     */
    @RxSubscribe(code = 300, observeOnThread = EventThread.MAIN)
    public void writeExternalStorage(String s) {
        if ("1".equals(s)) {
            showDownloadDialog();
        } else {
            showConfirmDialog(301, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true, View.GONE);
        }
    }

    /**
     * Result of the request with code 58. A value of "1" starts the download of the chosen URL;
     * otherwise the same settings prompt is shown.
     */
    @RxSubscribe(code = 58, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission(String s) {
        if ("1".equals(s)) {
            downloadImage(selectedUrl);
        } else {
            showConfirmDialog(301, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true, View.GONE);
        }
    }

    @Override
    public void loadData() {

    }
    @Override
    protected int getTitleBarId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_touch_imageview;
    }
}

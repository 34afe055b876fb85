/*
 * Shows one image from the "image" intent extra full screen and lets the user replace it with a
 * picked or captured photo, or save it to the device gallery. Tapping the more button requests
 * permissions with request code 300, the same code camera_permission listens on over RxBus; a
 * grant opens an action sheet built with 200, the code more(pos) listens on. A picked photo
 * arrives on bus code 201, the request code set on photoHelper, and is uploaded as the user head
 * (type 2) or shop head (type 3). onSuccess then stores the returned URL in imageUrl and the
 * cached user info. Saving downloads imageUrl through Glide and writes it through MediaStore on
 * Android 10 and later, or by file copy below that after a storage permission round trip on code
 * 198.
 */
package com.brarolia.ptx.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarolia.ptx.R;
import com.brarolia.ptx.app.AMTApplication;
import com.brarolia.ptx.bean.HeadBean;
import com.brarolia.ptx.bean.UserInfo;
import com.brarolia.ptx.presenter.UploadHeadPresenter;
import com.brarolia.ptx.presenter.UploadShopHeadPresenter;
import com.brarolia.ptx.base.activity.BaseActivity2;
import com.brarolia.ptx.base.dialog.ActionSheetDialog;
import com.brarolia.ptx.utils.ClickUtils;
import com.brarolia.ptx.utils.DeviceUtils;
import com.brarolia.ptx.utils.ImageLoader;
import com.brarolia.ptx.utils.MediaStoreUtils;
import com.brarolia.ptx.utils.PermissionUtils;
import com.brarolia.ptx.utils.StatusBarUtils;
import com.brarolia.ptx.utils.ToastUtils;
import com.brarolia.ptx.photo.PhotoPicker;
import com.brarolia.ptx.rxbus.EventThread;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.rxbus.RxSubscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

import org.devio.takephoto.model.TResult;

public class BigImageActivity2 extends BaseActivity2 {

    /**
     * Shows imageUrl at start and, after a pick, the local photo file before its upload finishes.
     */
    ImageView touchImageView;

    /**
     * Comes from the "image" extra and is replaced by the uploaded head URL in onSuccess, so a
     * later save downloads the new image.
     */
    String imageUrl;
    /**
     * From the "type" extra, defaulting to 1: type 1 picks without crop and uploads nothing, 2
     * uploads a user head, 3 uploads a shop head.
     */
    int type;
    ImageView moreIv;
    ImageView closeIv;
    private TextView titleTv;

    UploadHeadPresenter uploadHeadPresenter;
    /**
     * Passed to the presenter and compared in onSuccess to tell the two upload results apart; the
     * two tags must stay different.
     */
    String uploadHeadTag = "UploadHeadPresenter";

    String uploadShopHeadTag = "UploadShopHeadPresenter";
    UploadShopHeadPresenter uploadShopHeadPresenter;
    private File photoFile;
    /**
     * Created in initView; the activity result, permission and instance-state callbacks all
     * forward to it, so it must exist before any of them run.
     */
    PhotoPicker photoHelper;
    private UserInfo userInfo;

    /**
     * Parameters i and str are not read; the download always uses the field imageUrl. The loading
     * dialog shown here is dismissed on each exit path: download failure, a write error reaching
     * the error consumer, or success.
     */
    private void saveImage(final int i, final String str) {
        showLoadingDialog(R.string.loading_hint, false);
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                try {
                    // Integer.MIN_VALUE for both sizes is Glide's original-size marker, so the
                    // full original file is fetched; get() blocks, which is why this runs on the
                    // io scheduler.
                    File file = Glide.with(BigImageActivity2.this).load(imageUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    emitter.onNext(file);
                } catch (Exception e) {
                    ToastUtils.show("保存失败,请稍后再试");
                    dismissLoadingDialog();
                    e.printStackTrace();
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                File topRootFile = Environment.getExternalStorageDirectory();
                File appFile = new File(topRootFile, "dbshy");
                if (!appFile.exists()) {
                    appFile.mkdirs();
                }
                // The name is the current epoch millisecond plus ".png"; targetFile is written
                // only on the pre-Android 10 branch.
                String fileName = System.currentTimeMillis() + ".png";
                File targetFile = new File(appFile, fileName);
                //Android 10 及以上通过 MediaStore 写入图片
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri mediaInStorageUri;
                    String mountedState = Environment.getExternalStorageState();
                    if (mountedState.equals(Environment.MEDIA_MOUNTED)) {
                        //SD卡存在且插入手机
                        mediaInStorageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        //SD卡不存在、或存在（可能已拔出SD卡）未插入手机
                        mediaInStorageUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                    }
                    // The new row is inserted before any bytes are written; clearing IS_PENDING
                    // after the write is what lets other apps see the finished image.
                    ContentValues values = MediaStoreUtils.createImageValues(BigImageActivity2.this);
                    Uri localUri = getContentResolver().insert(mediaInStorageUri, values);
                    OutputStream outputStream;
                    try {
                        outputStream = getContentResolver().openOutputStream(localUri);
                    } catch (FileNotFoundException e) {
                        // Rethrown unchecked so it reaches the error consumer, which dismisses the
                        // loading dialog.
                        throw new RuntimeException(e);
                    }
                    try {
                        // The downloaded file is decoded and re-encoded as JPEG at quality 50; the
                        // finally block closes the stream even if compress throws.
                        BitmapFactory.decodeFile(file.getAbsolutePath()).compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                    } finally {
                        outputStream.close();
                    }
                    // Cleared so the update changes only IS_PENDING and leaves the values written
                    // at insert alone.
                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    getContentResolver().update(localUri, values, null, null);
                } else {
                    MediaStoreUtils.copyFile(file, targetFile);
                }
                //写入后通知相册刷新
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(targetFile)));
                // This consumer runs on a new thread from Schedulers.newThread(), not on the main
                // thread.
                dismissLoadingDialog();
                ToastUtils.show("保存成功");

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * The close button finishes the activity; the more button requests storage and camera access
     * by Android version, and the outcome is handled by camera_permission on bus code 300.
     */
    @Override
    public void onClick(View v, Object data) {
        int id = v.getId();
        if (id == R.id.close_iv) {
            finish();
        } else if (id == R.id.more_iv) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 11 and later, when the brand string equals "huawei" exactly (case
                // sensitive), all-files access is required before the normal request; without it a
                // confirm dialog with code 302 is shown instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && TextUtils.equals(DeviceUtils.getDeviceBrand(), "huawei")) {
                    //有权限去操作
                    if (Environment.isExternalStorageManager()) {
                        PermissionUtils.requestPermissions(this, 300, PermissionUtils.READ_IMAGES, android.Manifest.permission.CAMERA);
                    } else {
                        showConfirmDialog(302, "本应用需要获取访问所有文件权限，请给予此权限，否则无法使用本应用", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true, View.GONE);
                    }
                } else {
                    PermissionUtils.requestPermissions(this, 300, PermissionUtils.READ_IMAGES, android.Manifest.permission.CAMERA);
                }
            } else {
                // Below Android 10, write access to external storage is requested together with
                // the camera.
                PermissionUtils.requestPermissions(this, 300, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
            }
        }
    }

    /**
     * Shares bus code 201 with getPhotoSuc; the two differ only in parameter type, String for an
     * error message and TResult for a result.
     */
    @RxSubscribe(code = 201, observeOnThread = EventThread.MAIN)
    public void getPhotoFail(String error) {
        ToastUtils.show(error);
    }

    /**
     * Uses the compressed path, so the compression set in more(pos) applies; type 1 only shows the
     * photo and uploads nothing.
     */
    @RxSubscribe(code = 201, observeOnThread = EventThread.MAIN)
    public void getPhotoSuc(TResult result) {
        photoFile = new File(result.getImage().getCompressPath());
        ImageLoader.getInstance().loadImage(touchImageView, photoFile, 0);
        if (type == 2) {
            uploadHeadPresenter.upload(photoFile);//上传头像
        } else if (type == 3) {
            uploadShopHeadPresenter.upload(photoFile);
        }
    }

    @Override
    public void showLoading(String tag) {

    }

    @Override
    public void onFailure(String tag, String code, String msg) {

    }

    @Override
    public void hideLoading(String tag) {

    }

    /**
     * Data is cast to HeadBean. The returned head URL becomes imageUrl and is written onto the
     * cached user, then bus code 61 (user head) or 160 (shop head) is posted.
     */
    @Override
    public void onSuccess(String tag, Object data) {
        if (TextUtils.equals(uploadHeadTag, tag)) {
            HeadBean bean = (HeadBean) data;
            imageUrl = bean.getHead();
            userInfo.setHeadImg(bean.getHead());
            AMTApplication.setUserInfo(userInfo);
            RxBus.getDefault().post(61, "");
        } else if (TextUtils.equals(uploadShopHeadTag, tag)) {
            HeadBean bean = (HeadBean) data;
            imageUrl = bean.getHead();
            userInfo.setMerchant_head_img(bean.getHead());
            AMTApplication.setUserInfo(userInfo);
            RxBus.getDefault().post(160, "");
        }
    }

    /**
     * pos 0 picks from the gallery, 1 captures with the camera, 2 saves the image; other values do
     * nothing. Crop is skipped only for type 1.
     */
    @RxSubscribe(code = 200, observeOnThread = EventThread.MAIN)
    public void more(int pos) {
        // The capture target goes under external cache /temp with a timestamp name; its parent
        // folder is created if missing, because the camera needs it to exist.
        File cameraSavePath = new File(getExternalCacheDir(), "/temp/" + System.currentTimeMillis() + ".png");
        if (!cameraSavePath.getParentFile().exists()) {
            cameraSavePath.getParentFile().mkdirs();
        }
        Uri uri = Uri.fromFile(cameraSavePath);
        // Compression and picker settings are applied again before every pick, so each pick runs
        // with the same configuration.
        photoHelper.compressImage(200);
        photoHelper.configTakePhoto();
        if (pos == 0) {
            if (type == 1) {
                photoHelper.pickMultiple(1);
            } else {
                photoHelper.pickMultipleWithCrop(1);
            }
        } else if (pos == 1) {
            if (type == 1) {
                photoHelper.pickFromCapture(uri);
            } else {
                photoHelper.pickFromCaptureWithCrop(uri);
            }
        } else if (pos == 2) {
            // On Android 10 and later the MediaStore write needs no storage permission, so the
            // save starts at once; below that it waits for write_neicun_permission on code 198.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImage(0, imageUrl);
            } else {
                PermissionUtils.requestPermissions(BigImageActivity2.this, 198, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    private ActionSheetDialog moreDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first so picker and capture results reach photoHelper, which reports them on
        // bus code 201.
        photoHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Unregisters so @RxSubscribe methods stop receiving events once the activity is gone.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getTitleBarId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_big_image2;
    }

    // 重写onRequestPermissionsResult方法，再把参数传递过去即可
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes permission results to the picker so its own permission requests can continue.
        photoHelper.handlePermissions(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves picker state so a capture in progress survives recreation; initView restores it
        // through onCreate(savedInstanceState).
        photoHelper.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initData() {
        // onSuccess changes this same object before writing it back to the application.
        userInfo = AMTApplication.getUserInfo();
        uploadShopHeadPresenter = new UploadShopHeadPresenter(uploadShopHeadTag, this);
        uploadHeadPresenter = new UploadHeadPresenter(uploadHeadTag, this);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(moreIv, this);
        ClickUtils.setOnClick(closeIv, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        photoHelper = new PhotoPicker(this);
        photoHelper.onCreate(savedInstanceState);
        // Code 201 must match the bus code on getPhotoSuc and getPhotoFail, or pick results would
        // not reach them.
        photoHelper.setRequestCode(201);
        moreIv = findViewById(R.id.more_iv);
        closeIv = findViewById(R.id.close_iv);
        titleTv = findViewById(R.id.title_tv);
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("image");
        // The title is set only for type 1; other types keep the layout's own title.
        type = intent.getIntExtra("type", 1);
        if (type == 1) {
            titleTv.setText("微商相册二维码");
        }
        // Registers so the @RxSubscribe methods receive events; undone in onDestroy.
        RxBus.getDefault().register(this);
        supportPostponeEnterTransition();
        StatusBarUtils.setStatusBar(this);
        touchImageView = findViewById(R.id.activity_touch_imageview);
        ImageLoader.getInstance().loadImage(touchImageView, imageUrl, 0);
    }

    /**
     * A tag of "1" is treated as granted; any other value offers the settings dialog with code
     * 301.
     */
    @RxSubscribe(code = 198, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission(String tag) {
        if ("1".equals(tag)) {
            saveImage(0, imageUrl);
        } else {
            showConfirmDialog(301, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true, View.GONE);
        }
    }

    /**
     * On grant the action sheet opens; otherwise the same settings dialog code 301 as the storage
     * case is shown.
     */
    @RxSubscribe(code = 300, observeOnThread = EventThread.MAIN)
    public void camera_permission(String tag) {
        if ("1".equals(tag)) {
            showMoreDialog();
        } else {
            showConfirmDialog(301, "相册跟相机权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true, View.GONE);
        }
    }

    /**
     * The sheet is built once from R.array.image_more with code 200, which more(pos) listens on;
     * later calls reuse that instance and show it only if it is hidden.
     */
    private void showMoreDialog() {
        String[] list = getResources().getStringArray(R.array.image_more);
        if (moreDialog == null) {
            moreDialog = new ActionSheetDialog(this, list, 4, 200);
        } else {
            if (!moreDialog.isShowing()) {//没有在显示
                moreDialog.show();
            }
        }
    }
}

/*
 * Edits an existing post passed in the intent as "trend", whose text fills the input and whose
 * "|"-separated image string seeds an editable four-column image grid. The backing list imageList
 * holds at most nine images, and while it holds fewer than nine it ends with one empty-path
 * placeholder that acts as the add cell. Photos come back through RxBus codes 111, 27 and 28, and
 * removals arrive through onClick. Saving turns the list into an "image1".."imageN" file map,
 * downloading remote paths first, and hands it to the owner or other presenter depending on
 * whether the post's user id matches the logged-in user. Sharing posts codes 105 to 108 back to
 * this activity, which sets shareType and starts downloadAndShare, a chain that saves every image
 * to the gallery, then opens the chosen target and copies the title.
 */
package com.brarolia.ptx.ui.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.darsh.multipleimageselect.models.Image;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.ptx.R;
import com.brarolia.ptx.app.AMTApplication;
import com.brarolia.ptx.bean.ShareInfoBean;
import com.brarolia.ptx.bean.Trend;
import com.brarolia.ptx.base.activity.BaseActivity2;
import com.brarolia.ptx.common.adapter.ImageGridAdapter;
import com.brarolia.ptx.photo.PhotoPicker;
import com.brarolia.ptx.common.share.ShareDispatcher;
import com.brarolia.ptx.common.share.ShareHelper;
import com.brarolia.ptx.presenter.OtherTrendPresenter;
import com.brarolia.ptx.presenter.OwnerTrendPresenter;
import com.brarolia.ptx.rxbus.EventThread;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.rxbus.RxSubscribe;
import com.brarolia.ptx.ui.widget.ItemTouchCallback;
import com.brarolia.ptx.utils.AppVersionUtils;
import com.brarolia.ptx.utils.ClickUtils;
import com.brarolia.ptx.utils.DeviceUtils;
import com.brarolia.ptx.utils.ImageLoader;
import com.brarolia.ptx.utils.ImageSaver;
import com.brarolia.ptx.utils.KeyboardUtils;
import com.brarolia.ptx.utils.MediaStoreUtils;
import com.brarolia.ptx.utils.PermissionUtils;
import com.brarolia.ptx.utils.ShareUtils;
import com.brarolia.ptx.utils.ToastUtils;
import com.brarolia.ptx.utils.ValidateUtils;
import com.brarolia.ptx.utils.ViewStyleUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.compress.CompressImage;
import org.devio.takephoto.compress.CompressImageImpl;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.uitl.TUtils;

//编辑动态
public class EditTrendActivity extends BaseActivity2 {
    /**
     * Created on first use in showShareDialog and reused for later share dialogs.
     */
    private ShareHelper shareHelper;
    /**
     * Created on first use through ShareUtils.createSaver and passed to every later share dialog.
     */
    private ImageSaver shareSession;
    /**
     * Submits the edit when the post belongs to another user; built in initData with shareTag as
     * its request tag.
     */
    OtherTrendPresenter otherPresenter;
    String shareTag = "ShareTrendPresenter";
    /**
     * Copied from trend.getId() in initData and sent as the "dynamic_id" body field on save.
     */
    private String trendId;
    TextView backView;
    TextView shareView;
    /**
     * The post's image string split on "|" in initData; each element becomes one grid entry.
     */
    String[] dynamicImages;
    private EditText contentEdit;
    TextView publishButton;
    /**
     * Read from the "trend" intent extra in initData and dereferenced there without a null check,
     * so that extra must be present.
     */
    private Trend trend;
    RecyclerView imageRecycler;
    ImageGridAdapter imageAdapter;
    /**
     * Backing list of the grid. With fewer than nine real images the last entry has an empty path
     * and acts as the add cell, e.g. three images give a size of 4; with nine images there is no
     * add cell.
     */
    List<TImage> imageList = new ArrayList<>();
    OwnerTrendPresenter ownerPresenter;
    /**
     * Set to true whenever an image is removed in onClick or added through getPhotoSuc.
     */
    boolean imagesChanged = false;
    /**
     * Extras returned by the image viewer; the exit shared-element callback reads "index" from it
     * once and then sets it back to null.
     */
    private Bundle reenterBundle;
    /**
     * Grid position and view of the image last opened in the viewer; the shared-element callback
     * treats the view's grandparent as the RecyclerView.
     */
    private int clickedPosition;
    private View clickedView;
    String releaseTag = "ReleaseTag";
    EmptyTextWatcher textWatcher;
    private ArrayList<Uri> shareUris;
    /**
     * Share target picked before downloadAndShare: 0 WeChat, 1 Moments, 2 QQ, 3 QZone.
     */
    int shareType = 0;
    PhotoPicker photoPicker;
    /**
     * Listener that does nothing on any text event; registered on contentEdit in initData.
     */
    private class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Rebuilt on each share click in the reverse order of the post's image string;
     * downloadAndShare reads it by index.
     */
    List<String> imageUrls;
    /**
     * Becomes true once code 112 reports "1"; after that the add cell opens PhotoActivity without
     * asking for permissions again.
     */
    boolean cameraGranted = false;

    /**
     * Handles one image per call and recurses with index + 1, so images are saved one after
     * another. The last index opens the share target instead of recursing. Example: with three
     * URLs, calls 0 and 1 save and recurse, and call 2 saves and then shares.
     */
    private void downloadAndShare(int index, String dynamicTitle) {
        showLoadingDialog(R.string.loading_hint, false);
        // Glide's get() blocks until the original-size file is downloaded, which is why the source
        // runs on the io scheduler.
        Observable.create((ObservableOnSubscribe<File>) emitter -> {
                    try {
                        emitter.onNext(Glide.with(EditTrendActivity.this)
                                .load(imageUrls.get(index))
                                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .get());
                    } catch (Exception e) {
                        // On a download error it completes without emitting, so neither consumer
                        // runs and no later index is downloaded.
                        ToastUtils.show("下载失败,请稍后再试");
                        dismissLoadingDialog();
                        e.printStackTrace();
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Consumer<File>() {
                               @Override
                               public void accept(File file) throws Exception {
                                   // dest is built on every version because the scan broadcast
                                   // below uses it after either branch.
                                   File externalStorageDirectory = Environment.getExternalStorageDirectory();
                                   File saveDir = new File(externalStorageDirectory, "dbshy");
                                   if (!saveDir.exists()) {
                                       saveDir.mkdirs();
                                   }
                                   String fileName = System.currentTimeMillis() + ".png";
                                   File dest = new File(saveDir, fileName);
                                   // On Android 10 and later the image goes through MediaStore: a
                                   // row is inserted, the file is decoded and written as JPEG at
                                   // quality 50, and IS_PENDING is then cleared. Earlier versions
                                   // copy the downloaded file to dest as-is.
                                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                       Uri external;

                                       if (Environment.getExternalStorageState()
                                               .equals(Environment.MEDIA_MOUNTED)) {
                                           external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                       } else {
                                           external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                                       }
                                       ContentValues values = MediaStoreUtils.createImageValues(EditTrendActivity.this);
                                       Uri insert = getContentResolver().insert(external, values);

                                       OutputStream os = null;
                                       try {
                                           os = getContentResolver().openOutputStream(insert);
                                       } catch (FileNotFoundException e) {
                                           // A failed stream open is rethrown, which sends control
                                           // to the error consumer and so on to the next index.
                                           throw new RuntimeException(e);
                                       }
                                       try {
                                           BitmapFactory.decodeFile(file.getAbsolutePath()).compress(Bitmap.CompressFormat.JPEG, 50, os);
                                       } finally {
                                           os.close();
                                       }

                                       // Values are cleared so the update changes only IS_PENDING
                                       // and rewrites none of the insert columns.
                                       values.clear();
                                       values.put(MediaStore.MediaColumns.IS_PENDING,0);
                                       getContentResolver().update(insert, values,null,null);
                                   } else {
                                       MediaStoreUtils.copyFile(file, dest);
                                   }
                                   //写入后通知相册刷新
                                   EditTrendActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                           Uri.fromFile(dest)));
                                   // The last index closes the loading dialog, opens the target
                                   // picked by shareType and copies the title to the clipboard.
                                   if (index == imageUrls.size() - 1) {
                                       dismissLoadingDialog();
                                       ToastUtils.show("下载成功并复制文字到剪贴板");
                                       ShareDispatcher shareDispatcher = new ShareDispatcher(EditTrendActivity.this);
                                       // A shareType outside 0 to 3 selects no target before
                                       // open() is called.
                                       if (shareType == 0) {
                                           shareDispatcher.selectWechat();
                                       } else if (shareType == 1) {
                                           shareDispatcher.selectMoments();
                                       } else if (shareType == 2) {
                                           shareDispatcher.selectQQ();
                                       } else if (shareType == 3) {
                                           shareDispatcher.selectQZone();
                                       }
                                       shareDispatcher.open();
                                       ValidateUtils.copyText(EditTrendActivity.this, dynamicTitle);
                                   } else {
                                       downloadAndShare(index + 1, dynamicTitle);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // On an error the chain still moves on; at the last index it only
                                // closes the dialog and opens no share target.
                                if (index == imageUrls.size() - 1) {
                                    dismissLoadingDialog();
                                } else {
                                    downloadAndShare(index + 1, dynamicTitle);
                                }
                            }
                        });
    }

    /**
     * 提取文件的封面
     *
     * @param videoPath 视频路径
     * @return 封面地址
     */
    public static String extractVideoCover(String videoPath) throws IOException {
        // Takes the retriever's default frame and releases the retriever before saving. A null
        // frame gives a null result. The frame is stored as "face.jpg", so each call overwrites
        // the previous cover.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoPath);
        Bitmap frame = media.getFrameAtTime();
        media.release();
        return frame == null ? null : saveBitmapToCache(frame, "face");
    }

    /**
     * Writes a JPEG at quality 100 to "<external cache>/<imgName>.jpg", deleting any older file
     * with that name first. Returns the absolute path, or null when writing throws IOException.
     */
    public static String saveBitmapToCache(Bitmap bitmap, String imgName) {
        File imagePath = new File(AMTApplication.getInstance().getExternalCacheDir() + "/" + imgName + ".jpg");
        if (imagePath.exists()) {
            imagePath.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            return null;
        }
        return imagePath.getAbsolutePath();
    }

    @Override
    public void showLoading(String tag) {

    }

    private void showShareDialog(ShareInfoBean shareInfoBean) {
        if (shareHelper == null) {
            shareHelper = new ShareHelper(this);
        }
        if (null == shareSession) {
            shareSession = ShareUtils.createSaver(this);
        }
        // The four codes 107, 108, 105 and 106 are the RxBus codes of shareWx, shareWxCircle,
        // shareQQ and shareQQZone below.
        ShareUtils.openShareDialog(this, shareHelper, shareSession, shareInfoBean, 107, 108, 105, 106);
    }

    @Override
    public void onClick(View v, Object tag) {
        int id = v.getId();
        if (id == R.id.btn) {
            // Saving needs non-blank text and a list larger than 1. A size of 1 there is only the
            // add cell, because the add cell is present whenever there are fewer than nine images.
            if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                showToast("不能发布空的动态,说点什么吧~");
                return;
            }
            if (imageList.size() <= 1) {
                showToast("至少发布一张图片~");
                return;
            }
            showLoadingDialog(R.string.loading_hint, false);
            // The button stays disabled until onFailure or a missing remote file enables it again,
            // or onSuccess closes the screen.
            publishButton.setEnabled(false);
            Map<String, String> bodys = new HashMap<>();
            if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                bodys.put("dynamic_title", contentEdit.getText().toString().trim());
            } else {
                bodys.put("dynamic_title", "");
            }
            bodys.put("dynamic_id", trendId);
            // imageCount is the number of real images: an empty last path means the add cell,
            // which is not counted. Example: three images plus the add cell give 4 - 1 = 3, and
            // nine images give 9.
            imageCount = imageList.size();
            if (imageCount > 1) {
                String path = TextUtils.isEmpty(imageList.get(imageCount - 1).getCompressPath()) ? imageList.get(imageCount - 1).getOriginalPath() : imageList.get(imageCount - 1).getCompressPath();
                if (TextUtils.isEmpty(path)) {
                    imageCount--;
                }
                // Local paths are put at once and remote paths only when their download finishes.
                // Whichever put brings the map to imageCount triggers the submit. Example: two
                // local images and one http image give a map of 2 after the loop, and the download
                // callback makes it 3 and submits.
                LinkedHashMap<String, File> files = new LinkedHashMap<>();
                for (int i = 0; i < imageCount; i++) {
                    String key = "image" + (i + 1);
                    String imagePath = TextUtils.isEmpty(imageList.get(i).getCompressPath()) ? imageList.get(i).getOriginalPath() : imageList.get(i).getCompressPath();
                    if (!TextUtils.isEmpty(imagePath)) {
                        // The http image is downloaded on a new thread. A null result becomes new
                        // File(""), which does not exist, so the consumer takes the error branch.
                        // The subscription is dropped on DESTROY.
                        if (imagePath.startsWith("http")) {
                            Observable.just(imagePath).map(new Function<String, File>() {
                                @Override
                                public File apply(String s) {
                                    File file = ImageLoader.getInstance().downloadFile(s);
                                    if (file == null) {
                                        file = new File("");
                                    }
                                    return file;
                                }
                            }).subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(this.<File>bindUntilEvent(ActivityEvent.DESTROY))
                                    .subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File file) {
                                            if (file != null && file.exists()) {
                                                files.put(key, file);
                                                if (files.size() == imageCount) {
                                                    // The post's user_id is compared with the logged-in
                                                    // user's id to pick the owner presenter or the other
                                                    // presenter.
                                                    if (TextUtils.equals(trend.getUser_id(), AMTApplication.getUserInfo().getUserId())) {
                                                        ownerPresenter.submit(files, bodys);
                                                    } else {
                                                        otherPresenter.submit(files, bodys);
                                                    }
                                                }
                                            } else {
                                                dismissLoadingDialog();
                                                publishButton.setEnabled(true);
                                                showToast(R.string.base_info_error_img_hint2);
                                            }
                                        }
                                    });
                        } else {
                            files.put(key, new File(imagePath));
                            if (files.size() == imageCount) {
                                if (TextUtils.equals(trend.getUser_id(), AMTApplication.getUserInfo().getUserId())) {
                                    ownerPresenter.submit(files, bodys);
                                } else {
                                    otherPresenter.submit(files, bodys);
                                }
                            }
                        }
                    }
                }
            } else {
                if (TextUtils.equals(trend.getUser_id(), AMTApplication.getUserInfo().getUserId())) {
                    ownerPresenter.submit(null, bodys);
                } else {
                    otherPresenter.submit(null, bodys);
                }
            }
        } else if (id == R.id.back_tv) {
            finish();
        } else if (id == R.id.share_tv) {
            if (trend == null) {
                return;
            }
            if (TextUtils.isEmpty(trend.getDynamic_img())) {
                return;
            }
            shareUris = new ArrayList<>();
            imageUrls = new ArrayList<>();
            // Each part is inserted at index 0, which reverses the order, e.g. "a|b|c" becomes [c,
            // b, a], so downloads run from the last image to the first.
            String[] split = trend.getDynamic_img().split("\\|");
            for (int i = 0; i < split.length; i++) {
                imageUrls.add(0, split[i]);
            }
            // Above Android 9 the dialog opens directly. On 9 and below, storage write permission
            // is requested with code 120 and the result arrives at write_neicun_permission_wx.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                String[] dynamic_imgs = trend.getDynamic_img().split("\\|");
                ShareInfoBean shareInfoBean = new ShareInfoBean();
                shareInfoBean.share_title = trend.getDynamic_title();
                shareInfoBean.urlArray = dynamic_imgs;
                showShareDialog(shareInfoBean);
            }else{
                PermissionUtils.requestPermissions(this, 120, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (id == R.id.public_image_view_cancel) {
            // Removes the tapped entry and then restores the add cell when the list is non-empty,
            // under nine, and ends in a real image. Example: nine images with no add cell, after
            // one removal, become eight images plus an appended add cell.
            imagesChanged = true;
            int i = (int) tag;
            imageList.remove(i);
            if (imageList.size() > 0 && imageList.size() < 9) {
                if (!TextUtils.isEmpty(imageList.get(imageList.size() - 1).getOriginalPath())) {
                    imageList.add(TImage.of("", TImage.FromType.OTHER));
                }
            } else {
                imageList.add(TImage.of("", TImage.FromType.OTHER));
            }
            imageAdapter.refresh();
        } else if (id == R.id.public_image_view) {
            int i = (int) tag;
            // A tap on the last entry with an empty path is a tap on the add cell. "num" is how
            // many images may still be added, e.g. three images plus the add cell give 10 - 4 = 6
            // slots, which reaches nine.
            if (i == imageList.size() - 1 && TextUtils.isEmpty(imageList.get(i).getOriginalPath())) {
                if (cameraGranted) {
                    Intent intent = new Intent(this, PhotoActivity.class);
                    intent.putExtra("num", 10 - imageList.size());
                    intent.putExtra("rxBusCode", 111);
                    startActivity(intent);
                } else {
                    // Android 10 and later ask for image-read and camera permissions. On Android
                    // 11 and later, on devices whose brand string is "huawei", all-files access
                    // must already be granted, otherwise confirm dialog 302 is shown. Earlier
                    // versions ask for storage write and camera. The result arrives as code 112.
                    if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && TextUtils.equals(DeviceUtils.getDeviceBrand(), "huawei")) {
                            if(Environment.isExternalStorageManager()) {
                                PermissionUtils.requestPermissions(this, 112, PermissionUtils.READ_IMAGES, Manifest.permission.CAMERA);
                            }else{
                                showConfirmDialog(302, "本应用需要获取访问所有文件权限，" +
                                                "请给予此权限，否则无法使用本应用",
                                        getString(R.string.dialog_cancel),
                                        getString(R.string.admin_setting), "2",
                                        true, View.GONE);
                            }
                        }else{
                            PermissionUtils.requestPermissions(this, 112, PermissionUtils.READ_IMAGES, Manifest.permission.CAMERA);
                        }
                    }else{
                        PermissionUtils.requestPermissions(this, 112, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                    }
                }
            } else {
                if (trend == null) {
                    return;
                }
                if (TextUtils.isEmpty(trend.getDynamic_img())) {
                    return;
                }
                this.clickedPosition = i;
                this.clickedView = v;
                // 九宫格当前的图片（不含最后的添加格），与网格显示同一路径
                StringBuilder images = new StringBuilder();
                for (TImage image : imageList) {
                    String path = TextUtils.isEmpty(image.getCompressPath()) ? image.getOriginalPath() : image.getCompressPath();
                    if (!TextUtils.isEmpty(path)) images.append(images.length() > 0 ? "|" : "").append(path);
                }
                Intent intent = new Intent(this, TouchImageViewActivity.class);
                intent.putExtra("images", images.toString());
                intent.putExtra("position", i);
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(this, v, images.toString().split("\\|")[i]).toBundle();
                ContextCompat.startActivity(this, intent, bundle);
            }
        }
    }

    @RxSubscribe(code = 112, observeOnThread = EventThread.MAIN)
    public void camera_permission(String status) {
        if ("1".equals(status)) {
            cameraGranted = true;
            Intent intent = new Intent(this, PhotoActivity.class);
            intent.putExtra("num", 10 - imageList.size());
            intent.putExtra("rxBusCode", 111);
            startActivity(intent);
        } else {
            showConfirmDialog(301, "相机跟相册权限被拒绝,是否去设置",
                    getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2",
                    true, View.GONE);
        }
    }

    @Override
    public void hideLoading(String tag) {

    }

    @Override
    public void onFailure(String requestTag, String errorCode, String msg) {
        dismissLoadingDialog();
        publishButton.setEnabled(true);
        ToastUtils.show(msg);
    }

    /**
     * Set in onClick to the number of real images to upload; the file map is compared against it
     * to decide when to submit.
     */
    int imageCount = 0;

    @RxSubscribe(code = 27, observeOnThread = EventThread.MAIN)
    public void getPhotoFail(String msg) {
        ToastUtils.show(msg);
    }

    @RxSubscribe(code = 27, observeOnThread = EventThread.MAIN)
    public void getPhotoSuc(TResult selectedImages) {
        // Each picked image goes in just before the last entry, the add cell. When the size passes
        // nine, the last entry is removed. Example: seven images plus the add cell, with two
        // picked, give 10 entries, and dropping the add cell leaves nine images.
        imagesChanged = true;
        for (int i = 0; i < selectedImages.getImages().size(); i++) {
            imageList.add(imageList.size() - 1, selectedImages.getImages().get(i));
        }
        int size = imageList.size();
        if (size > 9) {
            imageList.remove(size - 1);
        }
        imageAdapter.setImages(imageList, true);
    }

    @Override
    public void onSuccess(String tag, Object data) {
        // Posts code 30 with an empty payload before closing the screen.
        RxBus.getDefault().post(30, "");
        ToastUtils.show("保存成功");
        finish();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Copies the viewer's result extras; the exit shared-element callback reads them on the
        // return transition.
        this.reenterBundle = new Bundle(data.getExtras());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to photoPicker before super; onRequestPermissionsResult and
        // onSaveInstanceState below use the same order.
        photoPicker.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData so that no RxBus event reaches this activity
        // after it is destroyed.
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        photoPicker.handlePermissions(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        photoPicker.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @RxSubscribe(code = 111, observeOnThread = EventThread.MAIN)
    public void photoSelect(ArrayList<Image> selectedImages) {
        showLoadingDialog(R.string.loading_hint, true);
        int size = selectedImages.size();
        if (size > 9) {
            selectedImages.remove(size - 1);
        }
        ArrayList<TImage> tImages = TUtils.getTImagesWithImages(selectedImages, TImage.FromType.OTHER);
        int w = AppVersionUtils.getScreenWidth();
        int h = AppVersionUtils.getScreenHeight();
        CompressImageImpl.of(this, new CompressConfig
                        .Builder()
                        .setMaxSize(200 * 1024)
                        .setMaxPixel(w < h ? h : w)
                        .enableReserveRaw(true)
                        .create(),
                tImages,
                new CompressImage.CompressListener() {
                    @Override
                    public void onCompressSuccess(ArrayList<TImage> images) {
                        dismissLoadingDialog();
                        imageList.addAll(imageList.size() - 1, images);
                        int size = imageList.size();
                        if (size > 9) {
                            imageList.remove(size - 1);
                        }
                        imageAdapter.setImages(imageList, true);
                    }

                    @Override
                    public void onCompressFailed(ArrayList<TImage> images, String error) {
                        dismissLoadingDialog();
                        // On failure the list is left as it was and only a toast is shown.
                        ToastUtils.show("图片有误，请重新选择");
                    }
                }).
                compress();
    }

    @Override
    public void initData() {
        ownerPresenter = new OwnerTrendPresenter(releaseTag, this);
        otherPresenter = new OtherTrendPresenter(shareTag, this);
        textWatcher = new EmptyTextWatcher();
        contentEdit.addTextChangedListener(textWatcher);
        RxBus.getDefault().register(this);
        KeyboardUtils.setupEditText(contentEdit);
        this.trend = (Trend) getIntent().getSerializableExtra("trend");
        ActivityCompat.setExitSharedElementCallback(this, new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names,
                          Map<String, View> sharedElements) {
                // On return from the viewer, the default mapping is replaced with the grid child
                // at the returned index, default 0. It is keyed by that entry's path, the same
                // transition name onClick used when opening the viewer.
                if (reenterBundle != null) {
                    int index = reenterBundle.getInt("index",
                            0);
                    sharedElements.clear();
                    names.clear();
                    sharedElements.put(
                            TextUtils.isEmpty(imageList.get(index).getCompressPath()) ? imageList.get(index).getOriginalPath() : imageList.get(index).getCompressPath(),
                            ((RecyclerView) clickedView.getParent().getParent())
                                    .getChildAt(index));
                    reenterBundle = null;
                }
            }
        });
        // The button label depends on the same ownership test as saving: a save label for the
        // owner, and a forward-to-album label otherwise.
        contentEdit.setText(trend.getDynamic_title());
        if (TextUtils.equals(trend.getUser_id(),
                AMTApplication.getUserInfo().getUserId())) {
            publishButton.setText("保存");
        } else {
            publishButton.setText("转发至相册");
        }
        this.dynamicImages = trend.getDynamic_img().split("\\|");
        trendId = trend.getId();
        RecyclerView.LayoutManager layoutManager =
                new GridLayoutManager(this, 4);
        imageRecycler.setHasFixedSize(true);
        imageRecycler.setLayoutManager(layoutManager);
        imageAdapter = new ImageGridAdapter(this, this);
        imageRecycler.setAdapter(imageAdapter);
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback();
        itemTouchCallback.setAdapter(imageAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(imageRecycler);
        for (int i = 0; i < dynamicImages.length; i++) {
            imageList.add(TImage.of(dynamicImages[i], TImage.FromType.OTHER));
        }
        if (imageList != null) {
            // The add cell is appended only when the post has fewer than nine images.
            if (imageList.size() < 9) {
                imageList.add(imageList.size(), TImage.of("", TImage.FromType.OTHER));
                imageAdapter.setImages(imageList, true);
            } else {
                imageAdapter.setImages(imageList, true);
            }
        } else {
            imageList = new ArrayList<>();
            imageList.add(imageList.size(), TImage.of("", TImage.FromType.OTHER));
            imageAdapter.setImages(imageList, true);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @RxSubscribe(code = 105, observeOnThread = EventThread.MAIN)
    public void shareQQ(String empty) {
        shareType = 2;
        downloadAndShare(0, trend.getDynamic_title());
    }

    @RxSubscribe(code = 106, observeOnThread = EventThread.MAIN)
    public void shareQQZone(String empty) {
        shareType = 3;
        downloadAndShare(0, trend.getDynamic_title());
    }

    @RxSubscribe(code = 107, observeOnThread = EventThread.MAIN)
    public void shareWx(String empty) {
        shareType = 0;
        downloadAndShare(0, trend.getDynamic_title());
    }

    @RxSubscribe(code = 108, observeOnThread = EventThread.MAIN)
    public void shareWxCircle(String empty) {
        shareType = 1;
        downloadAndShare(0, trend.getDynamic_title());
    }

    @RxSubscribe(code = 28, observeOnThread = EventThread.MAIN)
    public void takePhotoResult(int tag) {
        File file = new File(getExternalCacheDir(), "/temp/" + System.currentTimeMillis() + ".png");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri imageUri = Uri.fromFile(file);
        photoPicker.compressImage(200);
        photoPicker.configTakePhoto();
        if (tag == 0) {
            photoPicker.pickFromCapture(imageUri);
        } else if (tag == 1) {
            photoPicker.pickMultiple(10 - imageList.size());
        }
    }

    @Override
    public void initListener() {
        // Only these three views are wired here; the grid's two click ids also reach onClick
        // through the adapter, which is built with this activity in initData.
        ClickUtils.setOnClick(shareView, this);
        ClickUtils.setOnClick(backView, this);
        ClickUtils.setOnClick(publishButton, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusBar(true, true, findViewById(R.id.vStatusBar));
        // The picker is created and restored from the saved state before any result or permission
        // callback forwards to it.
        this.photoPicker = new PhotoPicker(this);
        this.photoPicker.onCreate(savedInstanceState);
        photoPicker.setRequestCode(27);
        imageRecycler = findViewById(R.id.activity_release_trend_rv);
        contentEdit = findViewById(R.id.edittext);
        shareView = findViewById(R.id.share_tv);
        backView = findViewById(R.id.back_tv);
        publishButton = findViewById(R.id.btn);
        ViewStyleUtils.setShapeBackground(publishButton, 0, 0, 5, R.color.color_f44c4c);
    }

    @RxSubscribe(code = 120, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission_wx(String status) {
        if ("1".equals(status)) {
            String[] dynamic_imgs = trend.getDynamic_img().split("\\|");
            ShareInfoBean shareInfoBean = new ShareInfoBean();
            shareInfoBean.share_title = trend.getDynamic_title();
            shareInfoBean.urlArray = dynamic_imgs;
            showShareDialog(shareInfoBean);
        } else {
            showConfirmDialog(301, "存储权限被拒绝,是否去设置",
                    getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2",
                    true, View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_trend;
    }

    @Override
    protected int getTitleBarId() {
        return 0;
    }
}

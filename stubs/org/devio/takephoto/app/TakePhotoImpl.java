// 替身：TakePhoto 4.1.0 (org.devio.takephoto) 的 app.TakePhotoImpl，只含应用调用的成员
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.compress.CompressImage;
import org.devio.takephoto.compress.CompressImageImpl;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.devio.takephoto.permission.PermissionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 相机拍到给定的 Uri、系统选图界面选一张或多张，有裁剪参数时在本进程内裁剪，
 * 有压缩参数时压缩，结果以 TResult 交给 listener
 */
public class TakePhotoImpl implements TakePhoto {
    public static final int REQUEST_CAPTURE = 1001;
    public static final int REQUEST_PICK = 1002;

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private CropOptions cropOptions;
    private Uri outPutUri;
    private int limit;
    private PermissionManager.TPermissionType permissionType;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickMultiple(int limit) {
        pick(limit, null, null);
    }

    @Override
    public void onPickMultipleWithCrop(int limit, CropOptions options) {
        pick(limit, null, options);
    }

    @Override
    public void onPickFromGallery() {
        pick(1, null, null);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        pick(1, outPutUri, options);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        capture(outPutUri, null);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        capture(outPutUri, options);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // showCompressDialog is ignored, so no progress dialog appears while compressing;
        // TakePhoto shows one when it is true.
        compressConfig = config;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        // 自带相册与系统选图界面在这里是同一个
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            compressConfig = (CompressConfig) savedInstanceState.getSerializable("compressConfig");
            cropOptions = (CropOptions) savedInstanceState.getSerializable("cropOptions");
            outPutUri = savedInstanceState.getParcelable("outPutUri");
            limit = savedInstanceState.getInt("limit");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("compressConfig", compressConfig);
        outState.putSerializable("cropOptions", cropOptions);
        outState.putParcelable("outPutUri", outPutUri);
        outState.putInt("limit", limit);
    }

    @Override
    public void permissionNotify(PermissionManager.TPermissionType type) {
        permissionType = type;
    }

    /**
     * 相机拍到 outPutUri 的文件（经 FileProvider 交给相机）
     */
    private void capture(Uri outPutUri, CropOptions options) {
        if (PermissionManager.TPermissionType.WAIT.equals(permissionType)) {
            return;
        }
        this.outPutUri = outPutUri;
        cropOptions = options;
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".h5.fileprovider", new File(outPutUri.getPath()));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    private void pick(int limit, Uri outPutUri, CropOptions options) {
        if (PermissionManager.TPermissionType.WAIT.equals(permissionType)) {
            return;
        }
        this.limit = limit;
        this.outPutUri = outPutUri;
        cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        final ArrayList<TImage> images = new ArrayList<>();
        final TResult result = TResult.of(images);
        try {
            if (requestCode == REQUEST_CAPTURE) {
                images.add(TImage.of(crop(new File(outPutUri.getPath())), TImage.FromType.CAMERA));
            } else {
                // 选中的图片复制到本地文件（选多张时最多 limit 张）
                ClipData clip = data.getClipData();
                // The system picker does not enforce limit, so extra picks are dropped here
                // afterwards; TakePhoto's own multi-image picker stops selection at the limit.
                int count = clip == null ? 1 : Math.min(clip.getItemCount(), limit);
                File dir = new File(activity.getCacheDir(), "takephoto_cache");
                dir.mkdirs();
                for (int i = 0; i < count; i++) {
                    Uri uri = clip == null ? data.getData() : clip.getItemAt(i).getUri();
                    File file = outPutUri != null ? new File(outPutUri.getPath()) : File.createTempFile("pick", ".jpg", dir);
                    try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int len; (len = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, len);
                        }
                    }
                    images.add(TImage.of(crop(file), TImage.FromType.OTHER));
                }
            }
        } catch (IOException e) {
            listener.takeFail(result, "图片读取失败");
            return;
        }
        if (compressConfig == null) {
            listener.takeSuccess(result);
            return;
        }
        CompressImageImpl.of(activity, compressConfig, images, new CompressImage.CompressListener() {
            @Override
            public void onCompressSuccess(ArrayList<TImage> images) {
                listener.takeSuccess(result);
            }

            @Override
            public void onCompressFailed(ArrayList<TImage> images, String msg) {
                listener.takeFail(result, msg);
            }
        }).compress();
    }

    /**
     * 有裁剪参数时：居中裁出 aspectX:aspectY 的区域（不设时按输出尺寸的比例），缩放到输出尺寸，写回原文件
     */
    private String crop(File file) throws IOException {
        if (cropOptions == null) {
            return file.getPath();
        }
        Bitmap src = BitmapFactory.decodeFile(file.getPath());
        if (src == null) {
            throw new IOException("图片读取失败");
        }
        // Cropping happens in-process here; TakePhoto hands the image to a crop activity instead,
        // either its own or the system's. Example: a 4000x3000 photo with aspect 1:1 and output
        // 500x500 keeps the centred 3000x3000 starting at x=500, then scales it to 500x500.
        int ax = cropOptions.getAspectX() > 0 ? cropOptions.getAspectX() : cropOptions.getOutputX();
        int ay = cropOptions.getAspectY() > 0 ? cropOptions.getAspectY() : cropOptions.getOutputY();
        int w = src.getWidth();
        int h = src.getHeight();
        if ((long) w * ay > (long) h * ax) {
            w = h * ax / ay;
        } else {
            h = w * ay / ax;
        }
        Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        Bitmap out = Bitmap.createScaledBitmap(cropped, cropOptions.getOutputX(), cropOptions.getOutputY(), true);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }
        return file.getPath();
    }
}

/*
 * Tests BigImageActivity2 as user 1, opened with a backend QR image URL and a type extra. Type 1
 * shows the picture titled 微商相册二维码. Type 2 uploads a chosen photo as the user head and posts bus
 * code 61; type 3 uploads it as the shop head and posts 160. TakePhoto posts its result on code
 * 201. Items 0, 1 and 2 of the more_iv action sheet are used as album, camera and save, and
 * permission handling is checked for both the activity's own request and TakePhoto's.
 */
package com.brarolia.ptx.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.TestBackend;
import com.brarolia.ptx.app.AMTApplication;
import com.brarolia.ptx.backend.BackendServer;
import com.brarolia.ptx.rxbus.EventThread;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.rxbus.RxSubscribe;

import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.PermissionManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BigImageActivity2Test {
    /**
     * The two permissions are granted together before album or camera use; the denial test reports
     * the first of them as denied.
     */
    private static final String[] PERMS = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
    /**
     * Keeps the last value per bus code, so tests can wait on containsKey for a given code.
     */
    private final Map<Integer, Object> posted = new HashMap<>();
    private BackendServer server;
    private ActivityController<BigImageActivity2> controller;

    @RxSubscribe(code = 201, observeOnThread = EventThread.MAIN)
    public void photo(TResult result) {
        posted.put(201, result);
    }

    @RxSubscribe(code = 61, observeOnThread = EventThread.MAIN)
    public void head(String s) {
        posted.put(61, s);
    }

    @RxSubscribe(code = 160, observeOnThread = EventThread.MAIN)
    public void shopHead(String s) {
        posted.put(160, s);
    }

    @Before
    public void setUp() {
        // Sign-in comes before open(), because after an upload the backend user and
        // AMTApplication's user info are compared.
        server = TestBackend.signIn("1");
        RxBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        RxBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
    }

    private BigImageActivity2 open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigImageActivity2.class)
                .putExtra("image", server.baseUrl() + "img/qr.png").putExtra("type", type);
        controller = Robolectric.buildActivity(BigImageActivity2.class, intent).setup();
        return controller.get();
    }

    /** 点右上角更多，选项框打开 */
    private static Dialog openSheet(BigImageActivity2 activity) {
        activity.findViewById(R.id.more_iv).performClick();
        // The sheet may appear only after the main looper runs, so the helper waits until the
        // latest dialog is showing.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** 点选项框的第 index 项 */
    private static void choose(Dialog sheet, int index) {
        ((ViewGroup) sheet.findViewById(R.id.action_sheet_ll)).getChildAt(index).performClick();
        // The always-true condition drains the main looper once, so work posted by the click runs
        // before returning.
        TestBackend.waitFor(() -> true);
    }

    /** 随机像素的 PNG（压缩前远大于 200K） */
    static File noisyPng(File file, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Seeded with the width, so a given size always yields the same pixels. Random RGB noise
        // barely compresses, so a 1000x700 PNG stays far above 200 KB.
        Random random = new Random(w);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                img.setRGB(x, y, random.nextInt());
            }
        }
        // Creates missing parent directories, such as temp/ under the external cache in the camera
        // test.
        file.getParentFile().mkdirs();
        ImageIO.write(img, "png", file);
        return file;
    }

    @Test
    public void typeOneShowsQrPictureWithItsTitle() {
        BigImageActivity2 activity = open(1);
        assertEquals("微商相册二维码", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        TestBackend.waitFor(() -> ((ImageView) activity.findViewById(R.id.activity_touch_imageview)).getDrawable() != null);
    }

    @Test
    public void albumPickIsCroppedCompressedShownAndUploadedAsUserHead() throws Exception {
        // Both permissions are granted first, so the sheet action goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        BigImageActivity2 activity = open(2);
        choose(openSheet(activity), 0);
        // The picker is an ACTION_GET_CONTENT request. The test answers it with a file URI for the
        // generated PNG.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = noisyPng(new File(activity.getCacheDir(), "src.png"), 1000, 700);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Code 61 arrives after the upload, and by then the 201 TResult has also been recorded.
        TestBackend.waitFor(() -> posted.containsKey(61));

        TResult result = (TResult) posted.get(201);
        BitmapFactory.Options crop = new BitmapFactory.Options();
        crop.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the size: the crop turned the 1000x700 source into a
        // 480x480 square.
        BitmapFactory.decodeFile(result.getImage().getOriginalPath(), crop);
        assertEquals(480, crop.outWidth);
        assertEquals(480, crop.outHeight);
        File compressed = new File(result.getImage().getCompressPath());
        // The compressed copy is at most 200 * 1024 bytes and lies under the app cache directory.
        assertTrue(compressed.length() <= 200 * 1024);
        assertTrue(compressed.getPath().startsWith(activity.getCacheDir().getPath()));

        // The uploaded address shows up both on the backend user and in AMTApplication's user
        // info.
        String head = (String) server.user("1").get("headImg");
        assertTrue(head.startsWith(server.baseUrl() + "upload/"));
        assertEquals(head, AMTApplication.getUserInfo().getHeadImg());
    }

    @Test
    public void cameraCaptureIsUploadedAsShopHead() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        BigImageActivity2 activity = open(3);
        choose(openSheet(activity), 1);
        // The capture intent names an output URI. The test writes a 600x900 PNG at the matching
        // path under external cache temp/, then returns RESULT_OK with no data, as a camera does
        // when given EXTRA_OUTPUT.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        noisyPng(new File(activity.getExternalCacheDir(), "temp/" + out.getLastPathSegment()), 600, 900);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        TestBackend.waitFor(() -> posted.containsKey(160));
        String head = (String) server.user("1").get("merchant_head_img");
        assertTrue(head.startsWith(server.baseUrl() + "upload/"));
        assertEquals(head, AMTApplication.getUserInfo().getMerchant_head_img());
    }

    @Test
    public void saveImageWritesIntoMediaStore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        BigImageActivity2 activity = open(1);
        choose(openSheet(activity), 2);
        TestBackend.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Waits for the save worker's Looper thread to end before reading the ContentResolver
        // inserts.
        TestBackend.waitNoLooper(BigImageActivity2.class);
        assertEquals("image/jpeg", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }

    @Test
    public void deniedPermissionsOfferTheSettingsPage() {
        // No permissions are granted here. The activity's permission result is delivered directly
        // with request code 300, with the first permission denied.
        BigImageActivity2 activity = open(2);
        activity.findViewById(R.id.more_iv).performClick();
        activity.onRequestPermissionsResult(300, PERMS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("相册跟相机权限被拒绝,是否去设置", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals("去设置", ((TextView) dialog.findViewById(R.id.tv_ok)).getText().toString());
    }

    @Test
    public void takePhotoAsksForTheMissingPermissionThenReplaysOrFails() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        BigImageActivity2 activity = open(2);
        Dialog sheet = openSheet(activity);
        // READ_MEDIA_IMAGES is revoked after the sheet opened, so it is the only permission
        // missing when TakePhoto runs.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        choose(sheet, 0);
        // 缺读图片权限：TakePhoto 先向系统申请（不再要写存储权限），拒绝则失败提示，不打开选图
        assertEquals(PermissionManager.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, asked);
        activity.onRequestPermissionsResult(PermissionManager.REQUEST_CODE, asked, new int[]{PackageManager.PERMISSION_DENIED});
        TestBackend.waitFor(() -> "没有相机或相册权限，请在设置中开启".equals(ShadowToast.getTextOfLatestToast()));
        // After the denial nothing else was started, so no picker opened.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // 再选一次并允许：被拦下的调用重放，打开选图
        choose(sheet, 0);
        // Consumes the second permission request, so the next queued start is the replayed picker.
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Granting the permission replays the album call that TakePhoto held back, so the picker
        // starts.
        activity.onRequestPermissionsResult(PermissionManager.REQUEST_CODE, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}

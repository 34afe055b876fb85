/*
 * Robolectric tests for EditTrendActivity, which receives a trend (title plus a grid of pictures)
 * as the "trend" extra. It saves edits to the user's own trend under "保存", or for someone else's
 * trend publishes a new one under "转发至相册". open signs user "1" in and converts the server's map
 * for an id into a Trend with Jackson. Tests then work the grid (delete, add through PhotoActivity
 * and RxBus code 111, drag, tap to view), the share dialog and the save button. Afterwards they
 * check the server's trend maps, where pictures are one "|"-separated string in dynamic_img.
 * tearDown unregisters both the last activity and the test from RxBus.
 */
package com.brarolia.ptx.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.TestBackend;
import com.brarolia.ptx.backend.BackendServer;
import com.brarolia.ptx.bean.Trend;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.rxbus.RxSubscribe;
import com.darsh.multipleimageselect.models.Image;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EditTrendActivityTest {
    private BackendServer server;
    private EditTrendActivity activity;
    /**
     * Collects payloads of RxBus event 30; savesOwnTrend expects exactly one after a save.
     */
    private final List<Object> posted30 = new ArrayList<>();

    @RxSubscribe(code = 30)
    public void saved(String empty) {
        posted30.add(empty);
    }

    @After
    public void tearDown() {
        RxBus.getDefault().unregister(activity);
        RxBus.getDefault().unregister(this);
    }

    private Map<String, Object> serverTrend(String id) {
        // Linear search of the server's trend maps by "id", giving null when none matches, as
        // after failedSaveShowsWhy removes "101".
        return server.trends().stream().filter(t -> id.equals(t.get("id"))).findFirst().orElse(null);
    }

    /** 用户 1 登录，打开编辑页，extra trend 为替身里的这条动态 */
    private EditTrendActivity open(String id) {
        server = TestBackend.signIn("1");
        return show(id);
    }

    private EditTrendActivity show(String id) {
        // Unregisters the previously shown activity first, so when a test opens several screens in
        // turn the earlier ones stop getting RxBus events such as 111.
        RxBus.getDefault().unregister(activity);
        // Disabling FAIL_ON_UNKNOWN_PROPERTIES lets map keys that Trend has no property for pass
        // without failing the conversion.
        Trend trend = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .convertValue(serverTrend(id), Trend.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTrendActivity.class).putExtra("trend", trend);
        activity = Robolectric.buildActivity(EditTrendActivity.class, intent).setup().get();
        // Waits until every adapter item has a laid-out child, so cell() can find a holder at each
        // position.
        TestBackend.waitFor(() -> grid().getChildCount() == grid().getAdapter().getItemCount());
        return activity;
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.activity_release_trend_rv);
    }

    private View cell(int position, int id) {
        // findViewHolderForAdapterPosition gives null for a position not laid out, so callers wait
        // on the child count after the grid changes.
        return grid().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void click(View view) {
        view.performClick();
        // Runs the main looper's queued tasks so the click's effects are in place for the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] get(String url) throws Exception {
        // Reads the whole body; tests compare picture bytes, not URLs, so the checks hold whatever
        // URL a saved picture gets.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    // 自己的动态：标题、3 张图加添加格（格上写着"添加图片"）、"保存"；别人的动态："转发至相册"
    @Test
    public void showsTrendForEditing() {
        open("101");
        assertEquals("新款碎花连衣裙 夏季清仓", ((EditText) activity.findViewById(R.id.edittext)).getText().toString());
        // Three pictures plus the trailing add cell make four items; only picture cells show the
        // delete button, only the add cell its label.
        assertEquals(4, grid().getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, cell(i, R.id.public_image_view_cancel).getVisibility());
            assertEquals(View.GONE, cell(i, R.id.add_image_tv).getVisibility());
        }
        assertEquals(View.GONE, cell(3, R.id.public_image_view_cancel).getVisibility());
        assertEquals(View.VISIBLE, cell(3, R.id.add_image_tv).getVisibility());
        assertEquals("保存", ((TextView) activity.findViewById(R.id.btn)).getText().toString());

        open("201");
        assertEquals("转发至相册", ((TextView) activity.findViewById(R.id.btn)).getText().toString());
    }

    /** 相册里的一张大图（随机噪点 PNG，远大于 200 KB） */
    private static Image bigImage(String name) throws Exception {
        // 600×600 random RGB pixels compress poorly, so the PNG is far over 200 KB; seeding with
        // the name's hash gives the same image for the same name.
        BufferedImage img = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(name.hashCode());
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 600; y++) {
                img.setRGB(x, y, random.nextInt());
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        ImageIO.write(img, "png", file);
        // The activity receives these Image objects through RxBus code 111, the code it passes to
        // PhotoActivity.
        return new Image(file.getAbsolutePath());
    }

    private void grantPhotoPermissions() {
        // With both permissions granted, tapping the add cell starts PhotoActivity directly
        // instead of requesting permissions, as addCellAsksForPermissions shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
    }

    // 删图；添加格打开选图页（num = 10 - 格数，rxBusCode 111）；选中的图压缩后插在添加格前，保存时上传
    @Test
    public void removesAndAddsPictures() throws Exception {
        grantPhotoPermissions();
        open("101");
        click(cell(0, R.id.public_image_view_cancel));
        // Deleting the first of three pictures leaves two plus the add cell.
        assertEquals(3, grid().getAdapter().getItemCount());
        // Position 2 is now the add cell.
        click(cell(2, R.id.public_image_view));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), started.getComponent().getClassName());
        // num is 10 minus the cell count: 10 - 3 = 7.
        assertEquals(7, started.getIntExtra("num", 0));
        assertEquals(111, started.getIntExtra("rxBusCode", 0));

        // Posts the picked list on code 111, the way the picker's result reaches the activity.
        RxBus.getDefault().post(111, new ArrayList<>(Arrays.asList(bigImage("a"), bigImage("b"))));
        // Two kept, two added and the add cell make five items.
        TestBackend.waitFor(() -> grid().getAdapter().getItemCount() == 5 && grid().getChildCount() == 5);
        // Position 4 is still the add cell, so the new pictures went in before it.
        assertEquals(View.GONE, cell(4, R.id.public_image_view_cancel).getVisibility());
        click(activity.findViewById(R.id.btn));
        TestBackend.waitFor(() -> activity.isFinishing());
        String[] saved = ((String) serverTrend("101").get("dynamic_img")).split("\\|");
        // Two kept plus two added give four URLs, the last two being the new pictures.
        assertEquals(4, saved.length);
        for (int i = 2; i < 4; i++) {
            byte[] uploaded = get(saved[i]);
            // Each upload must be under 200 KB and begin with FF D8, the JPEG start-of-image
            // marker, so the large PNG was recompressed to JPEG.
            assertTrue(uploaded.length < 200 * 1024 && uploaded[0] == (byte) 0xFF && uploaded[1] == (byte) 0xD8); // 压缩成的 JPEG
        }
    }

    // 保存自己的动态：新标题、删去一张后的图按宫格顺序上传，服务器替换，提示、发出 30、关闭
    @Test
    public void savesOwnTrend() throws Exception {
        open("101");
        RxBus.getDefault().register(this);
        // URLs before editing, kept to compare with what the server holds after saving.
        String[] urls = ((String) serverTrend("101").get("dynamic_img")).split("\\|");
        ((EditText) activity.findViewById(R.id.edittext)).setText("新标题");
        click(cell(0, R.id.public_image_view_cancel));
        click(activity.findViewById(R.id.btn));
        TestBackend.waitFor(() -> activity.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, posted30.size());
        assertEquals("新标题", serverTrend("101").get("dynamic_title"));
        String[] saved = ((String) serverTrend("101").get("dynamic_img")).split("\\|");
        // Deleting the first of three leaves urls[1] and urls[2], uploaded in grid order.
        assertEquals(2, saved.length);
        assertArrayEquals(get(urls[1]), get(saved[0]));
        assertArrayEquals(get(urls[2]), get(saved[1]));
    }

    // 分享：四个目标，各自存图入相册、复制文字、打开对应应用的分享页
    @Test
    public void sharesToEachTarget() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // targets and components are parallel: the i-th share button must start the i-th
        // component.
        int[] targets = {R.id.share_wx, R.id.share_moments, R.id.share_qq, R.id.share_qzone};
        String[] components = {"com.tencent.mm/com.tencent.mm.ui.tools.ShareImgUI",
                "com.tencent.mm/com.tencent.mm.ui.tools.ShareToTimeLineUI",
                "com.tencent.mobileqq/com.tencent.mobileqq.activity.JumpActivity",
                "com.qzone/com.qzonex.module.operation.ui.QZonePublishMoodActivity"};
        Set<Uri> shared = new HashSet<>();
        for (int i = 0; i < targets.length; i++) {
            // Reopens the screen for each target so every round starts from the same state.
            open("101");
            click(activity.findViewById(R.id.share_tv));
            Dialog dialog = ShadowDialog.getLatestDialog();
            click(dialog.findViewById(targets[i]));
            TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(components[i], started.getComponent().flattenToString());
            assertEquals(Intent.ACTION_SEND_MULTIPLE, started.getAction());
            ArrayList<Uri> streams = started.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            assertEquals(3, streams.size());
            // addAll is true and the size grows by exactly three only if all three URIs are new,
            // so each share saves fresh copies: after round i there are 3 × (i + 1), e.g. 12 after
            // the fourth.
            assertTrue(shared.addAll(streams) && shared.size() == 3 * (i + 1));
            TestBackend.waitFor(() -> clipboard.hasPrimaryClip()
                    && "下载成功并复制文字到剪贴板".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("新款碎花连衣裙 夏季清仓", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            // Clearing the clipboard and toasts keeps the next round's wait from passing on this
            // round's values.
            clipboard.clearPrimaryClip();
            ShadowToast.reset();
        }
        TestBackend.waitNoLooper(EditTrendActivity.class);
    }

    // 点图片看大图：宫格当前的全部图片（含新加的）与该序号
    @Test
    public void tappingPictureOpensViewer() throws Exception {
        grantPhotoPermissions();
        open("101");
        // One added picture gives three pictures, the new one at position 3, plus the add cell:
        // five items.
        RxBus.getDefault().post(111, new ArrayList<>(Arrays.asList(bigImage("v"))));
        TestBackend.waitFor(() -> grid().getAdapter().getItemCount() == 5 && grid().getChildCount() == 5);
        click(cell(3, R.id.public_image_view));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TouchImageViewActivity.class.getName(), started.getComponent().getClassName());
        String[] images = started.getStringExtra("images").split("\\|");
        // images is every grid picture joined by "|": the server's original string with the new
        // local file path appended, without the add cell.
        assertEquals(serverTrend("101").get("dynamic_img") + "|" + images[3], started.getStringExtra("images"));
        assertTrue(new File(images[3]).isFile());
        // position is the index of the tapped cell.
        assertEquals(3, started.getIntExtra("position", -1));
    }

    // 不到 9 张时才有添加格：4 张再选 5 张正好 9 张，添加格消失；删掉一张又出现
    @Test
    public void neverMoreThanNinePictures() throws Exception {
        grantPhotoPermissions();
        // Trend 104 has four pictures, so the add cell is at position 4 and num is 10 - 5 = 5.
        open("104");
        click(cell(4, R.id.public_image_view));
        assertEquals(5, shadowOf(activity).getNextStartedActivity().getIntExtra("num", 0));
        ArrayList<Image> images = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            images.add(bigImage("n" + i));
        }
        RxBus.getDefault().post(111, images);
        // Four plus five make nine pictures and no add cell, so there are still nine items.
        TestBackend.waitFor(() -> grid().getAdapter().getItemCount() == 9 && grid().getChildCount() == 9);
        assertEquals(View.VISIBLE, cell(8, R.id.public_image_view_cancel).getVisibility());
        click(cell(8, R.id.public_image_view_cancel));
        TestBackend.waitFor(() -> grid().getChildCount() == 9);
        // After one deletion eight pictures and the returned add cell fill nine positions, and
        // position 8 shows no delete button.
        assertEquals(View.GONE, cell(8, R.id.public_image_view_cancel).getVisibility());
    }

    // 没有权限时先向系统申请（112），拒绝后弹去设置的确认框
    @Test
    public void addCellAsksForPermissions() {
        open("101");
        click(cell(3, R.id.public_image_view));
        // Without the permissions, tapping the add cell requests them with code 112.
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Delivers a denial of both permissions for request 112 directly to the activity.
        activity.onRequestPermissionsResult(112, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("相机跟相册权限被拒绝,是否去设置",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
    }

    // 长按拖动换位：第 1 张拖到第 3 张的位置，保存后服务器按新顺序
    @Test
    public void draggingReordersPictures() throws Exception {
        open("101");
        String[] urls = ((String) serverTrend("101").get("dynamic_img")).split("\\|");
        // from is the first picture, to is the third.
        View from = cell(0, R.id.public_image_view), to = cell(2, R.id.public_image_view);
        float x = from.getWidth() / 2f, y = from.getHeight() / 2f;
        // Drop point: the third cell's item view offset inside the grid plus half a picture's
        // size, so the centre of that cell.
        float toX = ((View) to.getParent()).getX() + x, toY = ((View) to.getParent()).getY() + y;
        long t = SystemClock.uptimeMillis();
        grid().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding 100 ms past the long-press timeout starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Several moves with the looper idled in between let the drag follow the finger to the
        // target.
        for (int i = 1; i <= 3; i++) {
            grid().dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, toX, toY, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        grid().dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, toX, toY, 0));
        // Idles a second of looper time after the release before saving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(activity.findViewById(R.id.btn));
        TestBackend.waitFor(() -> activity.isFinishing());
        String[] saved = ((String) serverTrend("101").get("dynamic_img")).split("\\|");
        // Moving the first picture to the third slot shifts the others up: order [0, 1, 2] becomes
        // [1, 2, 0].
        assertArrayEquals(get(urls[1]), get(saved[0]));
        assertArrayEquals(get(urls[2]), get(saved[1]));
        assertArrayEquals(get(urls[0]), get(saved[2]));
    }

    // 保存前的校验：文字为空、一张图都没有时不提交
    @Test
    public void saveNeedsTextAndPicture() {
        open("102");
        ((EditText) activity.findViewById(R.id.edittext)).setText("  ");
        // The whitespace-only text set just above counts as empty, so saving is refused with a
        // toast.
        click(activity.findViewById(R.id.btn));
        assertEquals("不能发布空的动态,说点什么吧~", ShadowToast.getTextOfLatestToast());
        // Reopens so the second check starts from the original title.
        open("102");
        click(cell(0, R.id.public_image_view_cancel));
        // Trend 102 has one picture; deleting it leaves only the add cell.
        assertEquals(1, grid().getAdapter().getItemCount());
        click(activity.findViewById(R.id.btn));
        assertEquals("至少发布一张图片~", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    // 别人的动态：转发成用户 1 的新动态（新标题、原来的图）
    @Test
    public void forwardsOthersTrend() throws Exception {
        open("201");
        String[] urls = ((String) serverTrend("201").get("dynamic_img")).split("\\|");
        ((EditText) activity.findViewById(R.id.edittext)).setText("转发标题");
        click(activity.findViewById(R.id.btn));
        TestBackend.waitFor(() -> activity.isFinishing());
        // The forwarded trend is the one appended last to the server's list.
        Map<String, Object> forwarded = server.trends().get(server.trends().size() - 1);
        assertEquals("1", forwarded.get("user_id"));
        assertEquals("转发标题", forwarded.get("dynamic_title"));
        String[] saved = ((String) forwarded.get("dynamic_img")).split("\\|");
        // Forwarding keeps the original pictures: two URLs, the first matching the original's
        // first byte for byte.
        assertEquals(2, saved.length);
        assertArrayEquals(get(urls[0]), get(saved[0]));
        // The original trend's title is left as it was.
        assertEquals("二号商行 新到爆款卫衣", serverTrend("201").get("dynamic_title"));
    }

    // 失败：服务器的消息；图片下载失败的提示；页面都不关闭
    @Test
    public void failedSaveShowsWhy() {
        open("101");
        // With the trend gone from the server, saving fails with the server's message "动态不存在".
        server.trends().remove(serverTrend("101"));
        click(activity.findViewById(R.id.btn));
        TestBackend.waitFor(() -> "动态不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The button is enabled again after a failure, so the user can retry.
        assertTrue(!activity.isFinishing() && activity.findViewById(R.id.btn).isEnabled());

        // Points the only picture at port 1 on the local host, where the download fails.
        serverTrend("102").put("dynamic_img", "http://127.0.0.1:1/gone.png");
        // show keeps the current server instead of signing in again, so the activity loads the
        // changed dynamic_img.
        show("102");
        click(activity.findViewById(R.id.btn));
        TestBackend.waitFor(() -> "图片下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.isFinishing() && activity.findViewById(R.id.btn).isEnabled());
        click(activity.findViewById(R.id.share_tv)); // 分享时下载失败只提示
        click(ShadowDialog.getLatestDialog().findViewById(R.id.share_wx));
        TestBackend.waitFor(() -> "下载失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        TestBackend.waitNoLooper(EditTrendActivity.class);
    }
}

/*
 * Exercises the personal identity-verification form under Robolectric against the test backend, as
 * a new applicant and as a user with an existing record. submit writes the name and ID fields,
 * clicks the button and returns the latest toast, which carries each validation message.
 * pickFromAlbum goes through the real chooser dialog, answers the gallery request with a PNG
 * downloaded from the backend and waits for Glide to show it. A bus subscriber on code 224 marks a
 * finished submission, and the backend's auth maps are read or edited to check and steer what the
 * screen shows.
 */
package com.brarolia.ptx.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.TestBackend;
import com.brarolia.ptx.backend.BackendServer;
import com.brarolia.ptx.rxbus.*;
import com.brarolia.ptx.utils.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PersonalAuthActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PersonalAuthActivity> controller;
    private PersonalAuthActivity a;
    private BackendServer server;
    /**
     * Set by the code-224 subscriber; a test counts its upload as finished only after this turns
     * true.
     */
    boolean submitted;

    @RxSubscribe(code = 224, observeOnThread = EventThread.MAIN)
    public void onSubmitted(String s) {
        submitted = true;
    }

    private void open(String userId, boolean isSubmit) {
        server = TestBackend.signIn(userId);
        RxBus.getDefault().register(this);
        Intent intent = new Intent(app, PersonalAuthActivity.class).putExtra("isSubmit", isSubmit);
        controller = Robolectric.buildActivity(PersonalAuthActivity.class, intent).setup();
        a = controller.get();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 填表并提交，返回提示 */
    private String submit(String name, String id) {
        ((TextView) a.findViewById(R.id.name_et)).setText(name);
        ((TextView) a.findViewById(R.id.id_et)).setText(id);
        ShadowToast.reset();
        a.onClick(a.findViewById(R.id.btn), null);
        TestBackend.waitFor(() -> true);
        return ShadowToast.getTextOfLatestToast();
    }

    /** 在相册里选一张真 PNG，经裁剪压缩后显示在图片位 */
    private void pickFromAlbum(int slot) throws Exception {
        a.findViewById(slot).performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Kept so the option row can be looked up inside that dialog rather than in the activity
        // layout.
        Dialog source = ShadowDialog.getLatestDialog();
        assertTrue(source.isShowing());
        ((ViewGroup) source.findViewById(R.id.action_sheet_ll)).getChildAt(1).performClick();
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Naming the file after the slot id keeps the front and back images apart, so the two
        // uploads carry different bytes.
        File png = new File(app.getCacheDir(), "id" + slot + ".png");
        try (InputStream in = new URL(server.baseUrl() + "img/id" + slot + ".png").openStream()) {
            Files.copy(in, png.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Feeds the file Uri back as the gallery result, as a real picker would, which starts the
        // crop and compress path.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Glide stores its request on the view under this tag; a File model means the processed
        // local image, not a remote URL, is being shown.
        TestBackend.waitFor(() -> a.findViewById(slot).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) != null
                && ReflectionHelpers.getField(a.findViewById(slot).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag), "model") instanceof File);
    }

    @After
    public void tearDown() {
        RxBus.getDefault().unregister(this);
        controller.destroy();
    }

    @Test
    public void newIdentityChecksThenUploadsAsPending() throws Exception {
        open("1", false);
        assertEquals("个人店铺主体认证", text(R.id.title_tv));
        assertEquals("提示：店铺营业前，请务必完成主体认证", text(R.id.hint_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn).getVisibility());
        assertEquals("请填写真实姓名", submit("", ""));
        assertEquals("请填写身份证号", submit("张三", ""));
        // This ID and the accepted one below differ only in the last character, so the rejection
        // comes from the check character, not from length or date.
        assertEquals("身份证号格式不正确", submit("张三", "110105194912310021"));
        assertEquals("请上传身份证正面照片", submit("张三", "11010519491231002X"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        pickFromAlbum(R.id.left_iv);
        assertEquals("请上传身份证反面照片", submit("张三", "11010519491231002X"));
        pickFromAlbum(R.id.right_iv);
        submit("张三", "11010519491231002X");
        // Waiting for both the bus event and the started activity makes sure the record was saved
        // before the backend is read.
        TestBackend.waitFor(() -> submitted && shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(AuthSucActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Map<String, Object> auth = server.auth("1");
        // A new upload is saved with pass_status 0, the value that the next test shows as under
        // review.
        assertEquals(0, auth.get("pass_status"));
        assertEquals("张三", auth.get("real_name"));
        assertEquals("11010519491231002X", auth.get("identity_id"));
        assertTrue(((String) auth.get("identity_img_contrary")).startsWith(server.baseUrl() + "upload/"));
    }

    @Test
    public void submittedRecordShowsItsStateAndRefusedResubmits() throws Exception {
        open("2", true);
        TestBackend.waitFor(() -> "审核通过".equals(text(R.id.hint_tv)));
        assertEquals("王二", text(R.id.name_et));
        assertEquals("330102199001011234", text(R.id.id_et));
        assertFalse(a.findViewById(R.id.name_et).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.btn).getVisibility());
        // Each phase destroys the screen and builds a new one with the same intent, so the record
        // is loaded fresh from the backend.
        controller.destroy();

        // Edits the backend record in place; the next screen built reads this status.
        server.auth("2").put("pass_status", 0);
        controller = Robolectric.buildActivity(PersonalAuthActivity.class, a.getIntent()).setup();
        a = controller.get();
        TestBackend.waitFor(() -> "审核中".equals(text(R.id.hint_tv)));
        assertFalse(a.findViewById(R.id.left_iv).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.btn).getVisibility());
        controller.destroy();

        server.auth("2").put("pass_status", 1);
        // Saved so the front image after resubmission can be compared with it, both by URL and by
        // downloaded bytes.
        String oldFront = (String) server.auth("2").get("identity_img_front");
        controller = Robolectric.buildActivity(PersonalAuthActivity.class, a.getIntent()).setup();
        a = controller.get();
        TestBackend.waitFor(() -> "审核不通过，请重新提交".equals(text(R.id.hint_tv)));
        assertTrue(a.findViewById(R.id.id_et).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn).getVisibility());
        // With a bad token the submit is refused with a login prompt, leaving the refused record
        // unchanged.
        SpUtils.put("KEY_TOKEN", "bad"); // 提交失败后换了正面照片：再提交的是新照片
        a.onClick(a.findViewById(R.id.btn), null);
        TestBackend.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        pickFromAlbum(R.id.left_iv);
        // Puts back the user's real token so this second submit goes through with the newly picked
        // front photo.
        SpUtils.put("KEY_TOKEN", server.user("2").get("token"));
        a.onClick(a.findViewById(R.id.btn), null);
        TestBackend.waitFor(() -> submitted);
        Map<String, Object> auth = server.auth("2");
        assertEquals(0, auth.get("pass_status"));
        assertFalse(oldFront.equals(auth.get("identity_img_front")));
        assertTrue(((String) auth.get("identity_img_front")).startsWith(server.baseUrl() + "upload/"));
        try (InputStream old = new URL(oldFront).openStream(); InputStream now = new URL((String) auth.get("identity_img_front")).openStream()) {
            assertFalse(Arrays.equals(old.readAllBytes(), now.readAllBytes()));
        }
    }

    @Test
    public void idNumberFormatAndChecksum() {
        open("1", false);
        // 18 位：校验码按加权因子计算，X 大小写都可；15 位只看格式；日期不合法的不行
        String[] good = {"11010519491231002X", "11010519491231002x", "330102199001011234", "110105491231002"};
        // Rejected in turn: wrong last digit, 17 characters, month 13, leading 0, and 16
        // characters.
        String[] bad = {"330102199001011235", "11010519491231002", "110105194913310028", "010105194912310021", "1101054912310021"};
        for (String id : good) {
            assertEquals(id, "请上传身份证正面照片", submit("张三", id));
        }
        for (String id : bad) {
            assertEquals(id, "身份证号格式不正确", submit("张三", id));
        }
    }
}

/*
 * Checks the shop management screen for a signed-in user against the test backend: shop details,
 * counters, the badge images, the navigation targets and the single reminder banner. open signs
 * in, stores a lowercase marker for each badge image key and builds the screen, so loaded can tell
 * which badge Glide was given. started clicks a view and returns the simple name of the activity
 * it started, and remind pauses and resumes the screen to make it reload, then waits for a given
 * banner title. Tests steer the screen by editing backend records or the cached user info and by
 * posting bus codes.
 */
package com.brarolia.ptx.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.view.View;
import android.widget.TextView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.TestBackend;
import com.brarolia.ptx.app.AMTApplication;
import com.brarolia.ptx.backend.BackendServer;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.utils.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShopManagerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ShopManagerActivity> controller;
    private ShopManagerActivity a;
    private BackendServer server;

    private void open(String userId) {
        server = TestBackend.signIn(userId);
        // The five badge image keys get their own lowercase names as values, so an image shown
        // later reads back as "seven", "huankuan", "danbao" or "auth".
        for (String k : new String[]{"SEVEN", "HUANMA", "HUANKUAN", "AUTH", "DANBAO"}) {
            SpUtils.put("KEY_" + k + "_IMG", k.toLowerCase());
        }
        Intent intent = new Intent(app, ShopManagerActivity.class).putExtra("userId", userId);
        controller = Robolectric.buildActivity(ShopManagerActivity.class, intent).setup();
        a = controller.get();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Glide 正在给这个 ImageView 加载的地址 */
    private Object loaded(int id) {
        // Reads the model of the request Glide keeps on the view's tag: a URL for remote images,
        // or a marker string stored by open.
        Object request = a.findViewById(id).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        return ReflectionHelpers.getField(request, "model");
    }

    private String started(int id) {
        a.findViewById(id).performClick();
        // For an activity in this app the short name looks like ".ui.activity.ReleaseActivity",
        // which this turns into "ReleaseActivity".
        return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName().replace(".ui.activity.", "");
    }

    /** 重新进入页面，刷新提醒，等到提醒标题为 title */
    private void remind(String title) {
        // Pausing and resuming reloads the screen without rebuilding it, so earlier started
        // intents and the controller stay the same.
        controller.pause().resume();
        TestBackend.waitFor(() -> title.equals(text(R.id.title_tv)));
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void showsShopAndCountsAndOpensEachScreen() {
        open("1");
        assertEquals("一号小店", text(R.id.name_tv));
        assertEquals("账号: 1", text(R.id.account_tv));
        assertEquals("店铺有效期\n2027-12-31", text(R.id.time_tv));
        assertEquals(server.baseUrl() + "img/vip1.png", loaded(R.id.vip_icon));
        assertEquals(server.baseUrl() + "img/shop1.png", loaded(R.id.head_iv));
        // The counts load asynchronously, so the test waits for both the third count and the first
        // reminder before checking the other counters.
        TestBackend.waitFor(() -> "17".equals(text(R.id.num3_tv)) && "您还未开通担保服务，点击此处去开通~".equals(text(R.id.title_tv)));
        assertEquals("3", text(R.id.num1_tv));
        assertEquals("2", text(R.id.num2_tv));
        // The marker shows which service badge the user's content chose.
        assertEquals("seven", loaded(R.id.quanyi_2_tv));
        assertEquals(View.GONE, a.findViewById(R.id.surpport_tv).getVisibility());
        assertEquals("去开通", text(R.id.hint_tv));
        assertEquals("OpenSupportActivity", started(R.id.hint_rl));

        assertEquals("ShopSettingActivity", started(R.id.shop_setting_tv));
        assertEquals("ShopSettingActivity", started(R.id.head_iv));
        assertEquals("ReleaseActivity", started(R.id.publish_tv));
        assertEquals("MyPictureActivity", started(R.id.num2_rl));
        assertEquals("FenLeiManagerActivity", started(R.id.class_manager));
        assertEquals("PictureManagerActivity", started(R.id.picture_manager));
        assertEquals("PublishNumActivity", started(R.id.publish_num));
        assertEquals("RefreshNumActivity", started(R.id.refresh_num));
        a.findViewById(R.id.move_tv).performClick();
        // move_tv, change_account_tv and see_shop_tv are told apart by their extras, not by their
        // target class.
        assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("isNew", false));
        a.findViewById(R.id.change_account_tv).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("type", 0));
        a.findViewById(R.id.see_shop_tv).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").endsWith("?user_id=1"));

        a.findViewById(R.id.copy_iv).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the account id on the system clipboard and then toasts.
        assertEquals("1", cm.getPrimaryClip().getItemAt(0).getText().toString());
        TestBackend.waitFor(() -> "账号已复制".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.back_iv).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void busCodesReload() {
        open("1");
        TestBackend.waitFor(() -> "17".equals(text(R.id.num3_tv)));
        // Removing one trend from the backend does not change the count until code 30 is posted;
        // 17 becomes 16, and code 133 then gives 15 the same way.
        server.trends().removeIf(t -> "113".equals(t.get("id")));
        RxBus.getDefault().post(30, "");
        TestBackend.waitFor(() -> "16".equals(text(R.id.num3_tv)));
        server.trends().removeIf(t -> "112".equals(t.get("id")));
        RxBus.getDefault().post(133, "");
        TestBackend.waitFor(() -> "15".equals(text(R.id.num3_tv)));
        // Codes 109, 152 and 160 each reload one part from the data edited just before them: the
        // service badge, the guarantee badge and the shop name.
        server.user("1").put("content", "支持换款");
        RxBus.getDefault().post(109, "");
        TestBackend.waitFor(() -> "huankuan".equals(loaded(R.id.quanyi_2_tv)));
        AMTApplication.getUserInfo().setGuarantee_status("1");
        RxBus.getDefault().post(152, "");
        TestBackend.waitFor(() -> a.findViewById(R.id.surpport_tv).getVisibility() == View.VISIBLE);
        assertEquals("danbao", loaded(R.id.surpport_tv));
        AMTApplication.getUserInfo().setMerchant_nickname("新店名");
        RxBus.getDefault().post(160, "");
        TestBackend.waitFor(() -> "新店名".equals(text(R.id.name_tv)));
        RxBus.getDefault().post(144, "");
        // Code 144 opens a dialog instead of reloading; its title is checked.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("开通会员", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void remindersFollowTheCodesOrder() {
        open("1");
        TestBackend.waitFor(() -> "去开通".equals(text(R.id.hint_tv)));
        // Clearing the guarantee reminder shows the next one in order, the unverified-identity
        // banner, which leads to ChooseZhuTiActivity.
        server.user("1").put("guarantee_status", "1");
        remind("店铺未实名认证，请尽快认证！");
        assertEquals("ChooseZhuTiActivity", started(R.id.hint_rl));

        // 用户 2：认证已通过、其余都齐全，从低到高逐项破坏，每次都是更靠前的提醒胜出
        SpUtils.put("KEY_TOKEN", "token-2");
        controller.pause().resume();
        TestBackend.waitFor(() -> a.findViewById(R.id.hint_rl).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.auth_tv).getVisibility());
        assertEquals("auth", loaded(R.id.auth_tv));
        Map<String, Object> auth = server.auth("2");
        // Each edit below breaks an item ranked higher than the last, so every new banner proves
        // it outranks the one before it.
        auth.put("pass_status", 1);
        remind("实名认证审核未通过，请重新提交！");
        assertEquals("PersonalAuthActivity", started(R.id.hint_rl));
        auth.put("pass_status", 0);
        // A type-2 record under review sends the banner to the company form, with isSubmit set.
        auth.put("type", 2);
        remind("实名认证审核中");
        a.findViewById(R.id.hint_rl).performClick();
        Intent company = shadowOf(a).getNextStartedActivity();
        assertEquals(CompanyAuthActivity.class.getName(), company.getComponent().getClassName());
        assertTrue(company.getBooleanExtra("isSubmit", false));
        server.user("2").put("content", "");
        remind("售后服务未设置，请尽快完善！");
        a.findViewById(R.id.hint_rl).performClick();
        Intent service = shadowOf(a).getNextStartedActivity();
        assertEquals(ChoiceShopSettingActivity.class.getName(), service.getComponent().getClassName());
        assertEquals(0, service.getIntExtra("type", -1));
        // The service-settings screen gets type 0 and the shop's current service content as
        // sellName.
        assertEquals("七天无理由,支持换码", service.getStringExtra("sellName"));
        server.user("2").put("guarantee_status", "0");
        remind("您还未开通担保服务，点击此处去开通~");
        server.user("2").put("merchant_nickname", "");
        remind("店铺资料未填写完整，请尽快完善！");
        assertEquals("ShopSettingActivity", started(R.id.hint_rl));
    }

    @Test
    public void newShopChoosesPersonalOrCompanyBeforeFirstCheck() {
        open("1");
        TestBackend.waitFor(() -> "去开通".equals(text(R.id.hint_tv)));
        server.user("1").put("guarantee_status", "1");
        remind("店铺未实名认证，请尽快认证！");
        a.findViewById(R.id.hint_rl).performClick();
        Intent choose = shadowOf(a).getNextStartedActivity();
        ChooseZhuTiActivity chooser = Robolectric.buildActivity(ChooseZhuTiActivity.class, choose).setup().get();
        assertEquals("主体认证", ((TextView) chooser.findViewById(R.id.public_title_tv)).getText().toString());
        chooser.findViewById(R.id.personal_tv).performClick();
        Intent personal = shadowOf(chooser).getNextStartedActivity();
        assertEquals(PersonalAuthActivity.class.getName(), personal.getComponent().getClassName());
        // Coming from the chooser, the personal form has no isSubmit extra and so opens as a new
        // application.
        assertFalse(personal.hasExtra("isSubmit"));
        assertTrue(chooser.isFinishing());
        PersonalAuthActivity form = Robolectric.buildActivity(PersonalAuthActivity.class, personal).setup().get();
        assertEquals("个人店铺主体认证", ((TextView) form.findViewById(R.id.title_tv)).getText().toString());

        // The same chooser intent is used again to build a second chooser and check the company
        // path, which also finishes the chooser.
        chooser = Robolectric.buildActivity(ChooseZhuTiActivity.class, choose).setup().get();
        chooser.findViewById(R.id.company_tv).performClick();
        assertEquals(CompanyAuthActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chooser.isFinishing());
    }
}

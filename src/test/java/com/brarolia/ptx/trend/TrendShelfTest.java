/*
 * Opens UpDownTrendActivity as user 1 before each test and works its two fragments:
 * UpDownTrendFragment on the first (on-shelf) tab and TrendUpDownFragment on the second
 * (off-shelf) tab. Both fragments share the view ids trend_rv, swipeRefreshLayout, search_et,
 * check_num_tv, add_tv and del_tv. Helpers find a fragment's root view, wait for item counts, pull
 * to refresh or load more, and read trend status straight from the backend: 1 on shelf, 2 off
 * shelf, 0 for a missing id. Bus code 30 is counted to show when a batch action announces a
 * change.
 */
package com.brarolia.ptx.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.TestBackend;
import com.brarolia.ptx.backend.BackendServer;
import com.brarolia.ptx.bean.Trend;
import com.brarolia.ptx.rxbus.EventThread;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.rxbus.RxSubscribe;
import com.brarolia.ptx.trend.updown.TrendUpDownFragment;
import com.brarolia.ptx.trend.updown.UpDownTrendFragment;
import com.brarolia.ptx.ui.activity.TouchImageViewActivity;
import com.brarolia.ptx.ui.activity.UpDownTrendActivity;
import com.brarolia.ptx.ui.activity.WebViewUserActivity;
import com.brarolia.ptx.ui.widget.ProgressWebView;
import com.brarolia.ptx.utils.SpUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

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

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 动态上下架页：标签切换、列表（分页/刷新/搜索/空页）、勾选与批量下架/上架/删除、详情与看大图
 */
@RunWith(RobolectricTestRunner.class)
public class TrendShelfTest {
    private BackendServer server;
    private ActivityController<UpDownTrendActivity> controller;
    private UpDownTrendActivity activity;
    private final List<Integer> posted = new java.util.ArrayList<>(); // 总线 30

    /**
     * Delivered on the main thread only after open() has registered this instance.
     */
    @RxSubscribe(code = 30, observeOnThread = EventThread.MAIN)
    private void onTrendsChanged(String s) {
        posted.add(30);
    }

    @Before
    public void open() {
        server = TestBackend.signIn("1");
        RxBus.getDefault().register(this);
        controller = Robolectric.buildActivity(UpDownTrendActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        RxBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
    }

    private View page(Class<? extends Fragment> cls) {
        // Returns the root view of the first attached fragment of that class; get() throws if none
        // is attached.
        return activity.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).findFirst().get().getView();
    }

    private static <T extends View> T find(View page, int id) {
        return page.findViewById(id);
    }

    private static RecyclerView.Adapter<?> list(View page) {
        return ((RecyclerView) find(page, R.id.trend_rv)).getAdapter();
    }

    private static View row(View page, int position) {
        RecyclerView rv = find(page, R.id.trend_rv);
        // A view holder exists only for a bound position, so the helper waits until the row is
        // laid out.
        TestBackend.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void waitCount(View page, int n) {
        // The count alone is not enough: the refresh layout must also be visible, which it is not
        // while the empty page shows. later() then lets the refresh animation end.
        TestBackend.waitFor(() -> list(page).getItemCount() == n && find(page, R.id.swipeRefreshLayout).getVisibility() == View.VISIBLE);
        later();
    }

    /** 上拉加载更多 / 下拉刷新 */
    private static void pull(View page, boolean more) {
        SmartRefreshLayout refresh = find(page, R.id.swipeRefreshLayout);
        if (more) refresh.autoLoadMore();
        else refresh.autoRefresh();
        later();
    }

    /** 同一控件再次点击前越过 500ms 防抖（真实时间） */
    private static void debounce() {
        long start = System.currentTimeMillis();
        TestBackend.waitFor(() -> System.currentTimeMillis() - start > 500);
    }

    private static void search(View page, String text) {
        EditText et = find(page, R.id.search_et);
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** 推进假时钟，跑完刷新控件的动画 */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void waitToast(String text) {
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
    }

    private static String text(View page, int id) {
        return ((TextView) find(page, id)).getText().toString();
    }

    private int status(String id) {
        // A deleted trend and a stored status of 0 both read as 0.
        return server.trends().stream().filter(t -> id.equals(t.get("id"))).map(t -> (Integer) t.get("status")).findFirst().orElse(0);
    }

    @Test
    public void tabsSwitchPagesTitleAndStyles() {
        ViewGroup tabs = activity.findViewById(R.id.activity_type_layout);
        androidx.viewpager.widget.ViewPager vp = activity.findViewById(R.id.vp);
        TextView up = (TextView) tabs.getChildAt(0), down = (TextView) tabs.getChildAt(1);
        assertEquals("已上架", up.getText().toString());
        assertEquals("已下架", down.getText().toString());
        assertEquals("已上架", ((TextView) activity.findViewById(R.id.public_title_tv)).getText().toString());
        assertEquals(0xfff44c4c, up.getCurrentTextColor());
        // Both fragments exist from the start, with position arguments 1 and 2.
        List<Integer> positions = activity.getSupportFragmentManager().getFragments().stream()
                .map(f -> f.getArguments().getInt("position")).sorted().collect(Collectors.toList());
        assertEquals(List.of(1, 2), positions);

        down.performClick();
        assertEquals(1, vp.getCurrentItem());
        assertEquals("已下架", ((TextView) activity.findViewById(R.id.public_title_tv)).getText().toString());
        assertEquals(0xfff44c4c, down.getCurrentTextColor());
        assertEquals(0xff222222, up.getCurrentTextColor());
        waitCount(page(TrendUpDownFragment.class), 4); // 翻到的页面才开始加载

        vp.setCurrentItem(0); // 滑回第一页
        assertEquals("已上架", ((TextView) activity.findViewById(R.id.public_title_tv)).getText().toString());
        assertEquals(0xfff44c4c, up.getCurrentTextColor());
        down.performClick(); // 标签随滑动选中，再点"已下架"照样翻页
        assertEquals(1, vp.getCurrentItem());
    }

    @Test
    public void onShelfPagesRefreshesSearchesAndShowsEmpty() {
        View p = page(UpDownTrendFragment.class);
        // The first page has 10 rows, load-more adds 3 to reach 13, and refresh goes back to the
        // first page of 10.
        waitCount(p, 10);
        pull(p, true);
        waitCount(p, 13);
        pull(p, false);
        waitCount(p, 10);

        // An empty search only shows a toast; the row checked next stays checked until the
        // following search replaces the list.
        search(p, "");
        waitToast("请输入关键词");
        row(p, 0).findViewById(R.id.check_iv).performClick();
        search(p, "连衣裙");
        waitCount(p, 3);
        assertEquals("全选", text(p, R.id.check_num_tv)); // 搜索换了列表，勾选清空
        assertTrue(((TextView) row(p, 0).findViewById(R.id.title_tv)).getText().toString().contains("连衣裙"));
        assertEquals(View.VISIBLE, find(p, R.id.search_clear_iv).getVisibility());
        find(p, R.id.search_clear_iv).performClick();
        waitCount(p, 10);
        // Clearing empties the search box and reloads the full first page.
        assertEquals("", text(p, R.id.search_et));

        // A search with no hits shows the search-specific empty text and an empty adapter.
        search(p, "没有这件");
        TestBackend.waitFor(() -> find(p, R.id.nestedscrollview_empty).getVisibility() == View.VISIBLE);
        assertEquals("没有搜索到相关动态", text(p, R.id.public_empty_view));
        assertEquals(0, list(p).getItemCount());
        // Removing every on-shelf trend makes the reload after clearing return nothing. That shows
        // the general empty text and hides the refresh layout.
        server.trends().removeIf(t -> (Integer) t.get("status") == 1);
        // search_clear_iv was already clicked in this test, so the helper waits past the click
        // window.
        debounce();
        find(p, R.id.search_clear_iv).performClick();
        TestBackend.waitFor(() -> "暂无动态".equals(text(p, R.id.public_empty_view)));
        assertEquals(View.GONE, find(p, R.id.swipeRefreshLayout).getVisibility());
    }

    @Test
    public void checkingAndBatchDown() {
        View p = page(UpDownTrendFragment.class);
        waitCount(p, 10);
        // With nothing checked there is only a toast and no confirm dialog.
        find(p, R.id.add_tv).performClick();
        waitToast("请选择要下架的动态");

        ImageView check = row(p, 0).findViewById(R.id.check_iv);
        check.performClick();
        assertEquals("全选(1)", text(p, R.id.check_num_tv));
        // The row icon changes asynchronously, so it is polled rather than asserted at once.
        TestBackend.waitFor(() -> shadowOf(((ImageView) row(p, 0).findViewById(R.id.check_iv)).getDrawable()).getCreatedFromResId() == R.mipmap.red_check_p);
        find(p, R.id.check_num_tv).performClick();
        // Check-all counts every loaded row, 10 here.
        assertEquals("全选(10)", text(p, R.id.check_num_tv));
        assertEquals(R.mipmap.red_check_p, shadowOf(((TextView) find(p, R.id.check_num_tv)).getCompoundDrawables()[0]).getCreatedFromResId());

        debounce();
        find(p, R.id.add_tv).performClick();
        // Confirming takes trends 101 to 110 off shelf. The reload then shows the 3 remaining
        // on-shelf trends, and the check count is cleared.
        confirm();
        waitToast("批量下架成功");
        waitCount(p, 3);
        assertEquals("全选", text(p, R.id.check_num_tv));
        for (int id = 101; id <= 110; id++) assertEquals(2, status(String.valueOf(id)));
        assertEquals(1, status("111"));
        // One successful batch posts code 30 once.
        assertEquals(List.of(30), posted);
    }

    @Test
    public void offShelfBatchUpAndDelete() {
        ((ViewGroup) activity.findViewById(R.id.activity_type_layout)).getChildAt(1).performClick();
        View p = page(TrendUpDownFragment.class);
        waitCount(p, 4);
        // del_tv with nothing checked only shows a toast.
        find(p, R.id.del_tv).performClick();
        waitToast("请选择要删除的动态");
        row(p, 0).findViewById(R.id.check_iv).performClick(); // 114
        // On the off-shelf page add_tv puts the checked trends back on shelf, after the confirm
        // dialog.
        find(p, R.id.add_tv).performClick();
        confirm();
        waitToast("批量上架成功");
        waitCount(p, 3);
        assertEquals(1, status("114"));
        assertEquals("全选", text(p, R.id.check_num_tv)); // 批量成功后选择已清空

        debounce();
        row(p, 0).findViewById(R.id.check_iv).performClick(); // 115：只删这一条
        find(p, R.id.del_tv).performClick();
        confirm();
        waitToast("批量删除成功");
        waitCount(p, 2);
        assertEquals(0, status("115"));
        assertEquals(1, status("114"));

        // 全选后批量上架
        ShadowToast.reset();
        // Check-all takes the 2 remaining off-shelf trends; putting them back leaves the list
        // empty.
        find(p, R.id.check_num_tv).performClick();
        find(p, R.id.add_tv).performClick();
        confirm();
        waitToast("批量上架成功");
        TestBackend.waitFor(() -> find(p, R.id.nestedscrollview_empty).getVisibility() == View.VISIBLE);
        for (String id : new String[]{"116", "117"}) assertEquals(1, status(id));
        // The two up batches posted 30 twice; the delete posted nothing.
        assertEquals(List.of(30, 30), posted);
    }

    @Test
    public void trendOpensDetailAndPictureOpensViewer() {
        View p = page(UpDownTrendFragment.class);
        waitCount(p, 10);
        // Clicking a row starts WebViewUserActivity. Building it from the captured intent shows
        // that the detail URL ends with the trend id.
        row(p, 0).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewUserActivity.class.getName(), detail.getComponent().getClassName());
        WebViewUserActivity web = Robolectric.buildActivity(WebViewUserActivity.class, detail).setup().get();
        String url = shadowOf((ProgressWebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("?id=101"));

        ((ViewGroup) row(p, 0).findViewById(R.id.images_ll)).getChildAt(2).performClick();
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TouchImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        Trend trend = (Trend) viewer.getSerializableExtra("trend");
        assertEquals("101", trend.getId());
        assertEquals(trend.getDynamic_img(), viewer.getStringExtra("images"));
        assertEquals(2, viewer.getIntExtra("position", -1));
    }

    @Test
    public void lastPageEmptyPageAndFailures() {
        View p = page(UpDownTrendFragment.class);
        waitCount(p, 10);
        SmartRefreshLayout refresh = find(p, R.id.swipeRefreshLayout);
        SpUtils.put("KEY_TOKEN", "bad");
        pull(p, true); // 失败：页码退回，再加载的仍是第 2 页
        waitToast("请先登录");
        // The failed load must end before the retry, or the retry would not start a new request.
        TestBackend.waitFor(() -> !refresh.isLoading());
        SpUtils.put("KEY_TOKEN", "token-1");
        pull(p, true);
        waitCount(p, 13);
        pull(p, true); // 第 3 页为空：页码退回，列表不变
        TestBackend.waitFor(() -> !refresh.isLoading());
        later();
        assertEquals(13, list(p).getItemCount());
        for (int i = 0; i < 8; i++) { // 共 21 条：第 3 页有 1 条
            // Each copy clones the 13th stored trend and gets a new id from 150 to 157 and an
            // older create_time.
            Map<String, Object> old = new HashMap<>(server.trends().get(12));
            old.put("id", "15" + i);
            old.put("create_time", "2000-01-01 00:00:0" + i);
            server.trends().add(old);
        }
        pull(p, true); // 再次请求的是第 3 页（不是第 4 页）
        waitCount(p, 14);

        // A further load-more with the bad token fails and leaves the 14 rows in place.
        SpUtils.put("KEY_TOKEN", "bad");
        pull(p, true);
        waitToast("请先登录");
        TestBackend.waitFor(() -> !refresh.isLoading());
        later();
        assertEquals(14, list(p).getItemCount());
        // Resets the toasts so the next waitToast sees the batch failure, not the earlier load
        // failure.
        ShadowToast.reset();
        row(p, 0).findViewById(R.id.check_iv).performClick();
        find(p, R.id.add_tv).performClick();
        confirm();
        waitToast("请先登录");
        // With the bad token the batch leaves trend 101 on shelf.
        assertEquals(1, status("101"));
        // A refresh with the bad token ends on the empty page.
        pull(p, false);
        TestBackend.waitFor(() -> find(p, R.id.nestedscrollview_empty).getVisibility() == View.VISIBLE);
        // No batch succeeded, so code 30 was never posted.
        assertFalse(posted.contains(30));
    }
}

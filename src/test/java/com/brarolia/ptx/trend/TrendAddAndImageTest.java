/*
 * Runs three Robolectric scenarios against the test backend. The first covers AddTrendActivity's
 * paged, searchable list, the batch add of checked trends to category c1, and the bus codes that
 * add posts. The second covers TouchImageViewActivity paging, saving through MediaStore, the
 * failed download and the index it returns. The third checks GlideApp and ImageLoader loading
 * bitmaps from backend image URLs. Each test stores its ActivityController in the field so close()
 * can tear it down.
 */
package com.brarolia.ptx.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brarolia.ptx.R;
import com.brarolia.ptx.TestBackend;
import com.brarolia.ptx.backend.BackendServer;
import com.brarolia.ptx.rxbus.EventThread;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.rxbus.RxSubscribe;
import com.brarolia.ptx.ui.activity.AddTrendActivity;
import com.brarolia.ptx.ui.activity.TouchImageViewActivity;
import com.brarolia.ptx.utils.ImageLoader;
import com.brarolia.ptx.utils.SpUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.devio.takephoto.GlideApp;
import org.devio.takephoto.GlideRequests;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 批量添加动态到分类、看大图与保存、GlideApp
 */
@RunWith(RobolectricTestRunner.class)
public class TrendAddAndImageTest {
    /**
     * Holds bus codes in arrival order. It only fills after register(this), which only
     * addTrendsToCategory calls.
     */
    private final List<Integer> posted = new ArrayList<>();
    private ActivityController<? extends Activity> controller;

    /**
     * Both subscribers are delivered on the main thread, so entries appear only while the main
     * looper is drained, as waitFor does.
     */
    @RxSubscribe(code = 150, observeOnThread = EventThread.MAIN)
    private void on150(String s) {
        posted.add(150);
    }

    @RxSubscribe(code = 156, observeOnThread = EventThread.MAIN)
    private void on156(String s) {
        posted.add(156);
    }

    @After
    public void close() {
        RxBus.getDefault().unregister(this);
        // Takes the activity through pause, stop and destroy at the end of every test.
        controller.pause().stop().destroy();
    }

    private static void later() {
        // Advances the main looper's clock by two seconds and runs whatever falls due, letting
        // refresh-layout animations and delayed callbacks finish without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void debounce() {
        // Waits over 500 ms of wall-clock time while still draining the main looper, so a repeated
        // click on the same view lands after a 500 ms window.
        long start = System.currentTimeMillis();
        TestBackend.waitFor(() -> System.currentTimeMillis() - start > 500);
    }

    @SuppressWarnings("unchecked")
    private static List<String> categories(BackendServer server, String id) {
        return server.trends().stream().filter(t -> id.equals(t.get("id"))).map(t -> (List<String>) t.get("categories")).findFirst().get();
    }

    @Test
    public void addTrendsToCategory() {
        // Signs in as user 1 before the activity is built; later steps overwrite the KEY_TOKEN
        // saved here.
        BackendServer server = TestBackend.signIn("1");
        RxBus.getDefault().register(this);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTrendActivity.class).putExtra("fenLeiId", "c1");
        controller = Robolectric.buildActivity(AddTrendActivity.class, intent).setup();
        AddTrendActivity activity = (AddTrendActivity) controller.get();
        RecyclerView rv = activity.findViewById(R.id.trend_rv);
        // The first page holds 10 rows.
        TestBackend.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        later();
        SpUtils.put("KEY_TOKEN", "bad"); // 加载更多失败：页码退回，再加载的仍是第 2 页
        ((SmartRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).autoLoadMore();
        TestBackend.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        later();
        SpUtils.put("KEY_TOKEN", "token-1");
        ((SmartRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).autoLoadMore();
        later();
        // With the token restored, the retried load-more adds 3 rows to the 10. A total of 13
        // shows that page 2 was requested again after the failure.
        TestBackend.waitFor(() -> rv.getAdapter().getItemCount() == 13);
        later();
        EditText search = activity.findViewById(R.id.search_et);
        search.setText("连衣裙");
        // The search replaces the list with the 3 matching trends; clearing the search reloads the
        // unfiltered first page of 10.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestBackend.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        activity.findViewById(R.id.search_clear_iv).performClick();
        TestBackend.waitFor(() -> rv.getAdapter().getItemCount() == 10);

        // With nothing checked, the add button only shows a toast and the activity stays open.
        activity.findViewById(R.id.add_tv).performClick();
        TestBackend.waitFor(() -> "请选择要添加的动态".equals(ShadowToast.getTextOfLatestToast()));
        TextView checkAll = activity.findViewById(R.id.check_num_tv);
        checkAll.performClick(); // 101、102、104、108 已在 c1 中，不算
        // 10 rows minus the 4 already in c1 gives 6 checked.
        assertEquals("全选(6)", checkAll.getText().toString());
        assertEquals(R.mipmap.red_check_p, shadowOf(checkAll.getCompoundDrawables()[0]).getCreatedFromResId());
        // A real-time wait, so the second click on add_tv is not swallowed.
        debounce();
        activity.findViewById(R.id.add_tv).performClick();
        // On success the activity finishes, and the bus has received 150 followed by 156.
        TestBackend.waitFor(activity::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(150, 156), posted);
        // Each of the six newly added ids now lists c1. Trend 111 lies outside the reloaded first
        // page (101 to 110), so it was never checked and keeps an empty category list.
        for (String id : new String[]{"103", "105", "106", "107", "109", "110"}) assertTrue(id, categories(server, id).contains("c1"));
        assertEquals(List.of(), categories(server, "111"));
    }

    @Test
    public void imageViewerPagesSavesAndReturnsIndex() {
        // No sign-in is needed here; the images come from the backend's img/ path.
        BackendServer server = TestBackend.start();
        // Sets the shadow external storage state to mounted before the save step.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Four entries separated by '|'. The last one is not a backend URL and drives the
        // failed-download step.
        String images = server.baseUrl() + "img/a.png|" + server.baseUrl() + "img/b.png|" + server.baseUrl() + "img/c.png|missing.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TouchImageViewActivity.class)
                .putExtra("images", images).putExtra("position", 1);
        controller = Robolectric.buildActivity(TouchImageViewActivity.class, intent).setup();
        TouchImageViewActivity activity = (TouchImageViewActivity) controller.get();
        ViewPager pager = activity.findViewById(R.id.activity_touch_imageview_pager);
        TextView num = activity.findViewById(R.id.activity_touch_imageview_num);
        TestBackend.waitFor(() -> pager.getAdapter() != null);
        // Position 1 opens the second image, labelled 2/4: current index plus one, over the entry
        // count.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/4", num.getText().toString());
        // At index 1 the ViewPager holds three children, because it keeps the current page and one
        // neighbour on each side.
        assertEquals(3, pager.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(300, ((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap().getWidth());
        }
        pager.setCurrentItem(2);
        assertEquals("3/4", num.getText().toString());

        activity.findViewById(R.id.more_iv).performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_ll);
        assertEquals("保存图片", ((TextView) items.getChildAt(0)).getText().toString());
        // The first action-sheet item saves the current image, index 2.
        items.getChildAt(0).performClick();
        TestBackend.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // The save inserts a JPEG row into the external images collection, then updates IS_PENDING
        // to 0, which publishes the file.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertEquals("image/jpeg", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        pager.setCurrentItem(3); // 下载失败只提示
        // A real-time wait before more_iv is clicked again.
        debounce();
        activity.findViewById(R.id.more_iv).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_ll)).getChildAt(0).performClick();
        TestBackend.waitFor(() -> "下载失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // Waits until no thread running a Looper started from TouchImageViewActivity remains, so
        // the download worker has finished before close() destroys the activity.
        TestBackend.waitNoLooper(TouchImageViewActivity.class);

        // Back sets RESULT_OK and puts the last shown page, 3, in the index extra.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("index", -1));
    }

    @Test
    public void glideAppGivesGlideRequestsAndImageLoaderLoadsThroughIt() {
        BackendServer server = TestBackend.start();
        // Built without extras; the activity only provides an Activity context for GlideApp.with
        // and for the ImageView.
        controller = Robolectric.buildActivity(AddTrendActivity.class).setup();
        assertTrue(GlideApp.with(RuntimeEnvironment.getApplication()) instanceof GlideRequests);
        assertTrue(GlideApp.with(controller.get()) instanceof GlideRequests);
        // A one-element array lets the callback lambda store the bitmap. waitFor drains the main
        // looper until the bitmap arrives.
        Object[] result = new Object[1];
        ImageLoader.getInstance().loadBitmap(server.baseUrl() + "img/x.png", bitmap -> result[0] = bitmap);
        TestBackend.waitFor(() -> result[0] != null);
        assertEquals(300, ((Bitmap) result[0]).getHeight());
        ImageView view = new ImageView(controller.get());
        // A fixed 100x100 size lets the load scale the image to the view, so the shown bitmap is
        // 100 wide, while loadBitmap above returned the image at a height of 300.
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        ImageLoader.getInstance().loadImage(view, server.baseUrl() + "img/y.png", R.mipmap.no_data);
        TestBackend.waitFor(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 100);
    }
}

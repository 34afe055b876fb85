/*
 * Shows a paged list of trends for one status, with pull-to-refresh, load-more, keyword search,
 * multi-select and a batch take-down action. loadTrends builds the request parameters and calls
 * listPresenter. The results come back through onSuccess and onFailure, which tell the two
 * presenters apart by their tag strings. Selection lives in checkedTrends and each Trend's check
 * flag, and every refresh clears it. The batch action opens a confirm dialog under RxBus code 151.
 * down answers that dialog and calls batchPresenter, and after a successful take-down the list
 * reloads. The fragment registers with RxBus in initView and unregisters in onDestroy.
 */
package com.brarolia.ptx.trend.updown;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.brarolia.ptx.R;
import com.brarolia.ptx.bean.Trend;
import com.brarolia.ptx.presenter.BatchUpDownPresenter;
import com.brarolia.ptx.presenter.GetDynamicUpperDownListPresenter;
import com.brarolia.ptx.module.adapter.TrendAdapter;
import com.brarolia.ptx.module.base.BaseFragment;
import com.brarolia.ptx.utils.ClickUtils;
import com.brarolia.ptx.utils.KeyboardUtils;
import com.brarolia.ptx.utils.ToastUtils;
import com.brarolia.ptx.utils.ViewStyleUtils;
import com.brarolia.ptx.rxbus.EventThread;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.rxbus.RxSubscribe;
import com.brarolia.ptx.ui.activity.TouchImageViewActivity;
import com.brarolia.ptx.ui.activity.WebViewUserActivity;
import com.brarolia.ptx.ui.widget.refresh.header.CustomRefreshHeader;
import custom.refresh.widget.footer.view.RefreshFooterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpDownTrendFragment extends BaseFragment implements OnRefreshListener {

    SmartRefreshLayout refreshLayout;
    RecyclerView trendRecycler;
    NestedScrollView emptyScrollView;
    TextView emptyView;
    RelativeLayout searchLayout;
    EditText searchEt;
    ImageView searchClearIv;

    TextView checkAllTv;
    TextView addTv;
    TextView delTv;

    /**
     * Read from the "position" argument, defaulting to 1, and sent with every list request as the
     * "status" parameter.
     */
    int status;
    private Bundle extras;
    private int imagePosition;
    private View clickedView;

    GetDynamicUpperDownListPresenter listPresenter;
    BatchUpDownPresenter batchPresenter;
    /**
     * These tags are given to the presenters and compared in onSuccess and onFailure to tell which
     * request answered.
     */
    String listPresenterTag = "GetDynamicUpperDownListPresenter";
    String batchPresenterTag = "DynamicBatchUpperDownPresenter";

    TrendAdapter trendAdapter;
    List<Trend> trends = new ArrayList<>();

    /**
     * Page number of the last request. It is incremented before a load-more and decremented again
     * when that load-more fails or returns nothing, so the next attempt asks for the same page.
     */
    int pageNo = 1;
    boolean hasMore;
    boolean noMoreData;
    boolean loadingMore = false;
    boolean refreshing = false;
    /**
     * Decides what the select-all control does next: true means the next tap unchecks everything.
     */
    boolean allChecked = false;

    /**
     * Holds the same Trend objects as trends. The contains and remove calls on it rely on Trend's
     * equality.
     */
    List<Trend> checkedTrends = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_updown_trend;
    }

    /**
     * When true, the trimmed search text is sent as "content", and the empty view shows the
     * no-search-result text.
     */
    private boolean searching = false;


    @Override
    protected void initData() {
        // The views used here are assigned in initView.
        status = getArguments().getInt("position", 1);

        // Only the add control is shown, relabelled for the batch take-down; delTv stays hidden.
        delTv.setVisibility(View.GONE);
        addTv.setVisibility(View.VISIBLE);
        addTv.setText("批量下架");
        batchPresenter = new BatchUpDownPresenter(batchPresenterTag, this);
        listPresenter = new GetDynamicUpperDownListPresenter(listPresenterTag, this);

        refreshLayout.setRefreshHeader(new CustomRefreshHeader(getActivity()));
        refreshLayout.setPrimaryColorsId(R.color.color_00000000, R.color.color_000000);
        refreshLayout.setRefreshFooter(new RefreshFooterView(getActivity()));
        //上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more passes isLoadMore true, so loadTrends moves to the next page and
                // onSuccess appends the results.
                loadTrends(true, false);
            }
        });
        refreshLayout.setOnRefreshListener(this);

        trendAdapter = new TrendAdapter(getActivity(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        trendRecycler.setHasFixedSize(false);
        trendRecycler.setLayoutManager(layoutManager);
        trendRecycler.setAdapter(trendAdapter);
    }

    @Override
    protected void initListener() {
        ClickUtils.setOnClick(searchClearIv, this);
        ClickUtils.setOnClick(checkAllTv, this);
        ClickUtils.setOnClick(addTv, this);
        ClickUtils.setOnClick(delTv, this);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the box has text; tapping it ends the search
                // in onClick.
                if (s.length() > 0) {
                    searchClearIv.setVisibility(View.VISIBLE);
                } else {
                    searchClearIv.setVisibility(View.GONE);
                }
            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. An empty query shows a toast and loads
                // nothing. Otherwise search mode is switched on and the list reloads from page 1
                // through onRefresh, which also clears the selection. Returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchEt.getText().toString())) {
                        ToastUtils.show(getResources().getString(R.string.input_keywords));
                    } else {
                        KeyboardUtils.hideKeyboard(searchEt);
                        searching = true;
                        onRefresh(refreshLayout);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Registration is needed for the @RxSubscribe methods below to receive events; onDestroy
        // removes it.
        RxBus.getDefault().register(this);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        trendRecycler = view.findViewById(R.id.trend_rv);
        emptyScrollView = view.findViewById(R.id.nestedscrollview_empty);
        emptyView = view.findViewById(R.id.public_empty_view);
        searchLayout = view.findViewById(R.id.search_rl);
        searchEt = view.findViewById(R.id.search_et);
        searchClearIv = view.findViewById(R.id.search_clear_iv);
        checkAllTv = view.findViewById(R.id.check_num_tv);
        addTv = view.findViewById(R.id.add_tv);
        delTv = view.findViewById(R.id.del_tv);
        ViewStyleUtils.setShapeBackground(searchLayout, 0, 0, 4, R.color.color_ffffff);
    }

    @Override
    protected void onFirstUserVisible() {
        visibleToUser = true;
        // The first time the fragment becomes visible, page 1 loads; later visibility reloads only
        // when needReload has been set.
        loadTrends(false, false);
    }

    @Override
    protected void onUserInvisible() {
        visibleToUser = false;
    }

    @Override
    protected void onUserVisible() {
        visibleToUser = true;
        if (needReload) {
            needReload = false;
            loadTrends(false, false);
        }
    }

    /**
     * Sets the page before the request. Load-more moves 1 to 2, a plain load resets it to 1, and
     * isRefreshing true keeps the current page. Every call in this file passes isRefreshing false.
     * loadingMore is kept so the result callbacks know whether to append or replace.
     */
    private void loadTrends(boolean isLoadMore, boolean isRefreshing) {
        loadingMore = isLoadMore;
        refreshing = isRefreshing;
        if (isLoadMore) {
            pageNo++;
        } else if (!isRefreshing) {
            pageNo = 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", pageNo + "");
        // The page size of 10 is also the threshold onSuccess uses to set noMoreData.
        params.put("limit", 10 + "");
        params.put("status", status + "");
        if (searching) {
            String keyword = searchEt.getText().toString().trim();
            params.put("content", keyword);
        }
        listPresenter.getList(params);
    }

    public void showEmptyView(String tag) {
        if (searching) {
            emptyView.setText(R.string.no_search);
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_data, 0, 0);
        } else {
            emptyView.setText(R.string.no_trend);
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_data, 0, 0);
        }
        emptyScrollView.setVisibility(View.VISIBLE);
        // The empty view becomes clickable, and onClick reloads the list when it is tapped.
        ClickUtils.setOnClick(emptyView, this);
        refreshLayout.setVisibility(View.GONE);
    }

    /**
     * Swaps the empty view back out and hands the list to the adapter; append follows loadingMore,
     * so a load-more adds rows instead of replacing them.
     */
    private void showTrendList(List<Trend> list, boolean append, boolean clickpraise, boolean detail, boolean refresh) {
        refreshLayout.setVisibility(View.VISIBLE);
        emptyScrollView.setVisibility(View.GONE);
        trendAdapter.setData(list, append, clickpraise, detail, refresh);
    }

    @Override
    public void onClick(View v, Object obj) {
        if (v.getId() == R.id.public_empty_view) {
            onRefresh(refreshLayout);
        } else if (v.getId() == R.id.search_clear_iv) {
            searching = false;
            searchEt.setText("");
            onRefresh(refreshLayout);
        } else if (v.getId() == R.id.add_tv) {
            // With nothing selected a toast is shown. Otherwise a confirm dialog opens under code
            // 151 with the selected count in its text, and down answers it.
            if (checkedTrends.size() <= 0) {
                ToastUtils.show("请选择要下架的动态");
            } else {
                showConfirmDialog(151, "确定要下架" + checkedTrends.size() + "件商品", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2", true, View.GONE);
            }
        } else if (v.getId() == R.id.check_num_tv) {
            // The loop direction depends on allChecked, which flips only after the loop. Example:
            // 3 trends, 1 checked, allChecked false: the other 2 are added, the count reads 3, the
            // checked icon is shown and allChecked becomes true. The contains check keeps
            // already-selected trends from being added twice.
            for (int i = 0; i < trends.size(); i++) {
                if (allChecked) {
                    checkedTrends.remove(trends.get(i));
                    trends.get(i).setCheck(false);
                } else {
                    if (!checkedTrends.contains(trends.get(i))) {
                        checkedTrends.add(trends.get(i));
                    }
                    trends.get(i).setCheck(true);
                }
            }
            checkAllTv.setText("全选(" + checkedTrends.size() + ")");
            if (trends.size() == checkedTrends.size()) {
                checkAllTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_p, 0, 0, 0);
            } else {
                checkAllTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);
            }
            trendAdapter.notifyDataSetChanged();
            allChecked = !allChecked;
        } else if (v.getId() == R.id.check_iv) {
            // obj is the adapter position of the tapped check icon. Only that row is toggled and
            // redrawn, and allChecked is recomputed by comparing the two list sizes.
            int pos = (int) obj;
            Trend trend = trends.get(pos);
            if (trend.isCheck()) {
                allChecked = false;
                trend.setCheck(false);
                checkedTrends.remove(trend);
            } else {
                trend.setCheck(true);
                checkedTrends.add(trend);
            }
            allChecked = trends.size() == checkedTrends.size();
            checkAllTv.setText("全选(" + checkedTrends.size() + ")");
            if (trends.size() == checkedTrends.size()) {
                checkAllTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_p, 0, 0, 0);
            } else {
                checkAllTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);
            }
            trendAdapter.notifyItemChanged(pos);
        } else if (v.getId() == R.id.trend_rl) {
            Trend trend = (Trend) obj;
            Intent intent = new Intent(getActivity(), WebViewUserActivity.class);
            intent.putExtra("url", "http://app.example/h5/app/#/pages/trends/trendsDetails?id=" + trend.getId());
            startActivity(intent);
        } else if (v.getId() == R.id.public_image_view) {
            // obj is a "imageIndex|trendIndex" string. Part 1 picks the trend and part 0 picks the
            // image within that trend's '|'-separated dynamic_img. For "2|5" the third image of
            // trend 5 opens, and that image string is used as the shared-element transition name.
            String value = (String) obj;
            imagePosition = Integer.parseInt(value.split("\\|")[1]);
            clickedView = v;
            Intent intent = new Intent(getActivity(), TouchImageViewActivity.class);
            intent.putExtra("images", trends.get(Integer.parseInt(value.split("\\|")[1])).getDynamic_img());
            intent.putExtra("position", Integer.parseInt(value.split("\\|")[0]));
            intent.putExtra("trend", trends.get(imagePosition));
            intent.putExtra("isUserTrend", false);
            ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), v, trends.get(Integer.parseInt(value.split("\\|")[1])).getDynamic_img().split("\\|")[Integer.parseInt(value.split("\\|")[0])]);
            ContextCompat.startActivity(getActivity(), intent, optionsCompat.toBundle());
        }
    }

    @RxSubscribe(code = 151, observeOnThread = EventThread.MAIN)
    public void down(String content) {
        // Joins the selected ids with '|' and puts no separator after the last: ids 7 and 9 give
        // "7|9".
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < checkedTrends.size(); i++) {
            if (i == checkedTrends.size() - 1) {
                stringBuffer.append(checkedTrends.get(i).getId());
            } else {
                stringBuffer.append(checkedTrends.get(i).getId()).append("|");
            }
        }
        batchPresenter.batchDown(stringBuffer.toString());
    }

    @Override
    public void onFailure(String tag, String code, String msg) {
        if (isAdded()) {
            if (TextUtils.equals(tag, listPresenterTag)) {
                // A failed first-page load or refresh shows the empty view. A failed load-more
                // keeps the rows already shown, rolls pageNo back and only shows a toast.
                if (!loadingMore) {
                    refreshLayout.finishRefresh(false);
                    showEmptyView(tag);
                } else {
                    refreshLayout.finishLoadMore(false);
                    pageNo--;
                    showToast(msg);
                }
            } else {
                showToast(msg);
            }
        }
    }

    @Override
    public void showLoading(String tag) {

    }

    @Override
    public void hideLoading(String tag) {
        // Closes whichever of the refresh header or load-more footer is open once a request
        // finishes.
        refreshLayout.closeHeaderOrFooter();
    }

    /**
     * Every reload path, including search, clearing the search, tapping the empty view and the
     * RxBus refresh, goes through here, so the selection and select-all label are reset each time.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadTrends(false, false);
        checkedTrends.clear();
        allChecked = false;
        checkAllTv.setText("全选");
        checkAllTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);
    }

    @Override
    public void onSuccess(String tag, Object data) {
        if (isAdded()) {
            if (TextUtils.equals(tag, listPresenterTag)) {
                List<Trend> list = (List<Trend>) data;
                // An empty first page or refresh clears the list and shows the empty view. An
                // empty load-more only rolls pageNo back and carries on, adding no rows.
                if (list == null || list.isEmpty()) {
                    if (!loadingMore) {
                        refreshLayout.finishRefresh(true);
                        trends.clear();
                        trendAdapter.notifyDataSetChanged();
                        showEmptyView(tag);
                        return;
                    } else {
                        pageNo--;
                    }
                }
                // True only for a load-more page shorter than the page size of 10; a full page or
                // a first-page load leaves it false.
                noMoreData = list != null && list.size() < 10 && loadingMore;
                // Load-more appends to the existing list. Any other load replaces trends with the
                // returned list object itself, so the adapter and this fragment share that list.
                if (loadingMore && !refreshing) {
                    refreshLayout.finishLoadMore(true);
                    this.trends.addAll(list);
                } else {
                    refreshLayout.finishRefresh(true);
                    this.trends = list;
                }
                showTrendList(trends, loadingMore, false, false, false);
            } else if (TextUtils.equals(tag, batchPresenterTag)) {
                ToastUtils.show("批量下架成功");
                // After a successful batch take-down, RxBus code 30 is posted with an empty
                // string, and the list reloads, which also clears the selection.
                RxBus.getDefault().post(30, "");
                onRefresh(refreshLayout);
            }
        }
    }

    @RxSubscribe(code = 15, observeOnThread = EventThread.MAIN)
    public void refreshList(String msg) {
        onRefresh(refreshLayout);
    }

    @RxSubscribe(code = 5, observeOnThread = EventThread.MAIN)
    public void reenter(Intent data) {
        // Keeps a copy of the extras from the Intent posted under code 5.
        extras = new Bundle(data.getExtras());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }
}

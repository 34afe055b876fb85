/*
 * Shows a paged, searchable list of trends filtered by a status number taken from the fragment
 * arguments, and lets the user select entries and send them for batch listing or batch deletion.
 * Every list load goes through loadTrends, which builds page, limit, status and, while searching,
 * content parameters for the list presenter. Results come back through onSuccess or onFailure,
 * which tell the three presenters apart by their tag strings. onRefresh is the shared reset path:
 * it reloads page 1 and clears the selection. Batch buttons open a confirmation dialog whose code
 * matches the RxBus subscription of del() or up(), which join the selected ids for the batch
 * presenter.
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
import com.brarolia.ptx.presenter.DynamicBatchDelPresenter;
import com.brarolia.ptx.presenter.BatchUpDownPresenter;
import com.brarolia.ptx.presenter.GetDynamicUpperDownListPresenter;
import com.brarolia.ptx.module.adapter.TrendAdapter;
import com.brarolia.ptx.module.base.BaseFragment;
import com.brarolia.ptx.utils.ToastUtils;
import com.brarolia.ptx.utils.ClickUtils;
import com.brarolia.ptx.utils.ViewStyleUtils;
import com.brarolia.ptx.utils.KeyboardUtils;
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

public class TrendUpDownFragment extends BaseFragment implements OnRefreshListener {

    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    TextView emptyView;
    NestedScrollView emptyScrollView;
    RelativeLayout searchLayout;
    EditText searchEdit;
    ImageView searchClearView;
    TextView checkNumView, addView, deleteView;

    TrendAdapter trendAdapter;
    GetDynamicUpperDownListPresenter listPresenter;
    /**
     * Each presenter is created with its own tag, and onSuccess and onFailure compare the incoming
     * tag against these strings to decide which response they are handling.
     */
    String listTag = "GetDynamicUpperDownListPresenter";
    BatchUpDownPresenter batchUpPresenter;
    String batchUpTag = "DynamicBatchUpperDownPresenter";
    DynamicBatchDelPresenter batchDelPresenter;
    String batchDelTag = "DynamicBatchDelPresenter";

    private Bundle reenterBundle;//退出动画的bundle
    private int clickedPosition;//点击过的条目postion
    private View clickedView;

    /**
     * noMoreData is set after each list response that was a load-more returning fewer than 10
     * entries.
     */
    boolean pendingLoad, noMoreData;
    /**
     * Holds the entries the adapter shows; a refresh replaces this reference with the response
     * list, while a load-more appends to it.
     */
    List<Trend> trends = new ArrayList<>();
    /**
     * status is sent unchanged with every list request; page starts at 1 and is moved by
     * loadTrends, and rolled back on failed or empty load-more responses.
     */
    int page = 1, status;            //分页，状态
    boolean loadingMore = false;         //是否是分页加载
    boolean keepPage = false;          //是否加载原来的页面
    boolean allChecked = false;          //是否全选;
    /**
     * Entries stay in this list by reference, so it must be cleared whenever trends is replaced,
     * which onRefresh does.
     */
    List<Trend> checkedTrends = new ArrayList<>();          //选中的动态

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_updown_trend;
    }

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroy; without it the @RxSubscribe
        // methods below never receive events.
        RxBus.getDefault().register(this);
        refreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        recyclerView = v.findViewById(R.id.trend_rv);
        emptyScrollView = v.findViewById(R.id.nestedscrollview_empty);
        emptyView = v.findViewById(R.id.public_empty_view);
        searchLayout = v.findViewById(R.id.search_rl);
        searchEdit = v.findViewById(R.id.search_et);
        searchClearView = v.findViewById(R.id.search_clear_iv);
        checkNumView = v.findViewById(R.id.check_num_tv);
        addView = v.findViewById(R.id.add_tv);
        deleteView = v.findViewById(R.id.del_tv);
        ViewStyleUtils.setShapeBackground(searchLayout, 0.0F, 0, 4, R.color.color_ffffff);
    }

    @Override
    protected void initData() {
        // The position argument doubles as the status filter, defaulting to 1 when absent.
        status = getArguments().getInt("position", 1);
        deleteView.setVisibility(View.VISIBLE);
        addView.setVisibility(View.VISIBLE);
        addView.setText("批量上架");
        batchDelPresenter = new DynamicBatchDelPresenter(batchDelTag, this);
        batchUpPresenter = new BatchUpDownPresenter(batchUpTag, this);
        listPresenter = new GetDynamicUpperDownListPresenter(listTag, this);
        refreshLayout.setRefreshHeader(new CustomRefreshHeader(getActivity()));
        refreshLayout.setPrimaryColorsId(R.color.color_00000000, R.color.color_000000);
        refreshLayout.setRefreshFooter(new RefreshFooterView(getActivity()));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // A pull-up requests the next page and appends it rather than replacing the list.
                loadTrends(true, false);
            }
        });
        refreshLayout.setOnRefreshListener(this);
        trendAdapter = new TrendAdapter(getActivity(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(trendAdapter);

    }

    @Override
    protected void initListener() {
        // The fragment itself is the click target; all four views are routed into onClick(View,
        // Object) and told apart by view id.
        ClickUtils.setOnClick(searchClearView, this);
        ClickUtils.setOnClick(checkNumView, this);
        ClickUtils.setOnClick(addView, this);
        ClickUtils.setOnClick(deleteView, this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the box holds text.
                if (s.length() > 0) {
                    searchClearView.setVisibility(View.VISIBLE);
                } else {
                    searchClearView.setVisibility(View.GONE);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty keyword only shows a toast and leaves the current list and search
                    // state as they are.
                    if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                        ToastUtils.show(getResources().getString(R.string.input_keywords));
                    } else {
                        // 搜索功能
                        KeyboardUtils.hideKeyboard(searchEdit);
                        // The flag must be set before onRefresh so that loadTrends adds the
                        // keyword to the request.
                        searching = true;
                        onRefresh(refreshLayout);
                    }
                    // Returning true consumes the search action; other editor actions fall through
                    // to the default handling.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Stays true after a search until the clear icon is tapped, so later refreshes and page loads
     * keep the keyword filter.
     */
    private boolean searching = false;

    @RxSubscribe(code = 15, observeOnThread = EventThread.MAIN)
    public void refreshList(String event) {
        onRefresh(refreshLayout);
    }

    /**
     * Stores both flags in fields because onSuccess and onFailure read them later to decide
     * between append and replace. Example: with page at 3, loadingMore gives page 4; a refresh
     * without keepPage resets it to 1; keepPage alone reloads page 3 unchanged.
     */
    private void loadTrends(boolean loadingMore, boolean keepPage) {
        this.loadingMore = loadingMore;
        this.keepPage = keepPage;
        if (loadingMore) page++;
        else if (!keepPage) page = 1;
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        // The page size of 10 must match the threshold in onSuccess that detects the last page.
        params.put("limit", 10 + "");
        params.put("status", status + "");
        if (searching) {//如果是搜索，则加搜索条件
            params.put("content", searchEdit.getText().toString().trim());
        }
        listPresenter.getList(params);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The request is sent first, then the selection and the select-all label are reset so no
        // stale entries remain checked against the list that is about to be replaced.
        loadTrends(false, false);
        checkedTrends.clear();
        allChecked = false;
        checkNumView.setText("全选");
        checkNumView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);
    }

    @Override
    public void onSuccess(String tag, Object obj) {
        // Results arriving after the fragment is detached are ignored, since the views and
        // resources used below need an attached fragment.
        if (isAdded()) {
            if (TextUtils.equals(tag, listTag)) {
                List<Trend> pageTrends = ((List<Trend>) obj);
                if (pageTrends == null || pageTrends.isEmpty()) {//获取不到数据
                    // On a refresh an empty response clears the list and switches to the empty
                    // view; on a load-more the page counter is rolled back so the same page is
                    // asked for again next time.
                    if (!loadingMore) {//刷新动作
                        refreshLayout.finishRefresh(true);
                        trends.clear();
                        trendAdapter.notifyDataSetChanged();
                        showEmpty(tag);
                        return;
                    } else {
                        page--;
                    }
                }
                // Only a load-more response can mark the end. Example: a load-more returning 7
                // entries sets noMoreData, while a refresh returning 7 does not.
                noMoreData = pageTrends != null && pageTrends.size() < 10 && loadingMore;
                if (loadingMore && !keepPage) {
                    refreshLayout.finishLoadMore(true);
                    trends.addAll(pageTrends);
                } else {
                    refreshLayout.finishRefresh(true);
                    // Replaces the reference rather than copying, so later edits to trends act on
                    // the response list itself.
                    trends = pageTrends;
                }
                showTrends(trends, loadingMore, false, false, false);
            } else if (TextUtils.equals(tag, batchUpTag)) {//批量上架
                ToastUtils.show("批量上架成功");
                // After a successful batch listing, code 30 is posted on the bus for other
                // subscribers before this list reloads.
                RxBus.getDefault().post(30,"");
                onRefresh(refreshLayout);
            } else if (TextUtils.equals(batchDelTag, tag)) {//批量删除
                ToastUtils.show("批量删除成功");
                onRefresh(refreshLayout);
            }
        }
    }

    @Override
    public void hideLoading(String tag) {
        // Called for every tag, so the refresh header or load-more footer is closed whenever any
        // request ends.
        refreshLayout.closeHeaderOrFooter();
    }

    @Override
    public void onFailure(String tag, String code, String msg) {
        if (isAdded()) {
            if (TextUtils.equals(tag, listTag)) {
                // A failed refresh shows the empty view but leaves the previous entries in trends;
                // a failed load-more undoes the page increment and shows the message.
                if (!loadingMore) {//刷新动作,刷新失败
                    refreshLayout.finishRefresh(false);
                    showEmpty(tag);
                } else {
                    refreshLayout.finishLoadMore(false);
                    page--;
                    showToast(msg);
                }
            } else {
                //批量上架 ||批量删除
                showToast(msg);
            }

        }
    }


    /**
     * Makes the list visible again after a possible empty state and hands all flags through to the
     * adapter.
     */
    private void showTrends(List<Trend> trends, boolean isLoadMore, boolean isTop, boolean isRenew, boolean forceRefresh) {
        refreshLayout.setVisibility(View.VISIBLE);
        emptyScrollView.setVisibility(View.GONE);
        trendAdapter.setData(trends, isLoadMore, isTop, isRenew, forceRefresh);
    }

    @Override
    protected void onFirstUserVisible() {
        // The first time the page becomes visible it loads page 1 without touching search or
        // selection state.
        visibleToUser = true;
        loadTrends(false, false);
    }

    @Override
    protected void onUserInvisible() {
        visibleToUser = false;
    }

    @Override
    protected void onUserVisible() {
        visibleToUser = true;
        // A reload is done only if needReload was set while the page was hidden, and the flag is
        // cleared first so it fires once.
        if (needReload) {
            needReload = false;
            loadTrends(false, false);
        }
    }

    public void showEmpty(String tag) {
        // The empty text differs between a search with no hits and an unfiltered empty list; both
        // use the same image.
        if (searching) {
            emptyView.setText(R.string.no_search);
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_data, 0, 0);
        } else {
            emptyView.setText(R.string.no_trend);
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_data, 0, 0);
        }
        emptyScrollView.setVisibility(View.VISIBLE);
        // Tapping the empty view triggers onRefresh through the public_empty_view branch of
        // onClick.
        ClickUtils.setOnClick(emptyView, this);
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v, Object object) {
        int id = v.getId();
        if (id == R.id.public_empty_view) {
            onRefresh(refreshLayout);
        } else if (id == R.id.search_clear_iv) {
            searching = false;
            // Clearing the text also hides the clear icon through the text watcher, and the
            // refresh then loads without the content parameter.
            searchEdit.setText("");
            onRefresh(refreshLayout);
        } else if (id == R.id.add_tv) {
            if (checkedTrends.size() > 0) {
                // 157 is the code that up() subscribes to on the bus; the count shown is the
                // number of selected entries.
                showConfirmDialog(157, "确定要上架" + checkedTrends.size() + "件商品", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2", true, View.GONE);
            } else {
                ToastUtils.show("请选择要上架的动态");
            }
        } else if (id == R.id.del_tv) {
            if (checkedTrends.size() > 0) {
                // 145 is the code that del() subscribes to on the bus.
                showConfirmDialog(145, "删除后将不可恢复，确定要删除已选中的" + checkedTrends.size() + "件商品", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2", true, View.GONE);
            } else {
                ToastUtils.show("请选择要删除的动态");
            }

        } else if (id == R.id.check_num_tv) {
            // The action toggles on allChecked as it was before the tap: if set, every shown entry
            // is unchecked and removed; otherwise each is checked and added once, with contains
            // preventing duplicates.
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
            checkNumView.setText("全选(" + checkedTrends.size() + ")");
            // The checked icon is used only when every shown entry is selected. Example: 10 shown
            // and 10 selected gives red_check_p; 10 shown and 9 selected gives red_check_n.
            if (trends.size() == checkedTrends.size()) {
                checkNumView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_p, 0, 0, 0);
            } else {
                checkNumView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);
            }
            trendAdapter.notifyDataSetChanged();
            // Flipped after the loop so the next tap does the opposite action.
            allChecked = !allChecked;
        } else if (id == R.id.check_iv) {//单选
            // For the checkbox the adapter passes the adapter position as the object, used both to
            // find the entry and to refresh only that row.
            int i = (int) object;
            Trend trend = trends.get(i);
            if (trend.isCheck()) {
                allChecked = false;
                trend.setCheck(false);
                checkedTrends.remove(trend);
            } else {
                trend.setCheck(true);
                checkedTrends.add(trend);
            }
            // Recomputed from the counts so that checking the last unchecked entry by hand also
            // makes the next select-all tap uncheck everything.
            allChecked = trends.size() == checkedTrends.size();
            checkNumView.setText("全选(" + checkedTrends.size() + ")");
            if (trends.size() == checkedTrends.size()) {
                checkNumView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_p, 0, 0, 0);
            } else {
                checkNumView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);
            }
            trendAdapter.notifyItemChanged(i);
        } else if (id == R.id.trend_rl) {
            Trend trend = (Trend) object;
            Intent intent = new Intent(getActivity(), WebViewUserActivity.class);
            intent.putExtra("url", "http://app.example/h5/app/#/pages/trends/trendsDetails?id=" + trend.getId());
            startActivity(intent);
        } else if (v.getId() == R.id.public_image_view) {
            // The object is a string "imageIndex|itemPosition". Example: "2|4" opens the trend at
            // position 4, starts the viewer at its image 2, and uses the third '|' separated entry
            // of that trend's dynamic_img as the shared transition name.
            String indexes = (String) object;
            clickedPosition = Integer.parseInt(indexes.split("\\|")[1]);
            clickedView = v;
            Intent intent = new Intent(getActivity(), TouchImageViewActivity.class);
            intent.putExtra("images", trends.get(Integer.parseInt(indexes.split("\\|")[1])).getDynamic_img());
            intent.putExtra("position", Integer.parseInt(indexes.split("\\|")[0]));
            intent.putExtra("trend", trends.get(clickedPosition));
            intent.putExtra("isUserTrend",false);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), v, trends.get(Integer.parseInt(indexes.split("\\|")[1])).getDynamic_img().split("\\|")[Integer.parseInt(indexes.split("\\|")[0])]);
            // Starting through ContextCompat with the options bundle makes the tapped view the
            // shared element of the transition.
            ContextCompat.startActivity(getActivity(), intent, options.toBundle());
        }
    }

    @Override
    public void showLoading(String tag) {

    }

    //批量删除
    @RxSubscribe(code = 145, observeOnThread = EventThread.MAIN)
    public void del(String msg) {
        // Joins the selected ids with '|' and no trailing separator. Example: ids 5, 8 and 13 give
        // "5|8|13"; an empty selection gives an empty string.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < checkedTrends.size(); i++) {
            if (i == checkedTrends.size() - 1) {
                buffer.append(checkedTrends.get(i).getId());
            } else {
                buffer.append(checkedTrends.get(i).getId());
                buffer.append("|");
            }
        }
        batchDelPresenter.batchDelete(buffer.toString());
    }

    //批量上架
    @RxSubscribe(code = 157, observeOnThread = EventThread.MAIN)
    public void up(String msg) {
        // Builds the id string for batch listing in the same '|' separated form as del().
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < checkedTrends.size(); i++) {
            if (i == checkedTrends.size() - 1) {
                buffer.append(checkedTrends.get(i).getId());
            } else {
                buffer.append(checkedTrends.get(i).getId());
                buffer.append("|");
            }
        }
        batchUpPresenter.batchUpper(buffer.toString());
    }

    @RxSubscribe(code = 5, observeOnThread = EventThread.MAIN)
    public void reenter(Intent data){
        // Keeps a copy of the extras of the Intent received on code 5 in reenterBundle.
        reenterBundle = new Bundle(data.getExtras());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the bus registration made in initView, after the base class has run its own
        // teardown.
        RxBus.getDefault().unregister(this);
    }
}

/*
 * Shows a paged, searchable list of the user's trends for one class label, lets the user tick
 * trends one by one or all at once, and submits the ticked ids to be added to that label. initData
 * creates two presenters. loadTrends builds each page request. onSuccess and onFailure, told apart
 * by presenter tag, merge pages into trends and show either the list or the empty view. Selection
 * is held both in selectedTrends and in each Trend's check flag, with allChecked driving the
 * select-all button. An image tap starts a shared-element transition, and the mapping on return
 * uses clickedPosition, sharedView and the reenterState saved in onActivityReenter.
 */
package com.brarolia.ptx.ui.activity;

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
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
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
import com.brarolia.ptx.presenter.AddClassTrendPresenter;
import com.brarolia.ptx.presenter.UserTrendListPresenter;
import com.brarolia.ptx.module.adapter.TrendAdapter;
import com.brarolia.ptx.base.activity.BaseActivity2;
import com.brarolia.ptx.utils.ClickUtils;
import com.brarolia.ptx.utils.KeyboardUtils;
import com.brarolia.ptx.utils.ToastUtils;
import com.brarolia.ptx.utils.ViewStyleUtils;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.ui.widget.PublicTitle;
import com.brarolia.ptx.ui.widget.refresh.header.CustomRefreshHeader;

import custom.refresh.widget.footer.view.RefreshFooterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddTrendActivity extends BaseActivity2 implements OnRefreshListener {
    PublicTitle titleBar;
    RelativeLayout searchLayout;
    EditText searchEdit;
    ImageView searchClearView;
    TextView checkAllTv;
    TextView addTv;
    RecyclerView trendRecyclerView;
    NestedScrollView emptyScrollView;
    TextView emptyView;
    SmartRefreshLayout refreshLayout;
    TrendAdapter trendAdapter;
    boolean pendingRefresh;
    /**
     * Set in onSuccess when a load-more page returns fewer than 10 items; its negation decides
     * whether the adapter is asked to show the load-more footer.
     */
    boolean noMoreData;
    UserTrendListPresenter userTrendPresenter;
    AddClassTrendPresenter addClassTrendPresenter;
    /**
     * Extras handed back by the image viewer; read by the exit shared-element callback and cleared
     * there once the mapping is made.
     */
    private Bundle reenterState;
    /**
     * The image view last tapped, mapped as the shared element when returning from the image
     * viewer.
     */
    private View sharedView;
    String classLabelId;
    /**
     * Index into trends of the trend whose image was last tapped.
     */
    private int clickedPosition;
    List<Trend> trends = new ArrayList<>();
    /**
     * 1-based page of the latest request; load-more advances it, and a failed or empty load-more
     * steps it back.
     */
    int pageNum = 1;
    /**
     * isLoadMore and isRefresh copy the flags of the latest loadTrends call so the asynchronous
     * callbacks know whether to append or replace.
     */
    boolean isLoadMore = false;
    boolean isRefresh = false;
    /**
     * Tags passed to the presenters and compared in onSuccess and onFailure to tell which request
     * answered.
     */
    String userTrendListTag = "UserTrendListPresenter";
    String addClassTrendTag = "AddClassTrendPresenter";
    /**
     * State of the select-all button: when true, the next tap clears the selection; when false, it
     * selects every addable trend.
     */
    boolean allChecked = false;
    List<Trend> selectedTrends = new ArrayList<>();
    /**
     * When true, loadTrends adds the search box text as the content filter; the search key sets it
     * and the clear icon resets it.
     */
    private boolean isSearching = false;
    /**
     * Number of listed trends with is_add == 1, recounted on each checkbox or select-all tap so
     * the full-selection test compares only against rows that can still be added.
     */
    int addedCount = 0;

    @Override
    protected int getTitleBarId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_trend;
    }

    @Override
    public void showLoading(String tag) {

    }

    @Override
    public void initData() {
        // Class label id from the launching intent under the key fenLeiId, sent with every page
        // request and with the add request.
        classLabelId = getIntent().getStringExtra("fenLeiId");
        titleBar.setTitleTv("批量添加");
        addClassTrendPresenter = new AddClassTrendPresenter(this.addClassTrendTag, this);
        userTrendPresenter = new UserTrendListPresenter(this.userTrendListTag, this);
        refreshLayout.setRefreshHeader(new CustomRefreshHeader(this));
        refreshLayout.setPrimaryColorsId(R.color.color_00000000, R.color.color_000000);
        refreshLayout.setRefreshFooter(new RefreshFooterView(this));
        // Load-more advances the page and appends; pull-to-refresh goes through onRefresh instead.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadTrends(true, false);
            }
        });
        refreshLayout.setOnRefreshListener(this);
        trendAdapter = new TrendAdapter(this, this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        trendRecyclerView.setHasFixedSize(false);
        trendRecyclerView.setLayoutManager(manager);
        trendRecyclerView.setAdapter(trendAdapter);
        // Initial request for page 1; isSearching is still false, so no content filter is sent.
        loadTrends(false, false);

    }

    /**
     * Copies the flags for the response handlers and picks the page: load-more increments pageNum,
     * a plain load resets it to 1, and isRefresh true with isLoadMore false leaves it unchanged,
     * so the same page is fetched again. For example, with pageNum 3, loadTrends(true, false) asks
     * for page 4 and loadTrends(false, false) asks for page 1. Each request asks for 10 items and
     * adds the trimmed search text only while isSearching.
     */
    private void loadTrends(boolean isLoadMore, boolean isRefresh) {
        this.isLoadMore = isLoadMore;
        this.isRefresh = isRefresh;
        if (isLoadMore) {
            pageNum = pageNum + 1;
        } else if (!isRefresh) {
            pageNum = 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("dynamic_class_label_id", classLabelId);
        params.put("page", pageNum + "");
        params.put("limit", 10 + "");
        if (isSearching) {
            params.put("content", searchEdit.getText().toString().trim());
        }
        userTrendPresenter.requestTrends(params);
    }

    /**
     * Only list failures are split by mode: a first-page or refresh failure closes the header and
     * shows the empty view, while a failed load-more keeps the current rows, closes the footer and
     * shows the error. Nothing happens once the activity is finishing.
     */
    @Override
    public void onFailure(String tag, String code, String errorMsg) {
        if (!this.isFinishing()) {
            if (TextUtils.equals(tag, userTrendListTag)) {
                if (!isLoadMore) {
                    //刷新
                    refreshLayout.finishRefresh(false);
                    showEmpty(tag);
                } else {
                    //加载更多
                    refreshLayout.finishLoadMore(false);
                    // Undoes the increment made in loadTrends, so a failed request for page 4
                    // returns pageNum to 3 and the next load-more retries page 4.
                    pageNum = pageNum - 1;
                    showToast(errorMsg);
                }
            } else {
                showToast(errorMsg);
            }
        }
    }

    /**
     * Closes whichever of the pull header or load-more footer is open once a request ends.
     */
    @Override
    public void hideLoading(String tag) {
        refreshLayout.closeHeaderOrFooter();
    }

    /**
     * Reloads from page 1 and empties the selection; the select-all label loses its count. A tap
     * on the empty view also lands here.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadTrends(false, false);
        selectedTrends.clear();
        checkAllTv.setText("全选");
    }

    /**
     * For the list tag, an empty first page clears trends and shows the empty view. An empty
     * load-more closes the footer, steps pageNum back and then falls through to redraw the
     * existing rows. A non-empty load-more page is appended, and any other load replaces trends
     * with the returned list. The select-all icon and the footer are then recomputed. For the add
     * tag, it shows a success toast, posts two RxBus events and closes the screen.
     */
    @Override
    public void onSuccess(String tag, Object bean) {
        if (TextUtils.equals(tag, userTrendListTag)) {
            List<Trend> pageTrends = (List<Trend>) bean;
            if (pageTrends == null || pageTrends.isEmpty()) {
                if (!isLoadMore) {
                    //刷新无数据
                    this.trends.clear();
                    allChecked = false;
                    refreshLayout.finishRefresh(true);
                    showEmpty(tag);
                    return;
                } else {
                    refreshLayout.finishLoadMore(true);
                    allChecked = true;
                    pageNum = pageNum - 1;
                }
            }
            allChecked = false;
            // A load-more page shorter than the 10-item limit is taken as the last page; a first
            // page never sets this. For example, a page 3 with 4 rows sets it, so the load-more
            // footer is hidden.
            noMoreData = pageTrends != null && pageTrends.size() < 10 && isLoadMore;
            if (isLoadMore && !(isRefresh)) {
                this.trends.addAll(pageTrends);
            } else {
                // trends now refers to the returned list itself, and later pages are appended to
                // that list object.
                this.trends = pageTrends;
            }
            // The checked icon is shown when the selection is as large as the whole list.
            if (this.trends.size() == selectedTrends.size()) {
                checkAllTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_p, 0, 0, 0);
            } else {
                checkAllTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);
            }
            // Re-registered after every successful page. On return from the image viewer, it
            // replaces the default mapping with a single entry keyed by the image string the
            // viewer was showing, so the return transition lands on the tapped view.
            ActivityCompat.setExitSharedElementCallback(this, new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    if (AddTrendActivity.this.reenterState != null && sharedView != null) {
                        // Index of the image the viewer was showing when it closed, defaulting to
                        // the first.
                        int index = reenterState.getInt("index", 0);
                        names.clear();
                        sharedElements.clear();
                        // Maps only while the view still has a parent and grandparent, and clears
                        // reenterState only in that case.
                        if (sharedView.getParent() != null && sharedView.getParent().getParent() != null) {
                            sharedElements.put(trends.get(clickedPosition).getDynamic_img().split("\\|")[index], sharedView);
                            AddTrendActivity.this.reenterState = null;
                        }
                    }
                }
            });

            // For example, page 2 always shows the load-more layout, whatever its size.
            boolean showLoadMore = pageNum != 1 || pageTrends.size() >= 10;//当第一页并且数量小于10就不显示加载更多布局
            showTrends(this.trends, isLoadMore, false, showLoadMore, !noMoreData);
        } else if (TextUtils.equals(addClassTrendTag, tag)) {
            ToastUtils.show("添加成功");
            RxBus.getDefault().post(150, "");
            RxBus.getDefault().post(156, "");
            AddTrendActivity.this.finish();
        }

    }

    /**
     * Routes taps on the back icon, select-all, add and clear-search views to onClick through
     * ClickUtils. The clear icon is visible only while the search box holds text. The keyboard's
     * search action either prompts on empty input or hides the keyboard and reloads page 1 with
     * the filter.
     */
    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(checkAllTv, this);
        ClickUtils.setOnClick(addTv, this);
        ClickUtils.setOnClick(searchClearView, this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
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
                    if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                        ToastUtils.show(getResources().getString(R.string.input_keywords));
                        // Both branches consume the search action.
                        return true;
                    } else {
                        KeyboardUtils.hideKeyboard(searchEdit);
                        isSearching = true;
                        loadTrends(false, false);
                        return true;
                    }
                }
                // Other editor actions are left to the default handling.
                return false;
            }
        });
    }

    /**
     * Binds every view this activity uses and registers with RxBus, which onDestroy undoes; the
     * search row gets a white shaped background.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        RxBus.getDefault().register(this);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        trendRecyclerView = findViewById(R.id.trend_rv);
        emptyScrollView = findViewById(R.id.nestedscrollview_empty);
        emptyView = findViewById(R.id.public_empty_view);

        titleBar = findViewById(R.id.public_title_fl);
        checkAllTv = findViewById(R.id.check_num_tv);
        addTv = findViewById(R.id.add_tv);
        searchLayout = findViewById(R.id.search_rl);
        searchEdit = findViewById(R.id.search_et);
        searchClearView = findViewById(R.id.search_clear_iv);
        ViewStyleUtils.setShapeBackground(searchLayout, 0f, 0, 4, R.color.color_ffffff);
    }

    /**
     * Hides the empty view, shows the list and passes the rows and flags to the adapter; this
     * class always passes isCache as false.
     */
    private void showTrends(List<Trend> beans, boolean isLoadMore, boolean isCache, boolean showLoadMore, boolean showLoadMoreFooter) {
        refreshLayout.setVisibility(View.VISIBLE);
        emptyScrollView.setVisibility(View.GONE);
        trendAdapter.setData(beans, isLoadMore, isCache, showLoadMore, showLoadMoreFooter);
    }

    /**
     * Hides the list and shows the no-data text, registering it for clicks so a tap reaches
     * onClick and refreshes; tag is not read.
     */
    public void showEmpty(String tag) {
        emptyView.setText(R.string.no_data);
        emptyScrollView.setVisibility(View.VISIBLE);
        ClickUtils.setOnClick(emptyView, this);
        refreshLayout.setVisibility(View.GONE);
    }

    /**
     * Single click handler for views registered through ClickUtils and the adapter, keyed on view
     * id. Depending on the id, bean is a row position, a Trend, or an "imageIndex|trendIndex"
     * string.
     */
    @Override
    public void onClick(View v, Object bean) {
        int vid = v.getId();
        if (vid == R.id.public_empty_view) {
            onRefresh(refreshLayout);
        } else if (vid == R.id.search_clear_iv) {
            // Clearing the search drops the filter before reloading page 1.
            isSearching = false;
            searchEdit.setText("");
            loadTrends(false, false);
        } else if (vid == R.id.add_tv) {
            // Joins the selected ids with "|" and no trailing separator, so ids 5, 8 and 9 give
            // "5|8|9".
            StringBuffer stringBuffer = new StringBuffer();
            if (selectedTrends.size() > 0) {
                for (int i = 0; i < selectedTrends.size(); i++) {
                    if (i == selectedTrends.size() - 1) {
                        stringBuffer.append(selectedTrends.get(i).getId());
                    } else {
                        stringBuffer.append(selectedTrends.get(i).getId()).append("|");
                    }
                }

                // The reply arrives in onSuccess under addClassTrendTag, which closes the screen.
                addClassTrendPresenter.addTrends(stringBuffer.toString(), classLabelId);

            } else {
                ToastUtils.show("请选择要添加的动态");
            }

        } else if (vid == R.id.check_num_tv) {
            // Select-all branches on allChecked. When it is set, every row is unchecked and
            // removed from the selection. Otherwise every row is marked checked, but only rows
            // with is_add 0 that are not already selected enter selectedTrends. Example: 10 rows
            // with 3 already added give a selection of 7, and since 10 − 3 == 7 the checked icon
            // is shown.
            addedCount = 0;
            for (int i = 0; i < trends.size(); i++) {
                if (trends.get(i).getIs_add() == 1) {
                    addedCount = addedCount + 1;
                }
                if (allChecked) {
                    selectedTrends.remove(trends.get(i));
                    trends.get(i).setCheck(false);
                } else {
                    if (!selectedTrends.contains(trends.get(i)) && trends.get(i).getIs_add() == 0) {
                        selectedTrends.add(trends.get(i));
                    }
                    trends.get(i).setCheck(true);
                }
            }
            checkAllTv.setText("全选" + "(" + selectedTrends.size() + ")");
            if (trends.size() - addedCount == selectedTrends.size()) {
                checkAllTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_p, 0, 0, 0);
            } else {
                checkAllTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);
            }
            trendAdapter.notifyDataSetChanged();
            // Flipped last, so the next tap does the opposite.
            allChecked = !allChecked;
        } else if (R.id.public_title_left == vid) {
            this.finish();
        } else if (vid == R.id.check_iv) {
            // Single checkbox: bean is the row position in trends.
            int position = (int) bean;
            Trend trend = trends.get(position);
            // Recounted so the full-selection test below ignores rows that are already added.
            addedCount = 0;
            for (int i = 0; i < trends.size(); i++) {
                if (trends.get(i).getIs_add() == 1) {
                    addedCount = addedCount + 1;
                }
            }
            if (trend.isCheck()) {
                // Unchecking any row means the list is no longer fully selected, so the next
                // select-all tap selects again.
                allChecked = false;
                trend.setCheck(false);
                selectedTrends.remove(trend);
            } else {
                trend.setCheck(true);
                selectedTrends.add(trend);
            }
            checkAllTv.setText("全选" + "(" + selectedTrends.size() + ")");
            if (trends.size() - addedCount == selectedTrends.size()) {
                checkAllTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_p, 0, 0, 0);
            } else {
                checkAllTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);
            }
            // Only the tapped row is redrawn.
            trendAdapter.notifyItemChanged(position);
        } else if (vid == R.id.trend_rl) {
            // A row tap opens the trend's detail page in WebViewUserActivity, with the trend id
            // appended to the fixed page address.
            Trend trend= (Trend) bean;
            Intent intent = new Intent(this, WebViewUserActivity.class);
            String h5 = "http://trends.example/h5/ptx/#/pages/trends/trendsDetails?id=";
            intent.putExtra("url", h5 + trend.getId());
            startActivity(intent);
        } else if (v.getId() == R.id.public_image_view) {
            //bean格式为"图片下标|动态下标"
            clickedPosition = Integer.parseInt(((String) bean).split("\\|")[1]);
            sharedView = v;//存放当前image
            // The viewer gets the trend's full dynamic_img string, the tapped image index and the
            // trend; clickedPosition and sharedView are kept for the return transition.
            Intent intent = new Intent(this, TouchImageViewActivity.class);
            intent.putExtra("images", trends.get(Integer.parseInt(((String) bean).split("\\|")[1])).getDynamic_img());
            intent.putExtra("position", Integer.parseInt(((String) bean).split("\\|")[0]));
            intent.putExtra("trend", trends.get(clickedPosition));
            intent.putExtra("isUserTrend", false);
            // The transition name is the tapped image's own entry in the "|"-split dynamic_img,
            // which is the key the exit callback maps on return. For bean "2|5", it is the third
            // image string of trend 5.
            ContextCompat.startActivity(this, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this, v,
                    trends.get(Integer.parseInt(((String) bean).split("\\|")[1])).getDynamic_img().split("\\|")[Integer.parseInt(((String) bean).split("\\|")[0])]).toBundle());
        }
    }

    /**
     * The saved bundle is read by the exit shared-element callback registered in onSuccess.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        //保存从图片浏览页返回的状态，用于共享元素映射
        reenterState = new Bundle(data.getExtras());
    }

    /**
     * Unregisters from RxBus to pair with the registration in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }
}

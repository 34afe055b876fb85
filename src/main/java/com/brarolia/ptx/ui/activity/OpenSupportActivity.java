/*
 * Shows the guarantee status from the cached UserInfo, the guarantee price and a list of benefits,
 * and opens a payment dialog when the user taps to open the service. initView binds the views.
 * initData reads UserInfo, registers with RxBus, requests the benefit list and formats the price.
 * initListener routes taps to onClick. onResume and the RxBus callback paySuc both call
 * refreshGuaranteeStatus to redraw the header. The benefit list comes back through onSuccess under
 * listPresenterTag and is handed to the adapter.
 */
package com.brarolia.ptx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.app.AMTApplication;
import com.brarolia.ptx.bean.UserInfo;
import com.brarolia.ptx.bean.VipQuanYi;
import com.brarolia.ptx.presenter.VipQuanYiListPresenter;
import com.brarolia.ptx.base.adapter.VipQuanYiAdapter;
import com.brarolia.ptx.base.activity.BaseActivity2;
import com.brarolia.ptx.base.dialog.PayDialog;
import com.brarolia.ptx.utils.ImageLoader;
import com.brarolia.ptx.utils.ActivityJumper;
import com.brarolia.ptx.utils.ClickUtils;
import com.brarolia.ptx.utils.ViewStyleUtils;
import com.brarolia.ptx.rxbus.EventThread;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.rxbus.RxSubscribe;
import com.brarolia.ptx.ui.widget.PublicTitle;

import java.util.List;

public class OpenSupportActivity extends BaseActivity2 {

    PublicTitle  publicTitle;

    ImageView headIv;
    TextView statusTv;
    TextView nameTv;
    TextView priceTv;
    RelativeLayout openLayout;
    TextView benefitTitleTv;
    ImageView openBgIv;
    TextView openTv;

    UserInfo userInfo;
    private VipQuanYiAdapter adapter;
    private RecyclerView interestsRv;
    VipQuanYiListPresenter listPresenter;
    /**
     * Passed to the presenter and compared in onSuccess to recognise the benefit-list response, so
     * both uses must keep the same value.
     */
    String listPresenterTag="VipQuanYiListPresenter";

    /**
     * Taken from UserInfo in initData. It is used for the price text and also, as a string, for
     * the amount handed to PayDialog.
     */
    int guaranteePrice;

    /**
     * Re-reads UserInfo from AMTApplication on each call rather than using the field, so the
     * header matches whatever the application holds at that moment. Status "1" selects the opened
     * styling and hides the price. Any other value, including null because TextUtils.equals
     * accepts it, shows the price and the open button in the accent colour.
     */
    private void refreshGuaranteeStatus() {
        userInfo = AMTApplication.getUserInfo();
        if (TextUtils.equals(userInfo.getGuarantee_status(), "1")) {
            statusTv.setText("您已开通担保服务~");
            openBgIv.setImageResource(R.mipmap.open_bg2);
            openTv.setText("已开通");
            openTv.setTextColor(getResources().getColor(R.color.color_666666));
            ViewStyleUtils.setShapeBackground(openTv,1f, R.color.color_666666, 0, 0);
            priceTv.setVisibility(View.GONE);
        } else {
            priceTv.setVisibility(View.VISIBLE);
            statusTv.setText("您还没开通担保服务哦 ~");
            openBgIv.setImageResource(R.mipmap.open_bg1);
            openTv.setText("立即开通");
            openTv.setTextColor(getResources().getColor(R.color.color_d55844));
            ViewStyleUtils.setShapeBackground(openTv,1f, R.color.color_d55844, 0, 0);
        }
        ImageLoader.getInstance().loadImage(headIv, userInfo.getHeadImg(), 0);
        nameTv.setText(userInfo.getMerchant_nickname());
    }

    @Override
    public void onClick(View v, Object obj) {
        int id = v.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.activity_vip_open_rl || id == R.id.open_tv) {
            // When the service is already open, a tap does nothing instead of showing another
            // payment dialog.
            if (TextUtils.equals(userInfo.getGuarantee_status(), "1")) return;
            // The 152 given to PayDialog is the same code that paySuc subscribes to on RxBus.
            payDialog = new PayDialog(this, guaranteePrice+"","担保金",152,1);
            payDialog.showDialog();
        } else if(id==R.id.item_vip_interests_rl){
            // obj is the item sent by the adapter with the click. The cast assumes a click on
            // item_vip_interests_rl always carries a VipQuanYi.
            VipQuanYi quanYi= (VipQuanYi) obj;
            Intent intent = new Intent(this, VipSecondActivity.class);
            intent.putExtra("content",quanYi.getDetails());
            intent.putExtra("title", quanYi.getName());
            startActivity(intent);
        }
    }

    @Override
    public void showLoading(String tag) {

    }

    @Override
    public void onFailure(String tag, String code, String msg) {

    }

    @Override
    public void onSuccess(String tag, Object data) {
        // Ignores responses once the activity is finishing, so a late reply does not touch views
        // being torn down.
        if (isFinishing()) {
            return;
        }
        if (listPresenterTag.equals(tag)) {
            List<VipQuanYi> mList = (List<VipQuanYi>) data;
            // An empty list leaves both the default title text and the adapter contents unchanged.
            if (mList.size() > 0) {
                benefitTitleTv.setText("开通享"+mList.size()+"大担保权益");
                adapter.setData(mList);
            }
        }
    }

    @Override
    public void hideLoading(String tag) {

    }
    PayDialog payDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in initData, so the bus stops delivering paySuc to this
        // activity once it is destroyed.
        RxBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the status each time the screen returns to the foreground, picking up any change
        // to the cached UserInfo.
        refreshGuaranteeStatus();
    }

    /**
     * Runs on the main thread for bus code 152 and only redraws the status; the posted string is
     * ignored.
     */
    @RxSubscribe(code = 152, observeOnThread = EventThread.MAIN)
    public void paySuc(String code) {
        refreshGuaranteeStatus();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_support;
    }

    @Override
    protected int getTitleBarId() {
        return 0;
    }

    @Override
    public void initData() {
        // Must be read before guaranteePrice below. The views used in this method come from
        // initView, which must already have run.
        userInfo = AMTApplication.getUserInfo();
        RxBus.getDefault().register(this);

        listPresenter=new VipQuanYiListPresenter(listPresenterTag,this);
        listPresenter.getList();

        publicTitle.setTitleTv("担保金");
        publicTitle.setIcons(R.mipmap.back_white, 0);

        guaranteePrice=userInfo.getGuarantee_price();
        String string = ActivityJumper.getString(R.string.support_money2, guaranteePrice);
        Spannable span = new SpannableString(string);
        // Shrinks only the first character of the formatted price text to 11dp; the rest keeps the
        // size set in the layout.
        span.setSpan(new AbsoluteSizeSpan(11, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        priceTv.setText(span);

        adapter=new VipQuanYiAdapter(this,this);
        interestsRv.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off, so the list does not run its own nested scroll inside a
        // scrolling parent.
        interestsRv.setNestedScrollingEnabled(false);
        interestsRv.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(publicTitle.getLeftIv(),this);
        ClickUtils.setOnClick(openLayout,this);
        ClickUtils.setOnClick(openTv,this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        publicTitle = findViewById(R.id.activity_vip_title);
        headIv = findViewById(R.id.head_iv);
        nameTv = findViewById(R.id.name_tv);
        openLayout = findViewById(R.id.activity_vip_open_rl);
        openBgIv = findViewById(R.id.bottom_open_iv);
        statusTv = findViewById(R.id.time_tv);
        interestsRv = findViewById(R.id.activity_vip_interests_rv);
        benefitTitleTv = findViewById(R.id.title1);
        priceTv = findViewById(R.id.xianjia);
        openTv = findViewById(R.id.open_tv);

    }
}

/*
 * Runs the merchant's shop console screen. It fills the profile header from the cached user info
 * and asks three presenters for data: shop settings, listing counts and messages. Each presenter
 * reports back through onSuccess, and the key it was created with decides which views get updated.
 * RxBus events received on the main thread re-run single requests or reload header parts. Click
 * handling is split. onClick dispatches the fixed buttons by view id, while the hint bar gets a
 * new listener each time a message response arrives.
 */
package com.brarolia.ptx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.app.AMTApplication;
import com.brarolia.ptx.bean.MessageBean;
import com.brarolia.ptx.bean.ShopManagerBean;
import com.brarolia.ptx.bean.ShopSettingBean;
import com.brarolia.ptx.bean.UserInfo;
import com.brarolia.ptx.presenter.IndexImgPresenter;
import com.brarolia.ptx.presenter.MessagePresenter;
import com.brarolia.ptx.presenter.ShopManagementPresenter;
import com.brarolia.ptx.presenter.ShopSettingPresenter;
import com.brarolia.ptx.base.activity.BaseActivity2;
import com.brarolia.ptx.view.dialog.OpenVipDialog;
import com.brarolia.ptx.view.dialog.TipDialog;
import com.brarolia.ptx.utils.ActivityJumper;
import com.brarolia.ptx.utils.ClickUtils;
import com.brarolia.ptx.utils.ImageLoader;
import com.brarolia.ptx.utils.SpUtils;
import com.brarolia.ptx.utils.ToastUtils;
import com.brarolia.ptx.utils.ValidateUtils;
import com.brarolia.ptx.utils.ViewStyleUtils;
import com.brarolia.ptx.rxbus.EventThread;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.rxbus.RxSubscribe;

public class ShopManagerActivity extends BaseActivity2 {

    /**
     * Key given to ShopManagementPresenter and matched in onSuccess. The same field is used in
     * both places, so the request and its dispatch always agree.
     */
    String shopManagementTag = "ShopManagementShowPresenter";
    /**
     * Key given to ShopSettingPresenter and matched in onSuccess to pick the branch that updates
     * the equity badge.
     */
    String shopSettingTag = "ShopSetingShowPresenter";
    /**
     * Key for the lazily created IndexImgPresenter in noVip.
     */
    private String indexImgTag = "IndexImgPresenter";
    /**
     * Last content text from a shop-setting response. The after-sales hint listener reads it when
     * clicked, not when it is set up, so it passes whatever value is current at click time.
     */
    private String content;
    String userId;
    /**
     * 返回
     */
    ImageView backIcon;
    /**
     * 头像
     */
    ImageView headImage;
    /**
     * vip
     */
    ImageView vipIcon;
    /**
     * vip
     */
    RelativeLayout vipLayout;
    /**
     * Key for MessagePresenter. Its response drives the auth badge and the single hint bar.
     */
    String messageTag = "MessagePresenter";
    /**
     * 昵称
     */
    TextView nameText;
    /**
     * 账号
     */
    TextView accountText;
    /**
     * 复制
     */
    ImageView copyIcon;
    /**
     * Cached user info from AMTApplication. It is set in initData and replaced by the paySuc and
     * refresh events, and onClick reads it when copying the account.
     */
    UserInfo userInfo;
    /**
     * 切换账号
     */
    TextView changeAccountText;
    LinearLayout hintLayout;
    TextView hintText;
    /**
     * title
     */
    TextView titleText;
    /**
     * Replaced by a fresh instance, with a new request, in initData and on the refreshList and
     * save events.
     */
    ShopManagementPresenter shopManagementPresenter;
    /**
     * 到期时间
     */
    TextView timeText;
    /**
     * Created again on every onResume.
     */
    MessagePresenter messagePresenter;
    /**
     * 发布
     */
    TextView publishText;
    /**
     * 搬家
     */
    TextView moveText;
    LinearLayout bottomLayout;
    ShopSettingPresenter shopSettingPresenter;
    ImageView supportImage;
    ImageView equityImage;
    RelativeLayout equityLayout;
    /**
     * auth
     */
    ImageView authImage;
    RelativeLayout numOneLayout;
    RelativeLayout numTwoLayout;
    RelativeLayout numThreeLayout;
    TextView numOneText;
    TextView numTwoText;
    TextView numThreeText;
    /**
     * 发布数量
     */
    TextView publishNumText;
    /**
     * 刷新剩余次数
     */
    TextView refreshNumText;
    /**
     * 查看店铺
     */
    TextView seeShopText;
    /**
     * 店铺设置
     */
    TextView shopSettingText;
    /**
     * 分类管理
     */
    TextView classManagerText;
    /**
     * 图片管理
     */
    TextView pictureManagerText;
    /**
     * Created only on the first noVip event and reused after that.
     */
    private IndexImgPresenter indexImgPresenter;
    private String marketName;

    @Override
    public void onClick(View v, Object data) {
        // Dispatches the fixed buttons by view id. Several ids share one target, for example the
        // three count rows or head, name and account. Most branches first call isShopOpened and
        // stop with a TipDialog if it fails.
        int viewId = v.getId();
        if (viewId == R.id.move_tv) {
            //搬家
            if (!isShopOpened()) {
                // The dialog replaces navigation, and the return keeps the activity from opening.
                new TipDialog(this, "您还没有开通店铺", "您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。").show();
                return;
            }

            Intent intent2 = new Intent(this, WSXCCopyActivity2.class);
            // Marks the copy screen as started fresh from this console.
            intent2.putExtra("isNew", true);
            this.startActivity(intent2);
        } else if (viewId == R.id.back_iv) {
            finish();
        } else if (viewId == R.id.shop_setting_tv) {
            //店铺设置
            this.startActivity(new Intent(this, ShopSettingActivity.class));
        } else if (viewId == R.id.see_shop_tv || viewId == R.id.shop_rl) {
            //查看店铺
            if (!isShopOpened()) {
                new TipDialog(this, "您还没有开通店铺", "您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。").show();
                return;
            }
            Intent intent2 = new Intent(this, WebViewUserActivity.class);
            // The shop page URL is built from the user id in AMTApplication, not from the userInfo
            // field.
            intent2.putExtra("url", "http://h5.example/h5/ptx/#/pages/businessHomepage/index?user_id=" + AMTApplication.getUserInfo().getUserId());
            this.startActivity(intent2);
        } else if (viewId == R.id.publish_tv) {
            //发布
            if (!isShopOpened()) {
                new TipDialog(this, "您还没有开通店铺", "您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。").show();
                return;
            }
            this.startActivity(new Intent(this, ReleaseActivity.class));
        } else if (viewId == R.id.num1_rl || viewId == R.id.num2_rl || viewId == R.id.num3_rl) {
            //我的图片
            if (!isShopOpened()) {
                new TipDialog(this, "您还没有开通店铺", "您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。").show();
                return;
            }
            ActivityJumper.startActivity(this, MyPictureActivity.class, false);
        } else if (viewId == R.id.class_manager) {
            //分类管理
            if (!isShopOpened()) {
                new TipDialog(this, "您还没有开通店铺", "您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。").show();
                return;
            }
            ActivityJumper.startActivity(this, FenLeiManagerActivity.class, false);
        } else if (viewId == R.id.picture_manager) {
            //图片管理
            if (!isShopOpened()) {
                new TipDialog(this, "您还没有开通店铺", "您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。").show();
                return;
            }
            ActivityJumper.startActivity(this, PictureManagerActivity.class, false);
        } else if (viewId == R.id.change_account_tv) {
            //切换账号
            Intent intent = new Intent(this, ChangeAccountActivity2.class);
            // Tells the account switcher it was opened from the shop console.
            intent.putExtra("type", 1);
            this.startActivity(intent);
        } else if (viewId == R.id.head_iv || viewId == R.id.name_tv || viewId == R.id.account_tv) {
            //编辑
            if (!isShopOpened()) {
                new TipDialog(this, "您还没有开通店铺", "您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。").show();
                return;
            }
            this.startActivity(new Intent(this, ShopSettingActivity.class));
        } else if (viewId == R.id.publish_num) {
            //发布数量
            if (!isShopOpened()) {
                new TipDialog(this, "您还没有开通店铺", "您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。").show();
                return;
            }
            ActivityJumper.startActivity(this, PublishNumActivity.class, false);

        } else if (viewId == R.id.refresh_num) {
            if (!isShopOpened()) {
                new TipDialog(this, "您还没有开通店铺", "您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。").show();
                return;
            }
            //刷新次数
            ActivityJumper.startActivity(this, RefreshNumActivity.class, false);
        } else if (viewId == R.id.hint_rl) {
            if (!isShopOpened()) {
                new TipDialog(this, "您还没有开通店铺", "您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。").show();
                return;
            }

        } else if (viewId == R.id.copy_iv) {
            //复制账号
            ValidateUtils.copyText(this, userInfo.getUserId());
            // Confirms the copy of the id held in userInfo. That field is only set once initData
            // has run.
            ToastUtils.show("账号已复制");
        }
    }

    /**
     * Gate used by the guarded onClick branches. When it returns false, a branch shows the
     * not-opened TipDialog and returns without navigating.
     */
    private boolean isShopOpened() {
        //目前总是视为已开通店铺
        return true;
    }

    @Override
    public void showLoading(String key) {

    }

    @Override
    public void onFailure(String key, String code, String msg) {

    }

    @Override
    public void hideLoading(String key) {

    }

    @Override
    public void onSuccess(String key, Object data) {
        // Responses are told apart by the tag the presenter was built with, and each branch casts
        // data to the bean type that presenter produces.
        if (TextUtils.equals(key, shopSettingTag)) {
            ShopSettingBean bean = (ShopSettingBean) data;
            content = bean.getContent();
            marketName = bean.getMarket_name();
            // The equity badge is hidden when the text is empty. Any text containing the
            // no-reason-return phrase picks the first image, while the exchange options must match
            // exactly. Other non-empty text leaves the view visible and loads nothing new. Images
            // come from URLs stored in SpUtils, with an empty default.
            if (TextUtils.isEmpty(content)) {
                equityImage.setVisibility(View.GONE);
            } else {
                equityImage.setVisibility(View.VISIBLE);
                if (content.contains("天无理由")) {
                    ImageLoader.getInstance().loadImage(equityImage, SpUtils.get("KEY_SEVEN_IMG", ""), 0);
                } else if (TextUtils.equals("支持换码", content)) {
                    ImageLoader.getInstance().loadImage(equityImage, SpUtils.get("KEY_HUANMA_IMG", ""), 0);
                } else if (TextUtils.equals("支持换款", content)) {
                    ImageLoader.getInstance().loadImage(equityImage, SpUtils.get("KEY_HUANKUAN_IMG", ""), 0);
                }
            }
        } else if (TextUtils.equals(key, shopManagementTag)) {
            ShopManagerBean bean = (ShopManagerBean) data;
            // The counts are ints, and appending an empty string turns them into text for setText.
            numOneText.setText(bean.getToday_count() + "");
            numTwoText.setText(bean.getYesterday_count() + "");
            numThreeText.setText(bean.getTotal_count() + "");
        } else if (TextUtils.equals(key, messageTag)) {
            MessageBean messageBean = (MessageBean) data;
            // Only status 2 shows the auth badge. Statuses 0 and 1 are handled by the hint chain
            // below.
            if (messageBean.getSubject_auth() == 2) {
                ImageLoader.getInstance().loadImage(authImage, SpUtils.get("KEY_AUTH_IMG", ""), 0);
                authImage.setVisibility(View.VISIBLE);
            } else {
                authImage.setVisibility(View.GONE);
            }

            // Only one hint is shown, chosen by the first flag that matches in this order:
            // incomplete profile, guarantee service, after-sales service, auth reminder, auth
            // under review, auth rejected. For example, remind_data_edit 0, remind_guarantee 1 and
            // subject_auth 0 show the guarantee prompt, and the review status stays hidden until
            // that flag clears.
            if (messageBean.getRemind_data_edit() == 1) {//未设置
                hintLayout.setVisibility(View.VISIBLE);
                titleText.setText("店铺资料未填写完整，请尽快完善！");
                hintText.setText("去设置");
                // A new listener is set on every response, so a click always follows the branch
                // chosen last.
                hintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //店铺设置
                        Intent intent2 = new Intent(ShopManagerActivity.this, ShopSettingActivity.class);
                        ShopManagerActivity.this.startActivity(intent2);
                    }
                });
            } else if (messageBean.getRemind_guarantee() == 1) {//担保服务开通
                hintLayout.setVisibility(View.VISIBLE);
                titleText.setText("您还未开通担保服务，点击此处去开通~");
                hintText.setText("去开通");
                hintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //担保服务
                        ActivityJumper.startActivity(ShopManagerActivity.this, OpenSupportActivity.class, false);
                    }
                });
            } else if (messageBean.getRemind_service() == 1) {//售后服务设置
                hintLayout.setVisibility(View.VISIBLE);
                titleText.setText("售后服务未设置，请尽快完善！");
                hintText.setText("去设置");
                hintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //服务设置
                        Intent intent = new Intent(ShopManagerActivity.this, ChoiceShopSettingActivity.class);
                        intent.putExtra("type", 0);
                        // Passes the shop-setting content read at click time. It is null if no
                        // shop-setting response has arrived.
                        intent.putExtra("sellName", content);
                        ShopManagerActivity.this.startActivity(intent);
                    }
                });
            } else if (messageBean.getRemind_subject_auth() == 1) {//主体认证
                hintLayout.setVisibility(View.VISIBLE);
                titleText.setText("店铺未实名认证，请尽快认证！");
                hintText.setText("去认证");
                hintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //去认证
                        Intent intent = new Intent(ShopManagerActivity.this, ChooseZhuTiActivity.class);
                        ShopManagerActivity.this.startActivity(intent);
                    }
                });
            } else if (messageBean.getSubject_auth() == 0) {//主体认证
                hintLayout.setVisibility(View.VISIBLE);
                titleText.setText("实名认证审核中");
                hintText.setText("去查看");
                hintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured response decides the form: type 1 opens the personal auth
                        // screen, any other type opens the company one, both in submitted mode.
                        if (messageBean.getType() == 1) {
                            Intent intent = new Intent(ShopManagerActivity.this, PersonalAuthActivity.class);
                            intent.putExtra("isSubmit", true);
                            ShopManagerActivity.this.startActivity(intent);
                        } else {
                            Intent intent = new Intent(ShopManagerActivity.this, CompanyAuthActivity.class);
                            intent.putExtra("isSubmit", true);
                            ShopManagerActivity.this.startActivity(intent);
                        }
                    }
                });
            } else if (messageBean.getSubject_auth() == 1) {//主体认证
                hintLayout.setVisibility(View.VISIBLE);
                titleText.setText("实名认证审核未通过，请重新提交！");
                hintText.setText("去认证");
                hintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageBean.getType() == 1) {
                            Intent intent = new Intent(ShopManagerActivity.this, PersonalAuthActivity.class);
                            intent.putExtra("isSubmit", true);
                            ShopManagerActivity.this.startActivity(intent);
                        } else {
                            Intent intent = new Intent(ShopManagerActivity.this, CompanyAuthActivity.class);
                            intent.putExtra("isSubmit", true);
                            ShopManagerActivity.this.startActivity(intent);
                        }
                    }
                });
            } else {
                // The hint bar is hidden when no flag matches, for example subject_auth 2 with
                // every reminder 0.
                hintLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bus code 144, delivered on the main thread. It requests index images, then shows the
     * open-VIP dialog with mode 0.
     */
    @RxSubscribe(code = 144, observeOnThread = EventThread.MAIN)
    public void noVip(String event) {
        if (indexImgPresenter == null) {
            indexImgPresenter = new IndexImgPresenter(indexImgTag, this);
        }
        indexImgPresenter.request();
        new OpenVipDialog(ShopManagerActivity.this, 0).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_manager;
    }


    @Override
    protected int getTitleBarId() {
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the bus registered in initData, so that events stop reaching this
        // instance once it is destroyed.
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asked for again on each resume, so the hint bar and auth badge are rebuilt after
        // returning from any screen opened here.
        messagePresenter = new MessagePresenter(messageTag, this);
        messagePresenter.request();
    }

    /**
     * Bus code 152. It reloads the cached user info and shows the guarantee badge only when its
     * status is the string "1".
     */
    @RxSubscribe(code = 152, observeOnThread = EventThread.MAIN)
    public void paySuc(String event) {
        userInfo = AMTApplication.getUserInfo();
        if (TextUtils.equals(userInfo.getGuarantee_status(), "1")) {
            ImageLoader.getInstance().loadImage(supportImage, SpUtils.get("KEY_DANBAO_IMG", ""), 0);
            supportImage.setVisibility(View.VISIBLE);
        } else {
            supportImage.setVisibility(View.GONE);
        }
    }

    /**
     * Bus code 160. It refreshes only the nickname and avatar. The account and expiry text keep
     * their values from initData.
     */
    @RxSubscribe(code = 160, observeOnThread = EventThread.MAIN)
    public void refresh(String event) {
        //头像和昵称的获取
        userInfo = AMTApplication.getUserInfo();
        nameText.setText(userInfo.getMerchant_nickname());
        ImageLoader.getInstance().loadCircleImage(headImage, userInfo.getMerchant_head_img(), 0);
    }

    /**
     * Bus code 109. It runs a new shop-setting request, and its response updates the equity badge
     * and content.
     */
    @RxSubscribe(code = 109, observeOnThread = EventThread.MAIN)
    public void refreshData(String event) {
        shopSettingPresenter = new ShopSettingPresenter(shopSettingTag, this);
        shopSettingPresenter.request();
    }

    /**
     * Bus code 30. It reloads the three listing counts.
     */
    @RxSubscribe(code = 30, observeOnThread = EventThread.MAIN)
    public void refreshList(String event) {
        shopManagementPresenter = new ShopManagementPresenter(shopManagementTag, this);
        shopManagementPresenter.request();
    }

    @Override
    public void initData() {
        RxBus.getDefault().register(this);
        // Read from the launching intent.
        userId = this.getIntent().getStringExtra("userId");
        shopSettingPresenter = new ShopSettingPresenter(shopSettingTag, this);
        shopSettingPresenter.request();
        shopManagementPresenter = new ShopManagementPresenter(shopManagementTag, this);
        shopManagementPresenter.request();
        //头像和昵称的获取
        userInfo = AMTApplication.getUserInfo();
        nameText.setText(userInfo.getMerchant_nickname());
        accountText.setText("账号: " + userInfo.getUserId());
        timeText.setText("店铺有效期\n" + userInfo.getEnd_time());
        ImageLoader.getInstance().loadCircleImage(headImage, userInfo.getMerchant_head_img(), 0);

        // The VIP icon is loaded from a URL held in the user info.
        ImageLoader.getInstance().loadImage(vipIcon, userInfo.getImg_url(), 0);
        // Follows the same badge rule as the shop-setting branch of onSuccess, but uses the cached
        // user info. A later shop-setting response overwrites the result.
        if (TextUtils.isEmpty(userInfo.getContent())) {
            equityImage.setVisibility(View.GONE);
        } else {
            equityImage.setVisibility(View.VISIBLE);
            if (userInfo.getContent().contains("天无理由")) {
                ImageLoader.getInstance().loadImage(equityImage, SpUtils.get("KEY_SEVEN_IMG", ""), 0);
            } else if (TextUtils.equals("支持换码", userInfo.getContent())) {
                ImageLoader.getInstance().loadImage(equityImage, SpUtils.get("KEY_HUANMA_IMG", ""), 0);
            } else if (TextUtils.equals("支持换款", userInfo.getContent())) {
                ImageLoader.getInstance().loadImage(equityImage, SpUtils.get("KEY_HUANKUAN_IMG", ""), 0);
            }
        }

        // Matches paySuc, so the badge looks the same at start and after a payment event.
        if (TextUtils.equals(userInfo.getGuarantee_status(), "1")) {
            ImageLoader.getInstance().loadImage(supportImage, SpUtils.get("KEY_DANBAO_IMG", ""), 0);
            supportImage.setVisibility(View.VISIBLE);
        } else {
            supportImage.setVisibility(View.GONE);
        }
    }

    /**
     * Bus code 133. Like refreshList, it only reloads the listing counts.
     */
    @RxSubscribe(code = 133, observeOnThread = EventThread.MAIN)
    public void save(String event) {
        shopManagementPresenter = new ShopManagementPresenter(shopManagementTag, this);
        shopManagementPresenter.request();
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(backIcon, this);
        ClickUtils.setOnClick(seeShopText, this);
        ClickUtils.setOnClick(classManagerText, this);
        ClickUtils.setOnClick(pictureManagerText, this);
        ClickUtils.setOnClick(shopSettingText, this);
        ClickUtils.setOnClick(moveText, this);
        ClickUtils.setOnClick(publishText, this);
        ClickUtils.setOnClick(changeAccountText, this);
        ClickUtils.setOnClick(publishNumText, this);
        ClickUtils.setOnClick(refreshNumText, this);
        ClickUtils.setOnClick(numOneLayout, this);
        ClickUtils.setOnClick(numTwoLayout, this);
        ClickUtils.setOnClick(numThreeLayout, this);
        ClickUtils.setOnClick(headImage, this);
        ClickUtils.setOnClick(nameText, this);
        ClickUtils.setOnClick(accountText, this);
        ClickUtils.setOnClick(hintLayout, this);
        ClickUtils.setOnClick(copyIcon, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Status bar setup uses the placeholder view in the layout.
        setStatusBar(true, true, findViewById(R.id.vStatusBar));
        backIcon = findViewById(R.id.back_iv);
        headImage = findViewById(R.id.head_iv);
        vipIcon = findViewById(R.id.vip_icon);
        vipLayout = findViewById(R.id.vip_rl);
        nameText = findViewById(R.id.name_tv);
        accountText = findViewById(R.id.account_tv);
        changeAccountText = findViewById(R.id.change_account_tv);
        copyIcon = findViewById(R.id.copy_iv);
        timeText = findViewById(R.id.time_tv);
        publishText = findViewById(R.id.publish_tv);
        moveText = findViewById(R.id.move_tv);
        bottomLayout = findViewById(R.id.bottom_ll);
        numOneLayout = findViewById(R.id.num1_rl);
        numTwoLayout = findViewById(R.id.num2_rl);
        numThreeLayout = findViewById(R.id.num3_rl);
        numOneText = findViewById(R.id.num1_tv);
        numTwoText = findViewById(R.id.num2_tv);
        numThreeText = findViewById(R.id.num3_tv);
        publishNumText = findViewById(R.id.publish_num);
        refreshNumText = findViewById(R.id.refresh_num);
        seeShopText = findViewById(R.id.see_shop_tv);
        shopSettingText = findViewById(R.id.shop_setting_tv);
        classManagerText = findViewById(R.id.class_manager);
        pictureManagerText = findViewById(R.id.picture_manager);
        equityLayout = findViewById(R.id.quanyi_ll);
        authImage = findViewById(R.id.auth_tv);
        supportImage = findViewById(R.id.surpport_tv);
        equityImage = findViewById(R.id.quanyi_2_tv);
        hintLayout = findViewById(R.id.hint_rl);
        hintText = findViewById(R.id.hint_tv);
        titleText = findViewById(R.id.title_tv);
        // Applies a shape background to the move button using a 1f stroke and the 333333 color
        // resource.
        ViewStyleUtils.setShapeBackground(moveText, 1f, R.color.color_333333, 0, 0);
    }
}

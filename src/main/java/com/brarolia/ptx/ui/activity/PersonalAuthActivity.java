/*
 * Drives the identity-verification form for a personal shop: the user enters a real name and ID
 * number, picks front and back ID photos, and submits them through a presenter. Photo selection
 * runs as a chain of event-bus messages. A tap on either image records which side is wanted and
 * requests permissions, and a granted result opens a source dialog. The chosen source launches the
 * picker, and the picked file lands back in the matching image view. When opened with the isSubmit
 * extra, the screen first loads the earlier submission and its review status, which locks or
 * unlocks the inputs. Presenter results return through onSuccess and onFailure, told apart by tag
 * strings.
 */
package com.brarolia.ptx.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.ptx.R;
import com.brarolia.ptx.bean.AuthDetailBean;
import com.brarolia.ptx.base.activity.BaseActivity2;
import com.brarolia.ptx.common.dialog.MoreMenuDialog;
import com.brarolia.ptx.common.dialog.PhotoSourceDialog;
import com.brarolia.ptx.photo.PhotoPicker;
import com.brarolia.ptx.presenter.AuthDetailPresenter;
import com.brarolia.ptx.presenter.PersonalAuthPresenter;
import com.brarolia.ptx.utils.AppActivityManager;
import com.brarolia.ptx.utils.ActivityJumper;
import com.brarolia.ptx.utils.DeviceUtils;
import com.brarolia.ptx.utils.PermissionUtils;
import com.brarolia.ptx.utils.ToastUtils;
import com.brarolia.ptx.utils.ClickUtils;
import com.brarolia.ptx.utils.ViewStyleUtils;
import com.brarolia.ptx.utils.EditTextUtils;
import com.brarolia.ptx.utils.ImageLoader;
import com.brarolia.ptx.rxbus.EventThread;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.rxbus.RxSubscribe;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.devio.takephoto.model.TResult;

//个人店铺身份认证界面
public class PersonalAuthActivity extends BaseActivity2 {

    ImageView backIv;
    ImageView closeIv;
    ImageView titleMoreIv;
    TextView titleTv;
    LinearLayout titleRightLayout;
    TextView hintTv;
    EditText nameEt;
    EditText idEt;
    ImageView leftIv;
    ImageView rightIv;
    TextView submitBtn;

    /**
     * Picker that needs this activity's create, result, permission and save-state callbacks, which
     * are forwarded to it further down.
     */
    PhotoPicker photoHelper;

    /**
     * Locally picked photos. Each stays null until the user picks that side, in which case the
     * image already on record is reused at submit.
     */
    File frontFile;
    File backFile;

    PersonalAuthPresenter submitPresenter;//提交认证数据
    AuthDetailPresenter detailPresenter;//详情

    /**
     * Set just before a picker run so the returned file goes to the front (1) or back (2) slot.
     */
    int photoSide = 1;//上传的图片是正面还是反面，默认是正面
    /**
     * Tags handed to each presenter and compared in onSuccess and onFailure to tell which request
     * answered.
     */
    String submitPresenterTag= "PersonalAuthPresenter";
    String detailPresenterTag= "AuthDetailPresenter";
    /**
     * Read from the launching intent; true means a submission exists and its detail is fetched.
     */
    boolean isSubmit = false;

    /**
     * Insertion order is front then back. A value is empty for a newly picked photo or the stored
     * URL for a reused one, and the map's size is the number of files needed before submitting.
     */
    LinkedHashMap<String, String> identityImages = new LinkedHashMap<>();
    /**
     * Null until the detail request succeeds; a non-null value lets submit proceed without newly
     * picked photos.
     */
    private AuthDetailBean authDetail;
    private PhotoSourceDialog cameraDialog;

    /**
     * 校验身份证号码（15 位或 18 位）
     */
    private boolean isValidIdCard(String idCard) {
        // The first alternative matches 18-character IDs: a six-digit area code not starting with
        // 0, a year from 1800 to 2099, month 01–12, a day, three digits, then a digit or X check
        // character. The second matches the 15-digit form with a two-digit year.
        String regex = "(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|" +
                "(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)";
        boolean matched = idCard.matches(regex);
        if (matched) {
            // Only the 18-character form carries a check character; a 15-digit match is returned
            // as is.
            if (idCard.length() == 18) {
                try {
                    char[] charArray = idCard.toCharArray();
                    //前十七位加权因子
                    int[] idCardWi = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
                    //这是除以 11 后，可能产生的 11 位余数对应的验证码
                    String[] idCardY = new String[]{"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};
                    int sum = 0;
                    // Weighted sum of the first 17 digits, reduced mod 11 to index the check
                    // table; for example a remainder of 2 expects X, and a remainder of 0 expects
                    // 1.
                    for (int i = 0; i < idCardWi.length; i++) {
                        int current = Integer.parseInt(String.valueOf(charArray[i]));
                        sum += current * idCardWi[i];
                    }
                    int modulo = sum % 11;
                    char lastCh = charArray[17];
                    String lastStr = String.valueOf(lastCh);
                    String trueCode = idCardY[modulo];
                    // Compared in upper case so a lowercase x passes.
                    return trueCode.toUpperCase().equals(lastStr.toUpperCase());
                } catch (Exception e) {
                    // Any parse failure counts as an invalid ID.
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return matched;
    }
    /**
     * Locks or unlocks both text fields and both photo views together, so a submission under
     * review or already approved can't be edited.
     */
    private void setInputsEnabled(boolean enabled) {
        nameEt.setEnabled(enabled);
        idEt.setEnabled(enabled);
        leftIv.setEnabled(enabled);
        rightIv.setEnabled(enabled);
    }

    /**
     * Below Android 10, asks for storage-write and camera permissions; otherwise for image-read
     * and camera. On Android 11+ with one device brand, all-files access must be held first, or a
     * settings prompt with dialog code 302 appears instead. Each permission request uses code 300,
     * whose result arrives in camera_permission.
     */
    private void requestPhotoPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            PermissionUtils.requestPermissions(this, 300, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && TextUtils.equals(DeviceUtils.getDeviceBrand(), "huawei")) {
            if (Environment.isExternalStorageManager()) {
                PermissionUtils.requestPermissions(this, 300, PermissionUtils.READ_IMAGES,
                        Manifest.permission.CAMERA);
            } else {
                showConfirmDialog(302, "本应用需要获取访问所有文件权限，请给予此权限，否则无法使用本应用",
                        getString(R.string.dialog_cancel),
                        getString(R.string.admin_setting), "2", true, View.GONE);
            }
            return;
        }
        PermissionUtils.requestPermissions(this, 300, PermissionUtils.READ_IMAGES,
                Manifest.permission.CAMERA);
    }

    /**
     * Left empty; the submit path drives its own loading dialog.
     */
    @Override
    public void showLoading(String tag) {

    }

    @Override
    public void hideLoading(String tag) {

    }


    @Override
    public void onFailure(String tag, String code, String msg) {
        // Only a failed submit must close the loading dialog and re-enable the button disabled in
        // onClick; every failure shows its message.
        if (TextUtils.equals(submitPresenterTag, tag)) {
            dismissLoadingDialog();
            submitBtn.setEnabled(true);
        }
        ToastUtils.show(msg);
    }

    @Override
    public void onSuccess(String tag, Object data) {
        if (TextUtils.equals(submitPresenterTag, tag)) {
            // Posts event 224 with an empty payload before moving on to the success screen.
            RxBus.getDefault().post(224, "");
            ActivityJumper.startActivity(this, AuthSucActivity.class, true);

        }else if (TextUtils.equals(detailPresenterTag, tag)) {
            // Pass status picks the banner. 0 (under review) and 2 (approved) hide the submit
            // button and lock the inputs; 1 (rejected) shows the button and unlocks them for
            // resubmission. Other values leave the banner as laid out.
            authDetail = (AuthDetailBean) data;
            if (authDetail.getPass_status() == 0) {
                hintTv.setText("审核中");
                hintTv.setTextColor(ActivityJumper.getColor(R.color.color_10aeff));
                hintTv.setBackgroundColor(ActivityJumper.getColor(R.color.color_1010aeff));
                hintTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.auth_wait, 0, 0, 0);
                submitBtn.setVisibility(View.GONE);
                setInputsEnabled(false);
            } else if (authDetail.getPass_status() == 1) {
                hintTv.setText("审核不通过，请重新提交");
                hintTv.setTextColor(ActivityJumper.getColor(R.color.color_fa5151));
                hintTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.auth_no, 0, 0, 0);
                hintTv.setBackgroundColor(ActivityJumper.getColor(R.color.color_10fa5151));
                submitBtn.setVisibility(View.VISIBLE);
                setInputsEnabled(true);
            } else if (authDetail.getPass_status() == 2) {
                hintTv.setText("审核通过");
                hintTv.setTextColor(ActivityJumper.getColor(R.color.color_07c160));
                hintTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.auth_suc, 0, 0, 0);
                hintTv.setBackgroundColor(ActivityJumper.getColor(R.color.color_1007c160));
                submitBtn.setVisibility(View.GONE);
                setInputsEnabled(false);
            }

            // Fields and images are filled for every status, with the ID-card placeholders shown
            // until the stored images load.
            nameEt.setText(authDetail.getReal_name());
            idEt.setText(authDetail.getIdentity_id());
            ImageLoader.getInstance().loadImage(leftIv, authDetail.getIdentity_img_front(), R.mipmap.sfz_pic01);
            ImageLoader.getInstance().loadImage(rightIv, authDetail.getIdentity_img_contrary(), R.mipmap.sfz_pic02);

        }
    }

    @Override
    public void onClick(View v, Object o) {
        int id = v.getId();
        // Checks name, ID number and photo presence in order, stopping with a toast at the first
        // problem.
        if (id == R.id.btn) {
            String name = nameEt.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show("请填写真实姓名");
                return;
            }
            String idNum = idEt.getText().toString();
            if (TextUtils.isEmpty(idNum)) {
                ToastUtils.show("请填写身份证号");
                return;
            }
            if (!isValidIdCard(idNum)) {
                ToastUtils.show("身份证号格式不正确");
                return;
            }
            // With a loaded detail, a missing new photo is allowed, since the stored image is
            // reused.
            if (frontFile == null && authDetail == null) {
                ToastUtils.show("请上传身份证正面照片");
                return;
            }
            if (backFile == null && authDetail == null) {
                ToastUtils.show("请上传身份证反面照片");
                return;
            }
            // 每次提交按当前照片重新决定：新选的照片为空串，沿用已上传的为地址
            identityImages.put("identity_img_front", "");
            identityImages.put("identity_img_contrary", "");
            // Example: reselecting only the back on a rejected submission leaves front mapped to
            // its stored URL and back empty, so front is downloaded and back uses backFile.
            if (frontFile == null && authDetail != null && !TextUtils.isEmpty(authDetail.getIdentity_img_front())) {
                identityImages.put("identity_img_front", authDetail.getIdentity_img_front());
            }
            if (backFile == null && authDetail != null && !TextUtils.isEmpty(authDetail.getIdentity_img_contrary())) {
                identityImages.put("identity_img_contrary", authDetail.getIdentity_img_contrary());
            }
            // The button stays disabled until a failure path re-enables it, blocking duplicate
            // submits.
            showLoadingDialog(R.string.loading_hint, false);
            submitBtn.setEnabled(false);
            Map<String, String> map = new HashMap<>();
            // Form fields sent alongside the files; type is fixed at 1.
            map.put("type", "1");
            map.put("real_name", name);
            map.put("identity_id", idNum);

            // Collects one file per identityImages key. Submit fires only once it holds as many
            // entries as identityImages, whichever of the synchronous or downloaded paths adds the
            // last one.
            final LinkedHashMap<String, File> files = new LinkedHashMap<>();

            for (Map.Entry<String, String> entry : identityImages.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                if (!TextUtils.isEmpty(val)) {
                    if (val.startsWith("http")) {
                        // 已上传过的图片先下载到本地，再随表单一起提交
                        Observable.just(val).map(new Function<String, File>() {
                            @Override
                            public File apply(String url) {
                                // The download runs on a new thread and the result is handled on
                                // the main thread; the binding drops it if the activity is
                                // destroyed first.
                                File file = ImageLoader.getInstance().downloadFile(url);
                                if (file == null) {
                                    // A failed download becomes a file that does not exist, which
                                    // the consumer reports as an image error.
                                    file = new File("");
                                }
                                return file;
                            }
                        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                .subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File file) {
                                        if (null != file && file.exists()) {
                                            // Each completed download re-checks the count, so with
                                            // two URLs only the later completion submits.
                                            files.put(key, file);
                                            if (files.size() == identityImages.size()) {
                                                submitPresenter.submit(files, map);
                                            }
                                        } else {
                                            submitBtn.setEnabled(true);
                                            dismissLoadingDialog();
                                            showToast(R.string.base_info_error_img_hint2);
                                        }
                                    }
                                });
                        // Skips the synchronous size check below; this entry is counted when its
                        // download completes.
                        continue;
                    } else {
                        // A stored value that is not an http URL is reported as an image error.
                        // The entry is never added, so the size check never reaches the full count
                        // and nothing is submitted.
                        submitBtn.setEnabled(true);
                        dismissLoadingDialog();
                        showToast(R.string.base_info_error_img_hint2);
                        continue;
                    }
                } else {
                    // An empty value means a newly picked photo, taken from frontFile or backFile.
                    if (TextUtils.equals(key, "identity_img_front")) {
                        files.put(key, frontFile);
                    }
                    if (TextUtils.equals(key, "identity_img_contrary")) {
                        files.put(key, backFile);
                    }
                }
                if (files.size() == identityImages.size()) {
                    submitPresenter.submit(files, map);
                }
            }
        } else if (id == R.id.left_iv) {
            // Records the side before permissions so the picked file lands in the front slot;
            // output is sized to the view's current dimensions, with cropping.
            photoSide = 1;
            photoHelper.setMaxSize(leftIv.getWidth(), leftIv.getHeight());
            photoHelper.setCropEnabled(true);
            requestPhotoPermission();
        } else if (id == R.id.right_iv) {
            // Same as the front, but targets the back slot and the right view's size.
            photoSide = 2;
            photoHelper.setMaxSize(rightIv.getWidth(), rightIv.getHeight());
            photoHelper.setCropEnabled(true);
            requestPhotoPermission();
        } else if (id == R.id.close_iv) {
            AppActivityManager.getInstance().finishActivity(WebViewActivity.class);
        } else if (id == R.id.back_iv) {
            finish();
        } else if (id == R.id.title_more_iv) {
            MoreMenuDialog moreDialog = new MoreMenuDialog(this);
            moreDialog.show();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_auth;
    }

    @Override
    public void initData() {
        // isSubmit decides between loading the prior submission and showing the default reminder
        // banner with the submit button visible.
        isSubmit = getIntent().getBooleanExtra("isSubmit", false);
        submitPresenter = new PersonalAuthPresenter(submitPresenterTag, this);
        if (isSubmit) {
            detailPresenter = new AuthDetailPresenter(detailPresenterTag, this);
            detailPresenter.getAuthDetail();
        } else {
            hintTv.setText("提示：店铺营业前，请务必完成主体认证");
            hintTv.setTextColor(ActivityJumper.getColor(R.color.color_ff6619));
            hintTv.setBackgroundColor(ActivityJumper.getColor(R.color.color_ffeee6));
            hintTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            submitBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getTitleBarId() {
        return 0;
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(backIv, this);
        ClickUtils.setOnClick(closeIv, this);
        ClickUtils.setOnClick(titleMoreIv, this);
        ClickUtils.setOnClick(submitBtn, this);
        ClickUtils.setOnClick(leftIv, this);
        ClickUtils.setOnClick(rightIv, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusBar(true, true, findViewById(R.id.vStatusBar));
        // Seeds both keys in front-then-back order; onClick resets their values on each submit.
        identityImages = new LinkedHashMap<>();
        identityImages.put("identity_img_front", "");
        identityImages.put("identity_img_contrary", "");

        photoHelper = new PhotoPicker(this);
        // Restores picker state when the activity is recreated; request code 219 matches the
        // subscribers that receive picker results.
        photoHelper.onCreate(savedInstanceState);
        photoHelper.setRequestCode(219);
        // Registration is undone in onDestroy.
        RxBus.getDefault().register(this);

        backIv = findViewById(R.id.back_iv);
        closeIv = findViewById(R.id.close_iv);
        titleMoreIv = findViewById(R.id.title_more_iv);
        titleTv = findViewById(R.id.title_tv);
        titleRightLayout = findViewById(R.id.title_right_ll);
        hintTv = findViewById(R.id.hint_tv);
        nameEt = findViewById(R.id.name_et);
        idEt = findViewById(R.id.id_et);
        leftIv = findViewById(R.id.left_iv);
        rightIv = findViewById(R.id.right_iv);

        submitBtn = findViewById(R.id.btn);
        titleTv.setText("个人店铺主体认证");

        ViewStyleUtils.setShapeBackground(titleRightLayout, 1f, R.color.color_20969696, 25, R.color.color_ffffff);
        ViewStyleUtils.setShapeBackground(submitBtn, 0f, 0, 6, R.color.color_00c785);
        // Limits the ID field to characters from the id_limit resource, with 18 matching the
        // longest ID the validator accepts.
        char[] digits = getString(R.string.id_limit).toCharArray();
        EditTextUtils.limitInput(idEt, 18, digits, 1, false);

    }

    @RxSubscribe(code = 300, observeOnThread = EventThread.MAIN)
    public void camera_permission(String status) {
        // Status 1 means granted. The first grant only constructs the source dialog with result
        // code 218; later grants reshow it if hidden. Any other status offers the settings prompt
        // with dialog code 301.
        if ("1".equals(status)) {
            if (cameraDialog == null) {
                cameraDialog = new PhotoSourceDialog(this, 218);
            } else {
                if (!cameraDialog.isShowing()) {
                    cameraDialog.show();
                }
            }
        } else {
            showConfirmDialog(301, "相册跟相机权限被拒绝,是否去设置", getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2", true, View.GONE);
        }
    }

    @RxSubscribe(code = 219, observeOnThread = EventThread.MAIN)
    public void getPhotoSuc(TResult result) {
        // Turns the picker result into its compressed file and re-posts it as event 220, so
        // getPhotoSuc(File) does the display.
        RxBus.getDefault().post(220, new File(result.getImage().getCompressPath()));
    }

    @RxSubscribe(code = 219, observeOnThread = EventThread.MAIN)
    public void getPhotoFail(String msg) {
        // Shares code 219 with the success handler, differing only in taking a message string.
        ToastUtils.show(msg);
    }

    @RxSubscribe(code = 220, observeOnThread = EventThread.MAIN)
    public void getPhotoSuc(File file) {
        // The decoded bitmap shows at once, then the image loader reloads the same file with that
        // side's placeholder. photoSide, set at tap time, picks the slot, and any exception shows
        // a toast asking to reselect.
        try {
            FileInputStream fis = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            if (photoSide == 1) {
                frontFile = file;
                leftIv.setImageBitmap(bitmap);
                ImageLoader.getInstance().loadImage(leftIv, file, R.mipmap.sfz_pic01);
            } else if (photoSide == 2) {
                backFile = file;
                rightIv.setImageBitmap(bitmap);
                ImageLoader.getInstance().loadImage(rightIv, file, R.mipmap.sfz_pic02);
            }
            fis.close();
        } catch (Exception e) {
            ToastUtils.show("图片有误，请重新选择");
        }
    }


    @RxSubscribe(code = 218, observeOnThread = EventThread.MAIN)
    public void takeResult(int type) {
        // The capture target is a timestamped PNG under a temp folder on external storage, with
        // the folder created if missing.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".png");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri fileUri = Uri.fromFile(file);
        // Compression and capture settings are applied before each launch.
        photoHelper.compressImage(200);
        photoHelper.configTakePhoto();
        // Type 0 from the source dialog captures with the camera and crops; type 1 picks a single
        // image and crops.
        if (type == 0) {
            photoHelper.pickFromCaptureWithCrop(fileUri);
        } else if (type == 1) {
            photoHelper.pickMultipleWithCrop(1);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the picker before super, as its capture and pick flows finish here.
        photoHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stops event delivery so bus handlers no longer reach this destroyed activity.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The picker receives permission results before super so its own requests can complete.
        photoHelper.handlePermissions(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the picker's state alongside the activity's, matching the restore in initView.
        photoHelper.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

}

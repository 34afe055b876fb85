/*
 * Base for fragments: inflates getLayoutId without attaching it, then runs initView, initData and
 * initListener once the view exists. onResume calls onFirstUserVisible on this instance's first
 * resume and onUserVisible on later ones, while onPause calls onUserInvisible every time. It also
 * offers toasts and a confirm dialog that reports through RxBus.
 */
package com.brarolia.ptx.module.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brarolia.ptx.core.base.BaseView;
import com.brarolia.ptx.core.dialog.ConfirmDialog;
import com.brarolia.ptx.listener.OnDialogClickListener;
import com.brarolia.ptx.utils.ToastUtils;

/**
 * Fragment 基类：创建视图后依次调用 initView、initData、initListener；
 * 对用户可见（页面恢复）时回调 onFirstUserVisible / onUserVisible，离开时 onUserInvisible
 */
public abstract class BaseFragment extends Fragment implements BaseView, OnDialogClickListener {
    protected boolean visibleToUser;
    protected boolean needReload;
    /**
     * Per-instance flag, so a newly created fragment instance starts true again and gets
     * onFirstUserVisible.
     */
    private boolean firstVisible = true;

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initListener();

    protected void onFirstUserVisible() {
    }

    protected void onUserVisible() {
    }

    protected void onUserInvisible() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs first so the views it looks up exist before initData and initListener run.
        initView(view, savedInstanceState);
        initData();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstVisible) {
            firstVisible = false;
            onFirstUserVisible();
        } else {
            onUserVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onUserInvisible();
    }

    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * 确认框：确定按钮通过总线发出 (code, data)
     */
    public void showConfirmDialog(int code, String msg, String cancel, String ok, Object data, boolean showCancel, int titleVisibility) {
        // requireActivity throws if the fragment is not attached, so this must be called while it
        // is attached.
        ConfirmDialog dialog = new ConfirmDialog(requireActivity(), code, msg, cancel, ok, showCancel);
        dialog.setData(data);
        dialog.setTitleVisibility(titleVisibility);
        dialog.show();
    }
}

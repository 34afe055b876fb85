/*
 * Four request callbacks: show and hide loading, failure with a code and message, and success with
 * untyped data.
 */
package com.brarolia.ptx.core.base;

/**
 * 请求的视图回调，tag 区分是哪个请求
 */
public interface BaseView {
    void showLoading(String tag);

    void hideLoading(String tag);

    void onFailure(String tag, String code, String msg);

    void onSuccess(String tag, Object data);
}

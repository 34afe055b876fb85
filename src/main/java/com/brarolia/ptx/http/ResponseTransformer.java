/*
 * Applied with compose, it moves only downstream delivery to the main thread and leaves upstream
 * subscription and work where they were.
 */
package com.brarolia.ptx.http;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 结果切回主线程交给界面
 */
public class ResponseTransformer<T> implements ObservableTransformer<T, T> {
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.observeOn(AndroidSchedulers.mainThread());
    }
}

/*
 * Static thread settings for the bus. config replaces both settings at once, and mainScheduler()
 * falls back to the Android main thread whenever no scheduler is set, including after config(null,
 * ...).
 */
package com.brarolia.ptx.rxbus;

import java.util.concurrent.Executor;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 总线的线程配置
 */
public class BaseBus {
    static Scheduler mainScheduler;
    static Executor scanExecutor;

    /**
     * @param main    主线程调度器
     * @param scanner 扫描注解的线程，null 表示在调用线程扫描
     */
    public static void config(Scheduler main, Executor scanner) {
        mainScheduler = main;
        scanExecutor = scanner;
    }

    static Scheduler mainScheduler() {
        return mainScheduler != null ? mainScheduler : AndroidSchedulers.mainThread();
    }
}

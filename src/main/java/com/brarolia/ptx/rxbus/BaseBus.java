package com.brarolia.ptx.rxbus;

import java.util.concurrent.Executor;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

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

    static Scheduler scheduler(EventThread thread) {
        switch (thread) {
            case IO:
                return Schedulers.io();
            case NEW_THREAD:
                return Schedulers.newThread();
            case CURRENT:
                return null;
            default:
                return mainScheduler != null ? mainScheduler : AndroidSchedulers.mainThread();
        }
    }
}

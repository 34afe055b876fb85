/*
 * Runtime retention keeps the annotation readable through reflection when methods are scanned, and
 * the target limits it to methods.
 */
package com.brarolia.ptx.rxbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记订阅方法：code为事件码，observeOnThread为回调线程
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RxSubscribe {
    int code();

    EventThread observeOnThread() default EventThread.MAIN;
}

/*
 * Only one constant exists, so MAIN is also the annotation's default.
 */
package com.brarolia.ptx.rxbus;

/**
 * 订阅方法回调所在的线程
 */
public enum EventThread {
    MAIN
}

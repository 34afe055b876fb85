/*
 * A plain holder with public fields and no accessors; both stay null until assigned.
 */
package com.brarolia.ptx.bean;

/**
 * 分享内容：文字与图片地址
 */
public class ShareInfoBean {
    public String share_title;
    public String[] urlArray;
}

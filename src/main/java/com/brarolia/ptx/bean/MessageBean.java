/*
 * Read-only reminder and verification values parsed from JSON, with unknown keys ignored.
 */
package com.brarolia.ptx.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 控制台提醒：subject_auth 为认证状态(0 审核中 1 未通过 2 通过)，remind_* 为 1 时需提醒，type 1 为个人认证
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageBean {
    /**
     * Any missing key stays 0, which means under review for subject_auth and no reminder for each
     * remind_ field.
     */
    private int subject_auth;
    private int remind_data_edit;
    private int remind_guarantee;
    private int remind_service;
    private int remind_subject_auth;
    private int type;

    public int getSubject_auth() {
        return subject_auth;
    }

    public int getRemind_data_edit() {
        return remind_data_edit;
    }

    public int getRemind_guarantee() {
        return remind_guarantee;
    }

    public int getRemind_service() {
        return remind_service;
    }

    public int getRemind_subject_auth() {
        return remind_subject_auth;
    }

    public int getType() {
        return type;
    }
}

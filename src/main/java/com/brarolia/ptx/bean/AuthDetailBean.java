/*
 * A read-only Jackson target for real-name verification details; unknown JSON keys are ignored.
 */
package com.brarolia.ptx.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 实名认证详情：pass_status 0 审核中 1 未通过 2 通过
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthDetailBean {
    /**
     * A missing key leaves 0, which by the class comment reads as under review.
     */
    private int pass_status;
    private String real_name;
    private String identity_id;
    private String identity_img_front;
    private String identity_img_contrary;

    public int getPass_status() {
        return pass_status;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getIdentity_id() {
        return identity_id;
    }

    public String getIdentity_img_front() {
        return identity_img_front;
    }

    public String getIdentity_img_contrary() {
        return identity_img_contrary;
    }
}

/*
 * One service entry parsed from JSON: its name, its text and the address of its mark image.
 * Unknown keys are ignored and missing values stay null.
 */
package com.brarolia.ptx.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 售后服务项（七天无理由、支持换码等）及其标识图
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportBean {
    private String service_name;
    private String service_content;
    private String service_img_url;

    public String getService_name() {
        return service_name;
    }

    public String getService_content() {
        return service_content;
    }

    public String getService_img_url() {
        return service_img_url;
    }
}

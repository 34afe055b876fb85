/*
 * Read-only setting values from JSON; unknown keys are ignored and missing ones stay null.
 */
package com.brarolia.ptx.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 店铺设置：售后服务内容与市场名
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopSettingBean {
    private String content;
    private String market_name;

    public String getContent() {
        return content;
    }

    public String getMarket_name() {
        return market_name;
    }
}

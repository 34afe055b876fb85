/*
 * Three counts parsed from JSON with getters only; unknown keys are ignored and a missing count
 * stays 0.
 */
package com.brarolia.ptx.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 今日、昨日与全部动态数
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopManagerBean {
    private int today_count;
    private int yesterday_count;
    private int total_count;

    public int getToday_count() {
        return today_count;
    }

    public int getYesterday_count() {
        return yesterday_count;
    }

    public int getTotal_count() {
        return total_count;
    }
}

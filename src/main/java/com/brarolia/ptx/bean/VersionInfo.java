/*
 * Version check result parsed from JSON with unknown keys ignored. Every value, updtype included,
 * is kept as text, so a check for 0 must compare against "0".
 */
package com.brarolia.ptx.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 版本信息：newversion 如 1.0.3，updtype 为 0 时不提示更新
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionInfo {
    private String newversion;
    private String updtype;
    private String updurl;
    private String updinfo;

    public String getNewversion() {
        return newversion;
    }

    public String getUpdtype() {
        return updtype;
    }

    public String getUpdurl() {
        return updurl;
    }

    public String getUpdinfo() {
        return updinfo;
    }
}

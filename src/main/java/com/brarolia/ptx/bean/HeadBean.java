/*
 * Holds the head value from an avatar upload response; other JSON keys are ignored.
 */
package com.brarolia.ptx.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 上传头像的结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HeadBean {
    private String head;

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }
}

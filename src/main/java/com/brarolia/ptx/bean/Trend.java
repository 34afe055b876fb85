/*
 * A mutable post record filled from JSON by Jackson, with unknown keys ignored. It is also
 * Serializable, so a whole instance can go through Java serialization. Every server field has a
 * getter and setter named after its JSON key, plus a local-only selection flag.
 */
package com.brarolia.ptx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 动态（图片帖子），dynamic_img 为以 | 分隔的图片地址
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Trend implements Serializable {
    private String id;
    private String user_id;
    private String dynamic_title;
    /**
     * Holds several addresses in one string, e.g. a.jpg|b.jpg holds two images.
     */
    private String dynamic_img;
    /**
     * status and is_add are ints, so a missing key leaves 0.
     */
    private int status;
    private int is_add;
    /**
     * Kept as the text the server sends, without parsing.
     */
    private String create_time;
    /** 列表中是否勾选，只在本地使用 */
    @JsonIgnore
    private boolean check;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDynamic_title() {
        return dynamic_title;
    }

    public void setDynamic_title(String dynamic_title) {
        this.dynamic_title = dynamic_title;
    }

    public String getDynamic_img() {
        return dynamic_img;
    }

    public void setDynamic_img(String dynamic_img) {
        this.dynamic_img = dynamic_img;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIs_add() {
        return is_add;
    }

    public void setIs_add(int is_add) {
        this.is_add = is_add;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}

/*
 * The logged-in user as a mutable record, which AMTApplication stores in SpUtils as Jackson JSON
 * and reads back. Accessor names set the JSON keys, e.g. getIs_vip maps to is_vip and getHeadImg
 * to headImg. Renaming an accessor changes the stored format, and JSON saved before the rename
 * then leaves that field at its default, since unknown keys are ignored. The class is also
 * Serializable for Java serialization.
 */
package com.brarolia.ptx.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 登录用户信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo implements Serializable {
    private String userId;
    /**
     * Saved with the rest of the record whenever setUserInfo runs.
     */
    private String token;
    private String mobile;
    private String password;
    private String headImg;
    private String unionid;
    /**
     * is_vip and dk_is_vip are ints, so a missing key reads as 0.
     */
    private int is_vip;
    private int dk_is_vip;
    /**
     * Kept as a string; PayDialog replaces it from the server map after a confirmed payment and
     * then saves the user.
     */
    private String guarantee_status;
    /**
     * An int, so a missing key reads as 0.
     */
    private int guarantee_price;
    private String merchant_nickname;
    private String merchant_head_img;
    /**
     * Kept as the text the server sends, without parsing.
     */
    private String end_time;
    private String img_url;
    private String content;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public int getDk_is_vip() {
        return dk_is_vip;
    }

    public void setDk_is_vip(int dk_is_vip) {
        this.dk_is_vip = dk_is_vip;
    }

    public String getGuarantee_status() {
        return guarantee_status;
    }

    public void setGuarantee_status(String guarantee_status) {
        this.guarantee_status = guarantee_status;
    }

    public int getGuarantee_price() {
        return guarantee_price;
    }

    public void setGuarantee_price(int guarantee_price) {
        this.guarantee_price = guarantee_price;
    }

    public String getMerchant_nickname() {
        return merchant_nickname;
    }

    public void setMerchant_nickname(String merchant_nickname) {
        this.merchant_nickname = merchant_nickname;
    }

    public String getMerchant_head_img() {
        return merchant_head_img;
    }

    public void setMerchant_head_img(String merchant_head_img) {
        this.merchant_head_img = merchant_head_img;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

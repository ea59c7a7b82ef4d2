/*
 * Holds one store comment: commenter name, comment id, store id, three rating texts for service
 * manner, product quality and price discussion, and an avatar. All seven fields are strings kept
 * as given, so ratings are not scored or range-checked here.
 */
package com.obtabex.marketmanager.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing
 * members changes it, and earlier serialized copies then fail to read back.
 */
public class NearShopCommentBean implements Serializable {

    /**
     * nname:用户名称
     * id:id
     * mid:门店id
     * manner:服务态度
     * quality:产品质量
     * discuss:讨论价格
     * mlogo:头像
     */
    private String nname;
    private String id;
    private String mid;
    private String manner;
    private String quality;
    private String discuss;
    private String mlogo;

    public String getId() {
        return id;
    }

    public String getMlogo() {
        return mlogo;
    }

    public void setMlogo(String mlogo) {
        this.mlogo = mlogo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getNname() {
        return nname;
    }

    public void setNname(String nname) {
        this.nname = nname;
    }

    public String getManner() {
        return manner;
    }

    public void setManner(String manner) {
        this.manner = manner;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getDiscuss() {
        return discuss;
    }

    public void setDiscuss(String discuss) {
        this.discuss = discuss;
    }
}

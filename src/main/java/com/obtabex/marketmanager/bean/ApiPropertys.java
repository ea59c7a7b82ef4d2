/*
 * Groups a property name and ID_LJ_ with an int xhNub and a list of ApiProperty entries. setPr
 * keeps the given list itself, so edits to it are seen through getPr. pr is null until set.
 */
package com.obtabex.marketmanager.bean;

import java.util.List;

//属性
public class ApiPropertys {
    String property;
    String ID_LJ_;
    int xhNub;
    List<ApiProperty> pr;

    public int getXhNub() {
        return xhNub;
    }

    public void setXhNub(int xhNub) {
        this.xhNub = xhNub;
    }

    public String getID_LJ_() {
        return ID_LJ_;
    }

    public void setID_LJ_(String iD_LJ_) {
        ID_LJ_ = iD_LJ_;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public List<ApiProperty> getPr() {
        return pr;
    }

    public void setPr(List<ApiProperty> pr) {
        this.pr = pr;
    }

}

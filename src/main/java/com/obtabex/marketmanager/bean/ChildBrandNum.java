/*
 * Pairs a child name with an int count; the count is 0 and the name null until their setters run.
 */
package com.obtabex.marketmanager.bean;

public class ChildBrandNum {
    private String childname;
    private int childnum;

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public int getChildnum() {
        return childnum;
    }

    public void setChildnum(int childnum) {
        this.childnum = childnum;
    }
}

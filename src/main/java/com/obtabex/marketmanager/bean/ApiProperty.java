/*
 * Holds one property value with its ID_LJ_ key and an int nub, which starts at 0. ApiPropertys
 * keeps a list of these in its pr field.
 */
package com.obtabex.marketmanager.bean;

//属性
public class ApiProperty {
    String property;
    String ID_LJ_;
    int nub;

    public int getNub() {
        return nub;
    }

    public void setNub(int nub) {
        this.nub = nub;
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

}

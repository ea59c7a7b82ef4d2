/*
 * Pairs an IMA_Model string with an int num, which stays 0 until setNum stores a value.
 */
package com.obtabex.marketmanager.bean;

public class ChildBrandStorageBean {

    private String IMA_Model;
    private int num;

    public String getIMA_Model() {
        return IMA_Model;
    }

    public void setIMA_Model(String iMA_Model) {
        IMA_Model = iMA_Model;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}

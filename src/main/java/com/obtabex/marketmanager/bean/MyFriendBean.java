/*
 * Holds a referrer's display name and id as strings. The only constructor requires both, and the
 * setters allow replacing them later.
 */
package com.obtabex.marketmanager.bean;

public class MyFriendBean {
    /**
     * Myfriend_name:我的推荐人姓名
     */
    private String Myfriend_name;
    private String id;

    public String getMyfriend_name() {
        return Myfriend_name;
    }

    public void setMyfriend_name(String myfriend_name) {
        Myfriend_name = myfriend_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MyFriendBean(String myfriend_name, String id) {
        super();
        Myfriend_name = myfriend_name;
        this.id = id;
    }

}

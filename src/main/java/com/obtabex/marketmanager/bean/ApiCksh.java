/*
 * Holds one warehouse attribute as three strings: a title, is_express and n_time. They are stored
 * and returned unchanged, so flags and times stay unparsed text, null until set.
 */
package com.obtabex.marketmanager.bean;

//仓库属性
public class ApiCksh {
    String is_express;
    String n_time;
    String title;//属性名

    public String getIs_express() {
        return is_express;
    }

    public void setIs_express(String is_express) {
        this.is_express = is_express;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getN_time() {
        return n_time;
    }

    public void setN_time(String n_time) {
        this.n_time = n_time;
    }
}

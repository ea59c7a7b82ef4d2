/*
 * A plain data holder for a notification or confirmation entry: its title, content text and time,
 * all as strings with getters and setters.
 */
package com.obtabex.marketmanager.scoremarket.bean;

public class NotifyConfirmDetailEnttity {
    private String confirm_title;//通知/确认 标题
    private String confirm_news;//内容
    private String notify_time;//时间

    public String getConfirm_title() {
        return confirm_title;
    }

    public void setConfirm_title(String confirm_title) {
        this.confirm_title = confirm_title;
    }

    public String getConfirm_news() {
        return confirm_news;
    }

    public void setConfirm_news(String confirm_news) {
        this.confirm_news = confirm_news;
    }

    public String getNotify_time() {
        return notify_time;
    }

    public void setNotify_time(String notify_time) {
        this.notify_time = notify_time;
    }
}

/*
 * Holds one past lottery record: winner nickname, draw code, phone, sum, end time, member logo and
 * period, all as plain strings. Because the class is Serializable, Java serialization writes and
 * reads back all seven fields together, with no formatting applied.
 */
package com.obtabex.marketmanager.bean;

import java.io.Serializable;

public class PastLotteryBean implements Serializable {

    private String Nickname;// 用户名
    private String q_code; // 抽奖码
    private String phone; // 手机
    private String sum;
    /**
     * endtime and periods stay text; no date or number parsing happens here, so their format is
     * whatever the setter received.
     */
    private String endtime;
    private String MemberLogo;
    private String periods;

    public String getPeriods() {
        return periods;
    }

    public void setPeriods(String periods) {
        this.periods = periods;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getMemberLogo() {
        return MemberLogo;
    }

    public void setMemberLogo(String memberLogo) {
        MemberLogo = memberLogo;
    }

    public String getNickname() {
        return Nickname;
    }

    public void setNickname(String nickname) {
        Nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQ_code() {
        return q_code;
    }

    public void setQ_code(String q_code) {
        this.q_code = q_code;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }


}

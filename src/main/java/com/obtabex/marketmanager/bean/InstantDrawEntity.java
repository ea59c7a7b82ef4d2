/*
 * Holds one instant-draw prize row as three public strings: the prize name, the total count and
 * the remaining count. The only constructor takes all three, so every instance starts with them.
 * The public fields and the setters still allow later changes.
 */
package com.obtabex.marketmanager.bean;

public class InstantDrawEntity {
    /**
     * Instant_gift_name:金奖
     */
    public String instant_gift_name;
    // 中奖总数量
    public String instan_all_grade;
    /**
     * Instant_rest_grade:剩余数量
     */
    public String instant_rest_grade;

    public String getInstant_gift_name() {
        return instant_gift_name;
    }

    public void setInstant_gift_name(String instant_gift_name) {
        this.instant_gift_name = instant_gift_name;
    }

    public String getInstan_all_grade() {
        return instan_all_grade;
    }

    public void setInstan_all_grade(String instan_all_grade) {
        this.instan_all_grade = instan_all_grade;
    }

    public String getInstant_rest_grade() {
        return instant_rest_grade;
    }

    public void setInstant_rest_grade(String instant_rest_grade) {
        this.instant_rest_grade = instant_rest_grade;
    }

    /**
     * The counts stay text, so comparing the remaining count with the total needs parsing by the
     * caller.
     */
    public InstantDrawEntity(String instant_gift_name, String instan_all_grade, String instant_rest_grade) {
        super();
        this.instant_gift_name = instant_gift_name;
        this.instan_all_grade = instan_all_grade;
        this.instant_rest_grade = instant_rest_grade;
    }

}

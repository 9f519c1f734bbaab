/*
 * Holds one award's fields as Strings, with a getter and setter for each and no logic. The sample
 * in the field comment lists most of the keys.
 */
package com.norrifen.modifysbapp.model;

import java.io.Serializable;

/**
 * 奖励Bean
 **/

public class AwardInfo implements Serializable {

    /**
     * award_id : 1
     * award_type : 1
     * award_title : 222
     * award_description :
     * award_icon :
     * award_get : //领取按钮文字
     * award_pic : //主图图片
     * award_content ://领取两个字旁边的文字
     */

    private String award_id;
    /**
     * All fields start null. award_type, is_award and the counts are text, so compare them with
     * equals rather than ==, and guard against null.
     */
    private String award_type;
    private String award_title;
    private String award_description;
    private String award_icon;
    /**
     * demand_num and done_num are text. A progress check must parse both first: for "3" and "1",
     * Integer.parseInt gives 3 and 1, but it throws NumberFormatException on null or non-numeric
     * text, so check the values before parsing.
     */
    private String demand_num;
    private String done_num;
    private String is_award;
    private String award_content;

    public String getAward_get() {
        return award_get;
    }

    public void setAward_get(String award_get) {
        this.award_get = award_get;
    }


    /**
     * award_get and award_pic are declared beside their accessors rather than with the other
     * fields, but they behave the same way.
     */
    private String award_get;

    public String getAward_pic() {
        return award_pic;
    }

    public void setAward_pic(String award_pic) {
        this.award_pic = award_pic;
    }

    private String award_pic;

    public String getAward_content() {
        return award_content;
    }

    public void setAward_content(String award_content) {
        this.award_content = award_content;
    }

    public String getDemand_num() {
        return demand_num;
    }

    public void setDemand_num(String demand_num) {
        this.demand_num = demand_num;
    }

    public String getAward_id() {
        return award_id;
    }

    public void setAward_id(String award_id) {
        this.award_id = award_id;
    }

    public String getAward_type() {
        return award_type;
    }

    public void setAward_type(String award_type) {
        this.award_type = award_type;
    }

    public String getAward_title() {
        return award_title;
    }

    public void setAward_title(String award_title) {
        this.award_title = award_title;
    }

    public String getAward_icon() {
        return award_icon;
    }

    public void setAward_icon(String award_icon) {
        this.award_icon = award_icon;
    }

    public String getAward_description() {
        return award_description;
    }

    public void setAward_description(String award_description) {
        this.award_description = award_description;
    }

    public String getDone_num() {
        return done_num;
    }

    public void setDone_num(String done_num) {
        this.done_num = done_num;
    }

    public String getIs_award() {
        return is_award;
    }

    public void setIs_award(String is_award) {
        this.is_award = is_award;
    }
}

package com.norrifen.modifysbapp.model;

/**
 * One prize record (prizePath list, myPrizePath): who won what and when; a is the record id,
 * phone/qq "1" when given, handle "0" while not handled.
 */
public class PrizeItem {
    private String a;
    private String user_nickname;
    private String prize_name;
    private String prize_icon;
    private String create_time;
    private String phone;
    private String qq;
    private String handle;

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getPrize_name() {
        return prize_name;
    }

    public void setPrize_name(String prize_name) {
        this.prize_name = prize_name;
    }

    public String getPrize_icon() {
        return prize_icon;
    }

    public void setPrize_icon(String prize_icon) {
        this.prize_icon = prize_icon;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }
}

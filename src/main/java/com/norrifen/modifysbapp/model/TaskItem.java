package com.norrifen.modifysbapp.model;

/**
 * One special task (specialTaskPath "data"): name, info, the coin amount and or_user ("1" = done).
 */
public class TaskItem {
    private String name;
    private String info;
    private String amount;
    private String or_user;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOr_user() {
        return or_user;
    }

    public void setOr_user(String or_user) {
        this.or_user = or_user;
    }
}

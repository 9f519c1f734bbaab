package com.norrifen.modifysbapp.model;

import java.io.Serializable;

/**
 * A gift code as the detail pages and "my gifts" show it (AppInfo "gift_arr", giftPath "data"):
 * haoid is the gift id, exchangeCode the code a user got, get "1" when this user has it.
 */
public class GiftInfo implements Serializable {
    private String haoid;
    private String game_icon;
    private String haoname;
    private String content;
    private String exchangeCode;
    private String endtime;
    private String isGift;
    private String total;
    private String remain;
    private String gift;
    private String get;

    public String getHaoid() {
        return haoid;
    }

    public void setHaoid(String haoid) {
        this.haoid = haoid;
    }

    public String getGame_icon() {
        return game_icon;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public String getHaoname() {
        return haoname;
    }

    public void setHaoname(String haoname) {
        this.haoname = haoname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public void setExchangeCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getIsGift() {
        return isGift;
    }

    public void setIsGift(String isGift) {
        this.isGift = isGift;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getRemain() {
        return remain;
    }

    public void setRemain(String remain) {
        this.remain = remain;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public String getGet() {
        return get;
    }

    public void setGet(String get) {
        this.get = get;
    }
}

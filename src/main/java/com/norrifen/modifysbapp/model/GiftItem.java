package com.norrifen.modifysbapp.model;

/**
 * One gift of the gift lists and the gift detail (gameGiftPath/giftPath): haoid is the gift id,
 * get "1" when this user has claimed it, remain/total the codes left and issued, amount the coin cost.
 */
public class GiftItem {
    private String haoid;
    private String gameid;
    private String haoname;
    private String hao_pic;
    private String game_icon;
    private String game_package;
    private String get;
    private String content;
    private String instruction;
    private String remark;
    private String endtime;
    private String total;
    private String remain;
    private String amount;
    private String murl;
    private String gift;

    public String getHaoid() {
        return haoid;
    }

    public void setHaoid(String haoid) {
        this.haoid = haoid;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getHaoname() {
        return haoname;
    }

    public void setHaoname(String haoname) {
        this.haoname = haoname;
    }

    public String getHao_pic() {
        return hao_pic;
    }

    public void setHao_pic(String hao_pic) {
        this.hao_pic = hao_pic;
    }

    public String getGame_icon() {
        return game_icon;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public String getGame_package() {
        return game_package;
    }

    public void setGame_package(String game_package) {
        this.game_package = game_package;
    }

    public String getGet() {
        return get;
    }

    public void setGet(String get) {
        this.get = get;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMurl() {
        return murl;
    }

    public void setMurl(String murl) {
        this.murl = murl;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }
}

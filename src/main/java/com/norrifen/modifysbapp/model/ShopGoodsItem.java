package com.norrifen.modifysbapp.model;

/**
 * One line of the coin shop ticker: who (avatar, nickname) got which goods when.
 */
public class ShopGoodsItem {
    private String avatar;
    private String nickname;
    private String get_time;
    private String goods_name;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGet_time() {
        return get_time;
    }

    public void setGet_time(String get_time) {
        this.get_time = get_time;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }
}

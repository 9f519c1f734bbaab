package com.norrifen.modifysbapp.model;

import java.io.Serializable;

/**
 * A user, as the server sends it in the "data" of a login or user-info answer. Every value is text.
 */
public class UserInfo implements Serializable {

    private String userid;
    private String crc;
    private String nickname;
    private String avatar;
    private String bind_token;
    private String level;
    private String system_lock_jianchi;
    private String token;
    private String mobile;
    private String gender;
    private String point;
    private String point_next;
    private String amount;
    private String attentionCount;
    private String fansCount;
    private String card_num;
    private String CollectionGames;
    private String sign;
    private String backpic;
    private String honor;
    private String honor_icon;
    private String level_icon;
    private String is_attention;

    public UserInfo() {
    }

    public UserInfo(String userid, String nickname) {
        this.userid = userid;
        this.nickname = nickname;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBind_token() {
        return bind_token;
    }

    public void setBind_token(String bind_token) {
        this.bind_token = bind_token;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getSystem_lock_jianchi() {
        return system_lock_jianchi;
    }

    public void setSystem_lock_jianchi(String system_lock_jianchi) {
        this.system_lock_jianchi = system_lock_jianchi;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getPoint_next() {
        return point_next;
    }

    public void setPoint_next(String point_next) {
        this.point_next = point_next;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAttentionCount() {
        return attentionCount;
    }

    public void setAttentionCount(String attentionCount) {
        this.attentionCount = attentionCount;
    }

    public String getFansCount() {
        return fansCount;
    }

    public void setFansCount(String fansCount) {
        this.fansCount = fansCount;
    }

    public String getCard_num() {
        return card_num;
    }

    public void setCard_num(String card_num) {
        this.card_num = card_num;
    }

    public String getCollectionGames() {
        return CollectionGames;
    }

    public void setCollectionGames(String CollectionGames) {
        this.CollectionGames = CollectionGames;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getBackpic() {
        return backpic;
    }

    public void setBackpic(String backpic) {
        this.backpic = backpic;
    }

    public String getHonor() {
        return honor;
    }

    public void setHonor(String honor) {
        this.honor = honor;
    }

    public String getHonor_icon() {
        return honor_icon;
    }

    public void setHonor_icon(String honor_icon) {
        this.honor_icon = honor_icon;
    }

    public String getLevel_icon() {
        return level_icon;
    }

    public void setLevel_icon(String level_icon) {
        this.level_icon = level_icon;
    }

    public String getIs_attention() {
        return is_attention;
    }

    public void setIs_attention(String is_attention) {
        this.is_attention = is_attention;
    }
}

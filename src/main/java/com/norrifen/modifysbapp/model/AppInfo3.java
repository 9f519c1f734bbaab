/*
 * Carries one entry of a position's item list as a large set of String properties, plus a
 * selection flag, a nested list and several ids, each reached through its own getter and setter.
 * No method derives or validates anything: setters store the reference they get, null included,
 * and getters return it unchanged. The meaning of any code value, such as a type or a flag, is
 * therefore decided by the code that reads it. Fields are declared in several places through the
 * class, some beside their accessors, so search the whole class before adding one that may already
 * exist. Instances are Serializable without a declared serialVersionUID, so changing the field set
 * changes the derived id.
 */
package com.norrifen.modifysbapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * @类描述: PositionInfo的参数
 */

public class AppInfo3 implements Serializable {
    /**
     * Every field starts null except isClick, which starts false. The appInfos list also starts
     * null rather than empty.
     */
    private String packName;
    private String version;
    private String versionCode;
    private String appID;
    private String downUrl;
    private String md5;
    /**
     * FileSize, Md5Wan, Apkid and Intro keep a leading capital. Their setters assign without this
     * because the lower-case parameter name does not shadow the field.
     */
    private String FileSize;
    private String icon;
    private String title;
    private String briefContent;
    private String downUrl_360;//360下载
    private String downUrl_cucc;//联通下载
    private String downUrl_other;//其他地址转发地址
    private String detailParam;//富媒体数据接口
    private String Apkid;
    private String Md5Wan;
    private String img;
    private String name;
    private String Intro;
    private String dessciption;
    private String showFileSize;
    private String is_pay;
    private String shoufa;
    private String fuzhu;
    private String zixun;
    private String gift;
    private String pojie;
    private String remen;
    private String downSize;
    private String jiasu;
    private String every_one_down;
    private String biantai;
    private String second_title;
    private String third_title;
    private String commentTotal;
    private String ruanjianzhuangtai_name;
    private String commentScore;
    private String youxileixing_name;
    private String newsid;
    private String downUrl_arr;
    private String catid;
    private String ad;
    private String thumb;
    private String source;
    private String is_down;
    private String posid;
    private String pos_data_id;//推广编号
    private String jiasu_qudao;
    private String relation_type;

    /**
     * Leaves every field at its default, so an instance can be built empty and then filled through
     * the setters.
     */
    public AppInfo3() {
    }

    /**
     * Sets only title; every other field stays null, or false for isClick.
     */
    public AppInfo3(String title) {
        this.title = title;
    }

    /**
     * Sets name and type only; title stays null, so a caller that displays getTitle gets nothing
     * from this constructor.
     */
    public AppInfo3(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getYouxileixing_name() {
        return youxileixing_name;
    }

    public void setYouxileixing_name(String youxileixing_name) {
        this.youxileixing_name = youxileixing_name;
    }

    public String getRuanjianzhuangtai_name() {
        return ruanjianzhuangtai_name;
    }

    public void setRuanjianzhuangtai_name(String ruanjianzhuangtai_name) {
        this.ruanjianzhuangtai_name = ruanjianzhuangtai_name;
    }

    public String getCommentScore() {
        return commentScore;
    }

    public void setCommentScore(String commentScore) {
        this.commentScore = commentScore;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }


    private String changshang_id;

    public String getChangshang_id() {
        return changshang_id;
    }

    public void setChangshang_id(String changshang_id) {
        this.changshang_id = changshang_id;
    }


    public String getBiantai() {
        return biantai;
    }

    public void setBiantai(String biantai) {
        this.biantai = biantai;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    private String docid;
    /**
     * 百度应用
     */
    private String isBaiduApp;

    public String getIsBaiduApp() {
        return isBaiduApp;
    }

    public void setIsBaiduApp(String isBaiduApp) {
        this.isBaiduApp = isBaiduApp;
    }

    public String getDl_callback() {
        return dl_callback;
    }

    public void setDl_callback(String dl_callback) {
        this.dl_callback = dl_callback;
    }

    //deeplink的回调地址;
    private String dl_callback;


    //商城商品参数
    private String goods;

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }


    // 图片text 设置选中状态
    private boolean isClick = false;

    /**
     * isClick is not transient, so the selected state travels with Java serialization. The isClick
     * and setClick pair follows the boolean bean convention, so a bean-based mapper sees a
     * property named click.
     */
    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    /**
     * Reads newsid, a different field from the one getNewsId returns. The two names differ only in
     * case and are never copied into each other.
     */
    public String getNewsid() {
        return newsid;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getFileSize() {
        return FileSize;
    }

    /**
     * Writes the capitalised FileSize field. The bean property seen through these accessors is
     * named fileSize while the field is FileSize, so field-based and accessor-based mapping use
     * different names.
     */
    public void setFileSize(String fileSize) {
        FileSize = fileSize;
    }

    public String getDataAnalysisId() {
        return dataAnalysisId;
    }

    public void setDataAnalysisId(String dataAnalysisId) {
        this.dataAnalysisId = dataAnalysisId;
    }

    /**
     * dataAnalysisId	数据分析id
     */
    private String dataAnalysisId;


    public String getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(String recommendId) {
        this.recommendId = recommendId;
    }

    /**
     * RecommendId	推荐来源标识id
     */
    private String recommendId;


    /**
     * source is text, so any numeric code in it must be compared as a string, for example
     * "2".equals(getSource()), which also returns false for null instead of throwing.
     */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 来源：1 本地 2 云端 3 直显卡
     */


    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * 渠道ID
     */
    private String channelId;

    /**
     * 是否在应用宝应用
     */
    private String isTencentApp;

    public String getIsTencentApp() {
        return isTencentApp;
    }

    public void setIsTencentApp(String isTencentApp) {
        this.isTencentApp = isTencentApp;
    }

    /**
     * 推广链接
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdateinfo() {

        return updateinfo;
    }

    public void setUpdateinfo(String updateinfo) {
        this.updateinfo = updateinfo;
    }

    /**
     * 版本升级信息
     */
    private String updateinfo;

    public String getDetailParam() {
        return detailParam;
    }

    public void setDetailParam(String detailParam) {
        this.detailParam = detailParam;
    }

    public String getMd5Wan() {
        return Md5Wan;
    }

    public void setMd5Wan(String md5Wan) {
        Md5Wan = md5Wan;
    }

    public String getApkid() {
        return Apkid;
    }

    public void setApkid(String apkid) {
        Apkid = apkid;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIntro() {
        return Intro;
    }

    public void setIntro(String intro) {
        Intro = intro;
    }

    public String getAndroid_sign() {
        return android_sign;
    }

    public void setAndroid_sign(String android_sign) {
        this.android_sign = android_sign;
    }

    private String android_sign;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }


    private String goods_id;//商城专用字段    用来存放app中的商品id


    public String getHaoid() {
        return haoid;
    }

    public void setHaoid(String haoid) {
        this.haoid = haoid;
    }

    private String haoid;

    /**
     * Reads newsId, not the lower-case newsid declared near the top. Setting either one leaves the
     * other untouched, so read the same one that was written.
     */
    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    private String newsId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getDessciption() {
        return dessciption;
    }

    public void setDessciption(String dessciption) {
        this.dessciption = dessciption;
    }

    //类型 判断title是否可点击    type=1 不可点击    type=0   可点击    默认是可点击的
    private String type;

    /**
     * 界面统计专用字段
     */
    private String tag_id;

    /**
     * type starts null unless setType or the two-argument constructor sets it. Readers comparing
     * it against a code must allow for null.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /*
    *
    * 商场 id
    * */
    private String id;


    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * entry. It is null until setAppInfos is called.
     */
    public List<AppInfo> getAppInfos() {
        return appInfos;
    }

    /**
     * Stores the caller's list as is. Serializing this entry also serializes that list and every
     * element in it, so they must be serializable when that happens.
     */
    public void setAppInfos(List<AppInfo> appInfos) {
        this.appInfos = appInfos;
    }

    /**
     * item最下面的
     */
    private List<AppInfo> appInfos;

    /**
     * modelid is text, so a view-type check has to compare strings, for example
     * "0".equals(getModelid()), which also copes with a null value.
     */
    public String getModelid() {
        return modelid;
    }

    public void setModelid(String modelid) {
        this.modelid = modelid;
    }

    /**
     * 用来做view type的 区分条件    0 代表text
     */
    private String modelid;


    /**
     * appID, Apkid, docid, id, haoid, newsid and newsId are separate fields with no link between
     * them in this class. Setting one fills none of the others.
     */
    public String getAppID() {

        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * pid and posid are independent; getPosid never falls back to pid, and getPid never falls back
     * to posid.
     */
    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPosid() {
        return posid;
    }

    public void setPosid(String posid) {
        this.posid = posid;
    }

    private String pid;// 渠道id  区分渠道来源


    public String getBriefContent() {
        return briefContent;
    }

    public void setBriefContent(String briefContent) {
        this.briefContent = briefContent;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownUrl_360() {
        return downUrl_360;
    }

    public void setDownUrl_360(String downUrl_360) {
        this.downUrl_360 = downUrl_360;
    }

    public String getDownUrl_cucc() {
        return downUrl_cucc;
    }

    public void setDownUrl_cucc(String downUrl_cucc) {
        this.downUrl_cucc = downUrl_cucc;
    }

    public String getDownUrl_other() {
        return downUrl_other;
    }

    public void setDownUrl_other(String downUrl_other) {
        this.downUrl_other = downUrl_other;
    }

    /**
     * otherDownUrl is a separate field from downUrl_other. Like downUrl, downUrl_360 and
     * downUrl_cucc, each getter returns only its own field, and nothing here chooses between them.
     */
    public String getOtherDownUrl() {
        return otherDownUrl;
    }

    public void setOtherDownUrl(String otherDownUrl) {
        this.otherDownUrl = otherDownUrl;
    }

    private String otherDownUrl;//其他地址下载


    public String getDownUrl_arr() {
        return downUrl_arr;
    }

    public void setDownUrl_arr(String downUrl_arr) {
        this.downUrl_arr = downUrl_arr;
    }

    public String getShowFileSize() {
        return showFileSize;
    }

    public void setShowFileSize(String showFileSize) {
        this.showFileSize = showFileSize;
    }

    public String getDownSize() {
        return downSize;
    }

    public void setDownSize(String downSize) {
        this.downSize = downSize;
    }

    /**
     * Flag fields such as is_pay and is_down are Strings, not booleans, so they have no default
     * meaning. Each stays null until set, and readers must decide how to treat an absent value.
     */
    public String getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(String is_pay) {
        this.is_pay = is_pay;
    }

    public String getIs_down() {
        return is_down;
    }

    public void setIs_down(String is_down) {
        this.is_down = is_down;
    }

    public String getPojie() {
        return pojie;
    }

    public void setPojie(String pojie) {
        this.pojie = pojie;
    }

    public String getFuzhu() {
        return fuzhu;
    }

    public void setFuzhu(String fuzhu) {
        this.fuzhu = fuzhu;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public String getShoufa() {
        return shoufa;
    }

    public void setShoufa(String shoufa) {
        this.shoufa = shoufa;
    }

    public String getRemen() {
        return remen;
    }

    public void setRemen(String remen) {
        this.remen = remen;
    }


    public String getZixun() {
        return zixun;
    }

    public void setZixun(String zixun) {
        this.zixun = zixun;
    }

    public String getCommentTotal() {
        return commentTotal;
    }

    public void setCommentTotal(String commentTotal) {
        this.commentTotal = commentTotal;
    }

    public String getJiasu() {
        return jiasu;
    }

    public void setJiasu(String jiasu) {
        this.jiasu = jiasu;
    }


    public String getJiasu_qudao() {
        return jiasu_qudao;
    }

    public void setJiasu_qudao(String jiasu_qudao) {
        this.jiasu_qudao = jiasu_qudao;
    }

    public String getEvery_one_down() {
        return every_one_down;
    }

    public void setEvery_one_down(String every_one_down) {
        this.every_one_down = every_one_down;
    }

    public String getSecond_title() {
        return second_title;
    }

    public void setSecond_title(String second_title) {
        this.second_title = second_title;
    }

    public String getThird_title() {
        return third_title;
    }

    public void setThird_title(String third_title) {
        this.third_title = third_title;
    }

    public String getRelation_type() {
        return relation_type;
    }

    public void setRelation_type(String relation_type) {
        this.relation_type = relation_type;
    }

    /**
     * pos_data_id is filled only through setPos_data_id; none of the constructors touch it.
     */
    public String getPos_data_id() {
        return pos_data_id;
    }

    public void setPos_data_id(String pos_data_id) {
        this.pos_data_id = pos_data_id;
    }
}

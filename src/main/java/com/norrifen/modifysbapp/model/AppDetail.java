/*
 * Holds one app's detail record as plain Strings, one field for each key in the sample record in
 * the field comment, with a getter and setter for each. Nothing is computed or checked: every
 * setter stores its argument as given, null included, and every getter returns it unchanged. So
 * the object is only as complete as whoever filled it. The class is Serializable with no declared
 * serialVersionUID, so Java derives one from the class shape. Adding, removing or retyping a field
 * therefore makes copies serialized earlier unreadable.
 */
package com.norrifen.modifysbapp.model;

import java.io.Serializable;

public class AppDetail implements Serializable {


    /**
     * sname : 微信
     * docid : A1
     * size : 70M
     * download_url : http://download.example/WeChat6_Android.apk
     * icon : http://pic.example/uploadfile/icon.png
     * iconhdpi : http://pic.example/uploadfile/icon.png
     * brief : 最新的微信APP软件
     * type : 社交通信
     * versionname : 6.4.1
     * updatetime :
     * signmd5 : d1d88d17ff371b982480ab68cc92d0c8
     * platform_version :
     * changelog :
     * all_download_pid :
     * screenshot : [{"thumb":"http://pic.example/uploadfile/shot.jpg","url":"http://pic.example/uploadfile/shot.jpg"}]
     * md5 :
     * icon_source :
     * aladdin_flag : 0
     * download_inner : 0
     * packageName : com.tencent.mm
     */
    private String sname;
    /**
     * Field names copy the sample keys exactly, underscores and mixed case included. Renaming one
     * breaks any mapping that matches keys to field or accessor names.
     */
    private String docid;
    /**
     * Size, version and flag values are all Strings. A size arrives with its unit attached, as in
     * the sample, so the caller must parse it before doing any arithmetic.
     */
    private String size;
    private String download_url;
    private String icon;
    private String iconhdpi;
    private String brief;
    private String type;
    private String versionname;
    private String updatetime;
    private String signmd5;
    private String platform_version;
    private String changelog;
    private String all_download_pid;
    /**
     * screenshot is one String even though the sample shows a list of thumb and url pairs. A
     * caller that wants the separate entries has to parse that text itself.
     */
    private String screenshot;
    private String md5;
    private String icon_source;
    /**
     * aladdin_flag and download_inner hold values such as the sample's 0 as text. Compare them
     * with equals rather than ==, and treat null as never set.
     */
    private String aladdin_flag;
    private String download_inner;
    private String packageName;

    /**
     * Accessors follow the get/set bean naming on the exact field spelling, such as
     * getDownload_url, so bean-based tools see property names that match the underscored keys.
     */
    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconhdpi() {
        return iconhdpi;
    }

    public void setIconhdpi(String iconhdpi) {
        this.iconhdpi = iconhdpi;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getSignmd5() {
        return signmd5;
    }

    public void setSignmd5(String signmd5) {
        this.signmd5 = signmd5;
    }

    public String getPlatform_version() {
        return platform_version;
    }

    public void setPlatform_version(String platform_version) {
        this.platform_version = platform_version;
    }

    public String getChangelog() {
        return changelog;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public String getAll_download_pid() {
        return all_download_pid;
    }

    public void setAll_download_pid(String all_download_pid) {
        this.all_download_pid = all_download_pid;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getIcon_source() {
        return icon_source;
    }

    public void setIcon_source(String icon_source) {
        this.icon_source = icon_source;
    }

    public String getAladdin_flag() {
        return aladdin_flag;
    }

    public void setAladdin_flag(String aladdin_flag) {
        this.aladdin_flag = aladdin_flag;
    }

    public String getDownload_inner() {
        return download_inner;
    }

    public void setDownload_inner(String download_inner) {
        this.download_inner = download_inner;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}

package com.norrifen.download;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 下载记录：一个应用的一次下载（状态、进度、保存路径、下载地址），保存在 xUtils 数据库 "download" 表中。
 * Records are re-read from the database and used as map keys, so two records are equal when
 * their ids are.
 */
@Table(name = "download")
public class DownloadInfo implements Serializable {

    @Column(name = "id", isId = true)
    private long id;

    @Column(name = "label")
    private String label;

    @Column(name = "name")
    private String name;

    @Column(name = "icon")
    private String icon;

    @Column(name = "url")
    private String url;

    @Column(name = "urlarray")
    private String urlarray;

    @Column(name = "fileSavePath")
    private String fileSavePath;

    @Column(name = "packagename")
    private String packagename;

    @Column(name = "pid")
    private String pid;

    @Column(name = "posid")
    private String posid;

    @Column(name = "isWDJ")
    private String isWDJ;

    @Column(name = "bid")
    private String bid;

    @Column(name = "mD5W")
    private String mD5W;

    @Column(name = "md5")
    private String md5;

    @Column(name = "wdj_ad")
    private String wdj_ad;

    @Column(name = "package_size")
    private String package_size;

    @Column(name = "archive_type")
    private String archive_type;

    @Column(name = "archive_path")
    private String archive_path;

    @Column(name = "archiveo_other")
    private String archiveo_other;

    @Column(name = "installType")
    private String installType;

    @Column(name = "pic_run")
    private String pic_run;

    @Column(name = "pic_open")
    private String pic_open;

    @Column(name = "isTencentApp")
    private String isTencentApp;

    @Column(name = "apkId")
    private String apkId;

    @Column(name = "channelId")
    private String channelId;

    @Column(name = "dataAnalysisId")
    private String dataAnalysisId;

    @Column(name = "source")
    private String source;

    @Column(name = "versionCode")
    private String versionCode;

    @Column(name = "recommendId")
    private String recommendId;

    @Column(name = "dl_callback")
    private String dl_callback;

    @Column(name = "statevalue")
    private int statevalue;

    @Column(name = "progress")
    private int progress;

    @Column(name = "downloadNO")
    private int downloadNO;

    @Column(name = "autoResume")
    private boolean autoResume;

    @Column(name = "autoRename")
    private boolean autoRename;

    @Column(name = "fileLength")
    private long fileLength;

    @Column(name = "costTime")
    private long costTime;

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlarray() {
        return urlarray;
    }

    public void setUrlarray(String urlarray) {
        this.urlarray = urlarray;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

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

    public String getIsWDJ() {
        return isWDJ;
    }

    public void setIsWDJ(String isWDJ) {
        this.isWDJ = isWDJ;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getmD5W() {
        return mD5W;
    }

    public void setmD5W(String mD5W) {
        this.mD5W = mD5W;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getWdj_ad() {
        return wdj_ad;
    }

    public void setWdj_ad(String wdj_ad) {
        this.wdj_ad = wdj_ad;
    }

    public String getPackage_size() {
        return package_size;
    }

    public void setPackage_size(String package_size) {
        this.package_size = package_size;
    }

    public String getArchive_type() {
        return archive_type;
    }

    public void setArchive_type(String archive_type) {
        this.archive_type = archive_type;
    }

    public String getArchive_path() {
        return archive_path;
    }

    public void setArchive_path(String archive_path) {
        this.archive_path = archive_path;
    }

    public String getArchiveo_other() {
        return archiveo_other;
    }

    public void setArchiveo_other(String archiveo_other) {
        this.archiveo_other = archiveo_other;
    }

    public String getInstallType() {
        return installType;
    }

    public void setInstallType(String installType) {
        this.installType = installType;
    }

    public String getPic_run() {
        return pic_run;
    }

    public void setPic_run(String pic_run) {
        this.pic_run = pic_run;
    }

    public String getPic_open() {
        return pic_open;
    }

    public void setPic_open(String pic_open) {
        this.pic_open = pic_open;
    }

    public String getIsTencentApp() {
        return isTencentApp;
    }

    public void setIsTencentApp(String isTencentApp) {
        this.isTencentApp = isTencentApp;
    }

    public String getApkId() {
        return apkId;
    }

    public void setApkId(String apkId) {
        this.apkId = apkId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getDataAnalysisId() {
        return dataAnalysisId;
    }

    public void setDataAnalysisId(String dataAnalysisId) {
        this.dataAnalysisId = dataAnalysisId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(String recommendId) {
        this.recommendId = recommendId;
    }

    public String getDl_callback() {
        return dl_callback;
    }

    public void setDl_callback(String dl_callback) {
        this.dl_callback = dl_callback;
    }

    public int getStatevalue() {
        return statevalue;
    }

    public void setStatevalue(int statevalue) {
        this.statevalue = statevalue;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDownloadNO() {
        return downloadNO;
    }

    public void setDownloadNO(int downloadNO) {
        this.downloadNO = downloadNO;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadInfo && ((DownloadInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}

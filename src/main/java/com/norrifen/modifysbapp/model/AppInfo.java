/*
 * Holds the data for one app or game entry as a plain serializable bean: every field is private
 * and is reached only through a getter and setter pair that returns or stores the value unchanged.
 * There is no validation, conversion or cross-field logic. Most values, including counts, flags,
 * sizes and times, are kept as Strings, so parsing them and giving them meaning is left to
 * callers. One constructor leaves every field at its default, and the other presets only
 * us_platFom. Java serialization of an instance skips the icon drawable and needs every nested
 * object to be serializable.
 */
package com.norrifen.modifysbapp.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * With no custom writeObject or readObject, default field-by-field serialization applies. Every
 * non-transient field must hold a serializable object, including the GiftInfo, PositionInfo,
 * TagInfo and AppTag instances it references, or writing throws NotSerializableException.
 */
public class AppInfo implements Serializable{

	//分包地址
		private String archivepath;  
		// 与分包相关属性(其他版本地址) 
		private String archiveother;  
		/**
		 * Stored separately from archivepath and archiveother, and none of the three setters
		 * touches the other two fields.
		 */
		private String archive;  
		
		private String archive_type;
		
		private String relation_pic;
		
		/**
		 * Kept as a String rather than a boolean, so whatever value is set, including null, is
		 * stored as is, and the caller decides how to read it as a flag.
		 */
		private String biantai;//是否是变态
		private String docid;
		private String dl_callback;
		
		/**
		 * Like isTencentApp, islink, isChoice, isTop and is_pay, this flag is a String. Nothing
		 * here converts it, so callers must compare it against the same form that was passed to
		 * its setter.
		 */
		private String isBaiduApp;
		
		/**
		 * Paired with changshang_name further down. The two are set independently, so nothing
		 * keeps the id and the name consistent with each other.
		 */
		private String changshang_id; //游戏厂商
		private String kaifu;		// 开服
		private String third_title;
		private String wdjDownPage;      //豌豆荚下载地址
		private String ad;
		private String pic_open;
		private String package_size;
		private String install_type;//安装类型
		private String pic_run;//运行截屏
		private String commentScore;
		


		/**
		 * Starts as an empty ArrayList, so a new instance returns a non-null list from
		 * getGift_arr, and only setGift_arr(null) can make it null. foot_tag and top_tag have no
		 * initializer and start as null.
		 */
		private List<GiftInfo> gift_arr = new ArrayList<GiftInfo>();
		/**
		 * Default serialization writes this object as well, so a non-null PositionInfo here must
		 * itself be serializable.
		 */
		private PositionInfo info;
	

	private String dataAnalysisId;
	private String recommendId;
	private String source;
	private String channelId;
	private String isTencentApp;
	
	
	public String getDataAnalysisId() {
		return dataAnalysisId;
	}

	public void setDataAnalysisId(String dataAnalysisId) {
		this.dataAnalysisId = dataAnalysisId;
	}

	public String getRecommendId() {
		return recommendId;
	}

	public void setRecommendId(String recommendId) {
		this.recommendId = recommendId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getIsTencentApp() {
		return isTencentApp;
	}

	public void setIsTencentApp(String isTencentApp) {
		this.isTencentApp = isTencentApp;
	}

	private String us_page;
	private String us_platFom;
	/**
	 * An int defaults to 0, so an instance whose position was never set cannot be told apart from
	 * one set to position 0.
	 */
	private int us_position;
	private String  every_one_down;
	
	private String islink;
	private String old_package;
	private String appType;
	
	private String add_sdk;
	private String is_down;
	private String searchCount;
	private String keyword;

		/**
		 * Leaves every reference field null and every numeric field zero, except gift_arr, which
		 * its initializer sets to an empty list.
		 */
		public AppInfo(){
			
		}
		/**
		 * Sets only us_platFom. Field initializers run before the constructor body, so gift_arr is
		 * an empty list here too.
		 */
		public AppInfo(String platFom){
			this.us_platFom = platFom;
		}
		public String getArchivepath() {
			return archivepath;
		}

		public void setArchivepath(String archivepath) {
			this.archivepath = archivepath;
		}

		public String getArchiveother() {
			return archiveother;
		}

		public void setArchiveother(String archiveother) {
			this.archiveother = archiveother;
		}

		public String getArchive() {
			return archive;
		}

		public void setArchive(String archive) {
			this.archive = archive;
		}

		public String getArchive_type() {
			return archive_type;
		}

		public void setArchive_type(String archive_type) {
			this.archive_type = archive_type;
		}

		public String getRelation_pic() {
			return relation_pic;
		}

		public void setRelation_pic(String relation_pic) {
			this.relation_pic = relation_pic;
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

		public String getDl_callback() {
			return dl_callback;
		}

		public void setDl_callback(String dl_callback) {
			this.dl_callback = dl_callback;
		}

		public String getIsBaiduApp() {
			return isBaiduApp;
		}

		public void setIsBaiduApp(String isBaiduApp) {
			this.isBaiduApp = isBaiduApp;
		}

		public String getChangshang_id() {
			return changshang_id;
		}

		public void setChangshang_id(String changshang_id) {
			this.changshang_id = changshang_id;
		}

		public String getKaifu() {
			return kaifu;
		}

		public void setKaifu(String kaifu) {
			this.kaifu = kaifu;
		}

		public String getThird_title() {
			return third_title;
		}

		public void setThird_title(String third_title) {
			this.third_title = third_title;
		}

		public String getWdjDownPage() {
			return wdjDownPage;
		}

		public void setWdjDownPage(String wdjDownPage) {
			this.wdjDownPage = wdjDownPage;
		}

		public String getAd() {
			return ad;
		}

		public void setAd(String ad) {
			this.ad = ad;
		}

		public String getPic_open() {
			return pic_open;
		}

		public void setPic_open(String pic_open) {
			this.pic_open = pic_open;
		}

		public String getPackage_size() {
			return package_size;
		}

		public void setPackage_size(String package_size) {
			this.package_size = package_size;
		}

		public String getInstall_type() {
			return install_type;
		}

		public void setInstall_type(String install_type) {
			this.install_type = install_type;
		}

		public String getPic_run() {
			return pic_run;
		}

		public void setPic_run(String pic_run) {
			this.pic_run = pic_run;
		}

		public String getCommentScore() {
			return commentScore;
		}

		public void setCommentScore(String commentScore) {
			this.commentScore = commentScore;
		}

		/**
		 * Returns the live list, not a copy, so adding to or removing from the result changes this
		 * object's gifts directly.
		 */
		public List<GiftInfo> getGift_arr() {
			return gift_arr;
		}

		/**
		 * Stores the caller's list by reference, so later changes the caller makes to that list
		 * show up here. Passing null replaces the initial empty list with null.
		 */
		public void setGift_arr(List<GiftInfo> gift_arr) {
			this.gift_arr = gift_arr;
		}

		public PositionInfo getInfo() {
			return info;
		}

		public void setInfo(PositionInfo info) {
			this.info = info;
		}

	public String getUs_page() {
		return us_page;
	}

	public void setUs_page(String us_page) {
		this.us_page = us_page;
	}

	public String getUs_platFom() {
		return us_platFom;
	}

	public void setUs_platFom(String us_platFom) {
		this.us_platFom = us_platFom;
	}

	public int getUs_position() {
		return us_position;
	}

	/**
	 * No range check is made, so negative positions are stored as given.
	 */
	public void setUs_position(int us_position) {
		this.us_position = us_position;
	}

	public String getEvery_one_down() {
		return every_one_down;
	}

	public void setEvery_one_down(String every_one_down) {
		this.every_one_down = every_one_down;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getIslink() {
		return islink;
	}

	public void setIslink(String islink) {
		this.islink = islink;
	}

	public String getOld_package() {
		return old_package;
	}

	public void setOld_package(String old_package) {
		this.old_package = old_package;
	}

	public String getAdd_sdk() {
		return add_sdk;
	}

	public void setAdd_sdk(String add_sdk) {
		this.add_sdk = add_sdk;
	}

	public String getIs_down() {
		return is_down;
	}

	public void setIs_down(String is_down) {
		this.is_down = is_down;
	}

	public String getSearchCount() {
		return searchCount;
	}

	public void setSearchCount(String searchCount) {
		this.searchCount = searchCount;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Drawable does not implement Serializable, so this field is transient. It is not written by
	 * Java serialization and reads back as null.
	 */
	private transient Drawable appIcon;
	/**
	 * Holds a single String, unlike gift_arr, foot_tag and top_tag, which are Lists, so any list
	 * content in it has to be parsed by the caller. The same holds for zixun_arr and downUrl_arr.
	 */
	private String activity_arr;//活动
	/**
	 * No initializer, so this field and top_tag stay null until set, and callers iterating them
	 * must check for null first.
	 */
	private List<TagInfo> foot_tag;
	private List<AppTag> top_tag;
	private String zixun_arr;
	private String  murl;// m站地址
	private String isChoice;
	private String tips;
	private String activity_have;
	private String updatetime;
	private String changshang_name;//游戏厂商

	private String gameversion;
	
	private String user_collect;
	
	
	/**
	 * Returns null until setAppIcon is called on this instance, because no other code in the class
	 * assigns the field.
	 */
	public Drawable getAppIcon() {
		return appIcon;
	}

	public String getActivity_arr() {
		return activity_arr;
	}

	public void setActivity_arr(String activity_arr) {
		this.activity_arr = activity_arr;
	}

	/**
	 * Must be called again on an instance read back through deserialization if an icon is needed.
	 */
	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	/**
	 * Returns the stored list itself, not a copy, or null if it was never set.
	 */
	public List<TagInfo> getFoot_tag() {
		return foot_tag;
	}

	public void setFoot_tag(List<TagInfo> foot_tag) {
		this.foot_tag = foot_tag;
	}

	/**
	 * Same behaviour as getFoot_tag: the stored list, or null if never set.
	 */
	public List<AppTag> getTop_tag() {
		return top_tag;
	}

	public void setTop_tag(List<AppTag> top_tag) {
		this.top_tag = top_tag;
	}

	public String getZixun_arr() {
		return zixun_arr;
	}

	public void setZixun_arr(String zixun_arr) {
		this.zixun_arr = zixun_arr;
	}

	public String getMurl() {
		return murl;
	}

	public void setMurl(String murl) {
		this.murl = murl;
	}

	public String getIsChoice() {
		return isChoice;
	}

	public void setIsChoice(String isChoice) {
		this.isChoice = isChoice;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getActivity_have() {
		return activity_have;
	}

	public void setActivity_have(String activity_have) {
		this.activity_have = activity_have;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getChangshang_name() {
		return changshang_name;
	}

	public void setChangshang_name(String changshang_name) {
		this.changshang_name = changshang_name;
	}

	public String getGameversion() {
		return gameversion;
	}

	public void setGameversion(String gameversion) {
		this.gameversion = gameversion;
	}

	public String getUser_collect() {
		return user_collect;
	}

	public void setUser_collect(String user_collect) {
		this.user_collect = user_collect;
	}
	
	/**
	 * Fixed at 1L. Changing it makes previously serialized AppInfo data fail to deserialize with
	 * InvalidClassException. Adding a field while keeping it lets old data load, with the new
	 * field left at its default.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A long that defaults to 0, separate from the String identifiers appID, Apkid, docid and pid.
	 * No method links any of these, so each must be set on its own.
	 */
	private long id;
	private String appID;
	private String posid;
	private String briefContent;
	/**
	 * One of several download-address fields, alongside downUrl_arr, downUrl_360, downUrl_cucc,
	 * downUrl_other, otherDownUrl and wdjDownPage. Each is stored independently, and nothing here
	 * chooses between them.
	 */
	private String downUrl;
	private String version;
	
	
	private String downUrl_arr;
	
	private String downUrl_360;
	private String downUrl_cucc;
	private String downUrl_other;
	private String icon;
	private String title;
	
	// 其他版本地址
	private String otherDownUrl;
	// 文件实际大小
	private String downSize;
	// 页面展示用的软件大小字符串
	private String showFileSize;


	private String modelid;
	/**
	 * Stored apart from version, versionCode, newVersion and gameversion. versionCode is also a
	 * String, so comparing versions numerically requires the caller to parse it first.
	 */
	private String versionName;
	private String newVersion;
	private String isTop;
	private String app_main_item_title;
	private String signature;
	private String thumb;
	private String thwartwise;
	private String versionCode;
	/**
	 * Independent of packageName, which is declared further down. Each has its own getter and
	 * setter, so code reading one does not see a value written to the other.
	 */
	private String packName;
	private String url;
	private String description;
	/**
	 * Separate from Md5Wan, and the two are set and read independently.
	 */
	private String md5;
	private String pid;
	private String updateinfo;
	private String sptype;
	
	private String pic_shiping;//竖屏游戏配图
	private String youxishiping;//是否竖屏
	
	private String back_pic;
	public String getBack_pic() {
		return back_pic;
	}

	public void setBack_pic(String back_pic) {
		this.back_pic = back_pic;
	}

	/**
	 * A count held as a String, like commentScore, downloadCount and searchCount, so arithmetic on
	 * it needs parsing by the caller.
	 */
	private String commentTotal;
	
	private String zixun;//资讯
	private String fuzhu;//辅助
	private String gift;//礼包
	private String pojie;//破解
	private String remen;// 热门
	private String shoufa;// 首发
	private String is_pay;
	
	private String jiasu;
	private String jiasu_qudao;	// 加速渠道
	
	private String member_collect;
	
	/**
	 * The field name starts with an uppercase letter, so setFileSize assigns it without this.
	 * Other size values live in package_size, downSize and showFileSize, and none of the setters
	 * updates another.
	 */
	private String FileSize;
	
	private String kaifu_time;//开服时间
	private String youxileixing_name;//游戏类型
	private String ruanjianzhuangtai_name;
	private String kaice_time;
	private String user_yuyue;//预约
	/**
	 * An int defaulting to 0, so an unset count reads as 0 rather than null as the String fields
	 * do.
	 */
	private int yuyue_num;//预约数
	private String kaifu_name;
	private String kaice_zhuangtai;
	private String relation_type;
	private String android_sign;//安卓签名
	/**
	 * Distinct from inputtime, so getInput_time and getInputtime return different fields.
	 */
	private String input_time;//时间戳
	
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

	public String getMember_collect() {
		return member_collect;
	}

	public void setMember_collect(String member_collect) {
		this.member_collect = member_collect;
	}

	public String getCommentTotal() {
		return commentTotal;
	}

	public void setCommentTotal(String commentTotal) {
		this.commentTotal = commentTotal;
	}

	public String getZixun() {
		return zixun;
	}

	public void setZixun(String zixun) {
		this.zixun = zixun;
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

	public String getPojie() {
		return pojie;
	}

	public void setPojie(String pojie) {
		this.pojie = pojie;
	}

	public String getRemen() {
		return remen;
	}

	public void setRemen(String remen) {
		this.remen = remen;
	}

	public String getShoufa() {
		return shoufa;
	}

	public void setShoufa(String shoufa) {
		this.shoufa = shoufa;
	}

	
	/**
	 * The value is returned exactly as stored, with no conversion to a boolean.
	 */
	public String getIs_pay() {
		return is_pay;
	}

	public void setIs_pay(String is_pay) {
		this.is_pay = is_pay;
	}
	
	public String getDownSize() {
		return downSize;
	}

	public void setDownSize(String downSize) {
		this.downSize = downSize;
	}
	
	public String getShowFileSize() {
		return showFileSize;
	}

	public void setShowFileSize(String showFileSize) {
		this.showFileSize = showFileSize;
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
	
	public String getOtherDownUrl() {
		return otherDownUrl;
	}

	public void setOtherDownUrl(String otherDownUrl) {
		this.otherDownUrl = otherDownUrl;
	}

	private String detailParam;
	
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
	 * Static, so it can be called without an instance, and it returns the constant 1L declared
	 * with serialVersionUID.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Reads packageName, which is declared later in the class. Java lets method bodies use fields
	 * declared after them.
	 */
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * Returns the count as a String. downloadCountStr is a separate field with its own setter, so
	 * setting one leaves the other unchanged.
	 */
	public String getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(String downloadCount) {
		this.downloadCount = downloadCount;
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
	 * The parameter fileSize differs from the field FileSize only in case, so the assignment
	 * targets the field and is not a self-assignment.
	 */
	public void setFileSize(String fileSize) {
		FileSize = fileSize;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getDownloadCountStr() {
		return downloadCountStr;
	}

	public void setDownloadCountStr(String downloadCountStr) {
		this.downloadCountStr = downloadCountStr;
	}

	public String getDetailParam() {
		return detailParam;
	}

	public void setDetailParam(String detailParam) {
		this.detailParam = detailParam;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Kfname is declared further down. It and the other uppercase-initial fields through Intro are
	 * assigned by setters without this, and the lowercase parameter names keep those assignments
	 * pointing at the fields.
	 */
	public String getKfname() {
		return Kfname;
	}

	public void setKfname(String kfname) {
		Kfname = kfname;
	}

	public String getTagName() {
		return TagName;
	}

	public void setTagName(String tagName) {
		TagName = tagName;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	/**
	 * Name is stored apart from title, third_title and app_main_item_title, so setting one of
	 * these does not fill the others.
	 */
	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	/**
	 * Returns Dessciption, a different field from description, so getDescription and
	 * getDessciption never share a value.
	 */
	public String getDessciption() {
		return Dessciption;
	}

	public void setDessciption(String dessciption) {
		Dessciption = dessciption;
	}

	public String getIs_today() {
		return Is_today;
	}

	public void setIs_today(String is_today) {
		Is_today = is_today;
	}

	public String getIs_search() {
		return Is_search;
	}

	public void setIs_search(String is_search) {
		Is_search = is_search;
	}

	/**
	 * Starttime is independent of updatetime, inputtime, input_time, kaifu_time and kaice_time,
	 * all of which are plain Strings with no parsing here.
	 */
	public String getStarttime() {
		return Starttime;
	}

	public void setStarttime(String starttime) {
		Starttime = starttime;
	}

	public String getInputtime() {
		return inputtime;
	}

	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}
	
	public String getMd5Wan() {
		return Md5Wan;
	}

	public void setMd5Wan(String md5Wan) {
		Md5Wan = md5Wan;
	}
	
	public String getContentTag() {
		return ContentTag;
	}

	public void setContentTag(String contentTag) {
		ContentTag = contentTag;
	}
	
	/**
	 * Apkid is separate from appID and id, and nothing here copies one into another.
	 */
	public String getApkid() {
		return Apkid;
	}

	public void setApkid(String apkid) {
		Apkid = apkid;
	}

	public String getIntro() {
		return Intro;
	}

	public void setIntro(String intro) {
		Intro = intro;
	}



	private String packageName;//包名
	private String img;
	private String downloadCount;//下载量
	
	private String downloadCountStr;
	
	
	
	private String inputtime;
	private String Starttime;
	
	private String Kfname;
	private String TagName;
	private String Type;
	private String Name;
	private String Dessciption;
	private String Is_today;
	private String Is_search;
	private String Md5Wan;
	private String ContentTag;
	private String Apkid;
	private String Intro;
	
	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public String getIsTop() {
		return isTop;
	}

	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getThwartwise() {
		return thwartwise;
	}

	public void setThwartwise(String thwartwise) {
		this.thwartwise = thwartwise;
	}

	public String getPic_shiping() {
		return pic_shiping;
	}

	public void setPic_shiping(String pic_shiping) {
		this.pic_shiping = pic_shiping;
	}

	public String getYouxishiping() {
		return youxishiping;
	}

	public void setYouxishiping(String youxishiping) {
		this.youxishiping = youxishiping;
	}

	public String getSptype() {
		return sptype;
	}

	public void setSptype(String sptype) {
		this.sptype = sptype;
	}

	public String getInput_time() {
		return input_time;
	}
	public void setInput_time(String input_time) {
		this.input_time = input_time;
	}

	public String getApp_main_item_title() {
		return app_main_item_title;
	}

	public void setApp_main_item_title(String app_main_item_title) {
		this.app_main_item_title = app_main_item_title;
	}

	public String getUpdateinfo() {
		return updateinfo;
	}

	public void setUpdateinfo(String updateinfo) {
		this.updateinfo = updateinfo;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getModelid() {
		return modelid;
	}

	public void setModelid(String modelid) {
		this.modelid = modelid;
	}

	public String getDownUrl_arr() {
		return downUrl_arr;
	}

	public void setDownUrl_arr(String downUrl_arr) {
		this.downUrl_arr = downUrl_arr;
	}

	/**
	 * kaifu_time is held apart from kaifu and kaifu_name, and each has its own accessor pair.
	 */
	public void setKaifu_time(String kaifu_time) {
		this.kaifu_time = kaifu_time;
	}

	public String getKaifu_time() {
		return kaifu_time;
	}

	public void setYouxileixing_name(String youxileixing_name) {
		this.youxileixing_name = youxileixing_name;
	}

	public String getYouxileixing_name() {
		return youxileixing_name;
	}

	public void setRuanjianzhuangtai_name(String ruanjianzhuangtai_name) {
		this.ruanjianzhuangtai_name = ruanjianzhuangtai_name;
	}

	public String getRuanjianzhuangtai_name() {
		return ruanjianzhuangtai_name;
	}

	public void setKaice_time(String kaice_time) {
		this.kaice_time = kaice_time;
	}

	public String getKaice_time() {
		return kaice_time;
	}

	public void setUser_yuyue(String user_yuyue) {
		this.user_yuyue = user_yuyue;
	}

	public String getUser_yuyue() {
		return user_yuyue;
	}

	/**
	 * Accepts any int, including negative values, with no range check.
	 */
	public void setYuyue_num(int yuyue_num) {
		this.yuyue_num = yuyue_num;
	}

	public int getYuyue_num() {
		return yuyue_num;
	}

	public void setKaifu_name(String kaifu_name) {
		this.kaifu_name = kaifu_name;
	}

	public String getKaifu_name() {
		return kaifu_name;
	}

	public void setRelation_type(String relation_type) {
		this.relation_type = relation_type;
	}

	public String getRelation_type() {
		return relation_type;
	}

	/**
	 * android_sign and signature are separate fields, and this setter does not change signature.
	 */
	public void setAndroid_sign(String android_sign) {
		this.android_sign = android_sign;
	}

	public String getAndroid_sign() {
		return android_sign;
	}

	public void setKaice_zhuangtai(String kaice_zhuangtai) {
		this.kaice_zhuangtai = kaice_zhuangtai;
	}

	public String getKaice_zhuangtai() {
		return kaice_zhuangtai;
	}
}

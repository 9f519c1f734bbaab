package com.norrifen.modifysbapp.config;

import android.os.Environment;

/**
 * The app's server address, the relative paths of its endpoints, its page URLs, broadcast
 * actions and fixed values.
 * <p>
 * The server address is one setting: the system property {@code vqs.server} (for example
 * {@code http://127.0.0.1:8765}), read once when this class loads. Every host below is that
 * address. Relative paths are given to {@link com.norrifen.modifysbapp.util.HttpUtil}, which puts
 * the host in front of them.
 */
public class AppConstants {

    /** The server address (scheme, host and port, no trailing slash). */
    public static String apiHost = System.getProperty("vqs.server", "http://127.0.0.1:8765");
    public static String HOST = apiHost;
    public static String BASE_URL = apiHost;
    public static String webHost = apiHost;

    /** The app's version as it is sent to the server ("version") and shown to the user. */
    public static String appVersion = "1.0.1";
    public static String VERSION = appVersion;
    public static String version = appVersion;
    /** The channel sent as "qudao"; it also salts the token check's sign. */
    public static String channelId = "149";
    public static String SIGN_SALT = channelId;
    /** A query-string part naming the channel, appended to a path. */
    public static String channelQuery = "&qudao=" + channelId;

    /** Where downloads are saved (ends with a slash). */
    public static String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VQS/down/";

    // system
    public static String systemInfoPath = "/index.php?m=apiNew&c=system&a=systemInfo";
    public static String platformPath = "/index.php?m=apiNew&c=system&a=platform";
    public static String appUpdatePath = "/index.php?m=apiNew&c=system&a=appUpdate";
    public static String customServicePath = "/index.php?m=apiNew&c=system&a=customService";
    public static String statusPath = "/index.php?m=apiNew&c=system&a=status";
    public static String feedbackPath = "/index.php?m=apiNew&c=system&a=feedback";
    public static String updateCountPath = "/index.php?m=apiNew&c=system&a=updateCount";

    // user
    public static String loginPath = "/index.php?m=apiNew&c=user&a=login";
    public static String yzLoginPath = "/index.php?m=apiNew&c=user&a=yzLogin";
    public static String mobileLoginPath = "/index.php?m=apiNew&c=user&a=mobileLogin";
    public static String mobileCodePath = "/index.php?m=apiNew&c=user&a=mobileCode";
    public static String telRegisterPath = "/index.php?m=apiNew&c=user&a=telRegister";
    public static String wjPasswordPath = "/index.php?m=apiNew&c=user&a=wjPassword";
    public static String vxqqRegisterPath = "/index.php?m=apiNew&c=user&a=vxqqRegister";
    public static String userInfoPath = "/index.php?m=apiNew&c=user&a=userInfo";
    public static String saveUserPath = "/index.php?m=apiNew&c=user&a=saveUser";
    public static String userOutPath = "/index.php?m=apiNew&c=user&a=userOut";
    public static String backPicPath = "/index.php?m=apiNew&c=user&a=backPic";
    public static String userConcernPath = "/index.php?m=apiNew&c=user&a=userConcern";
    public static String attentionConcernPath = "/index.php?m=apiNew&c=user&a=attentionConcern";
    public static String attentionNoCarePath = "/index.php?m=apiNew&c=user&a=attentionNoCare";
    public static String attentionCardPath = "/index.php?m=apiNew&c=user&a=attentionCard";
    public static String attentionFansPath = "/index.php?m=apiNew&c=user&a=attentionFans";
    public static String attentionItemsPath = "/index.php?m=apiNew&c=user&a=attentionItems";
    public static String userCardPath = "/index.php?m=apiNew&c=user&a=userCard";
    public static String userGiftsPath = "/index.php?m=apiNew&c=user&a=userGifts";
    public static String myNewsPath = "/index.php?m=apiNew&c=user&a=myNews";
    public static String myNewsMessagePath = "/index.php?m=apiNew&c=user&a=myNewsMessage";
    public static String systemMessagePath = "/index.php?m=apiNew&c=user&a=systemMessage";
    public static String showInvitePath = "/index.php?m=apiNew&c=user&a=showInvite";
    public static String inviteNumPath = "/index.php?m=apiNew&c=user&a=inviteNum";
    public static String awardPath = "/index.php?m=apiNew&c=user&a=award";
    public static String awardInfoPath = "/index.php?m=apiNew&c=user&a=awardInfo";

    // index
    public static String indexPath = "/index.php?m=apiNew&c=index&a=index";
    public static String videoPushPath = "/index.php?m=apiNew&c=index&a=videoPush";
    public static String xinyouIndexPath = "/index.php?m=apiNew&c=index&a=xinyouIndex";
    public static String userLikePath = "/index.php?m=apiNew&c=index&a=userLike";
    public static String firstGamePath = "/index.php?m=apiNew&c=index&a=firstGame";
    public static String latestPath = "/index.php?m=apiNew&c=index&a=latest";
    public static String newGamePath = "/index.php?m=apiNew&c=index&a=newGame";
    public static String newGameQueryPath = "/index.php?m=apiNew&c=index&a=newGameQuery";
    public static String weekGamePath = "/index.php?m=apiNew&c=index&a=weekGame";
    public static String weekGameQueryPath = "/index.php?m=apiNew&c=index&a=weekGameQuery";
    public static String danjiQueryPath = "/index.php?m=apiNew&c=index&a=danjiQuery";
    public static String djDanjiPath = "/index.php?m=apiNew&c=index&a=djDanji";
    public static String wangyouPath = "/index.php?m=apiNew&c=index&a=wangyou";
    public static String crackBtItemsPath = "/index.php?m=apiNew&c=index&a=crackBtItems";
    public static String crackItemsPath = "/index.php?m=apiNew&c=index&a=crackItems";
    public static String crackItemsQueryPath = "/index.php?m=apiNew&c=index&a=crackItemsQuery";
    public static String crackIndexPath = "/index.php?m=apiNew&c=index&a=crackIndex";
    public static String canCrackPath = "/index.php?m=apiNew&c=index&a=canCrack";
    public static String biantaiPath = "/index.php?m=apiNew&c=index&a=biantai";
    public static String shoufaPath = "/index.php?m=apiNew&c=index&a=shoufa";
    public static String rankItemsType1Path = "/index.php?m=apiNew&c=index&a=rankItemsType1";
    public static String rankItemsType2Path = "/index.php?m=apiNew&c=index&a=rankItemsType2";
    public static String rankItemsType3Path = "/index.php?m=apiNew&c=index&a=rankItemsType3";
    public static String rankItemsType4Path = "/index.php?m=apiNew&c=index&a=rankItemsType4";
    public static String categoryIndexPath = "/index.php?m=apiNew&c=index&a=categoryIndex";
    public static String categoryListPath = "/index.php?m=apiNew&c=index&a=categoryList";
    public static String categoryMenuPath = "/index.php?m=apiNew&c=index&a=categoryMenu";
    public static String categoryTagPagePath = "/index.php?m=apiNew&c=index&a=categoryTagPage";
    public static String categoryTagPath = "/index.php?m=apiNew&c=index&a=categoryTag";
    public static String categoryTagQueryPath = "/index.php?m=apiNew&c=index&a=categoryTagQuery";
    public static String gameCategoryPath = "/index.php?m=apiNew&c=index&a=gameCategory";
    public static String tagGamePath = "/index.php?m=apiNew&c=index&a=tagGame";
    public static String topicIndexPath = "/index.php?m=apiNew&c=index&a=topicIndex";
    public static String topicContentPath = "/index.php?m=apiNew&c=index&a=topicContent";
    public static String topicContentQueryPath = "/index.php?m=apiNew&c=index&a=topicContentQuery";
    public static String kaifuPath = "/index.php?m=apiNew&c=index&a=kaifu";
    public static String pingcePath = "/index.php?m=apiNew&c=index&a=pingce";
    public static String fancyCategoryPath = "/index.php?m=apiNew&c=index&a=fancyCategory";
    public static String fancyGamePath = "/index.php?m=apiNew&c=index&a=fancyGame";
    public static String matchGamePath = "/index.php?m=apiNew&c=index&a=matchGame";
    public static String runGamePath = "/index.php?m=apiNew&c=index&a=runGame";
    public static String gameZonePath = "/index.php?m=apiNew&c=index&a=gameZone";
    public static String videoPath = "/index.php?m=apiNew&c=index&a=video";
    public static String videoDigPath = "/index.php?m=apiNew&c=index&a=videoDig";
    public static String videoUrlPath = "/index.php?m=apiNew&c=index&a=videoUrl";
    public static String videoGoodsPath = "/index.php?m=apiNew&c=index&a=videoGoods";
    public static String hShowPath = "/index.php?m=apiNew&c=index&a=hShow";
    public static String worthNewsPath = "/index.php?m=apiNew&c=index&a=worthNews";

    // game
    public static String contentSeePath = "/index.php?m=apiNew&c=game&a=contentSee";
    public static String allDownPath = "/index.php?m=apiNew&c=game&a=allDown";
    public static String relationGamePath = "/index.php?m=apiNew&c=game&a=relationGame";
    public static String downGameRecommendPath = "/index.php?m=apiNew&c=game&a=downGameRecommend";
    public static String collectPath = "/index.php?m=apiNew&c=game&a=collect";
    public static String cancelCollectPath = "/index.php?m=apiNew&c=game&a=cancelCollect";
    public static String collectionsPath = "/index.php?m=apiNew&c=game&a=collections";
    public static String myGamePath = "/index.php?m=apiNew&c=game&a=myGame";
    public static String myBespeakPath = "/index.php?m=apiNew&c=game&a=myBespeak";
    public static String bespeakPath = "/index.php?m=apiNew&c=game&a=bespeak";
    public static String yuyuePath = "/index.php?m=apiNew&c=game&a=yuyue";
    public static String gameReportPath = "/index.php?m=apiNew&c=game&a=gameReport";
    public static String gameStartPath = "/index.php?m=apiNew&c=game&a=gameStart";
    public static String updateAppsPath = "/index.php?m=apiNew&c=game&a=updateApps";
    public static String downLogPath = "/index.php?m=apiNew&c=game&a=downLog";
    public static String activityDownLogPath = "/index.php?m=apiNew&c=game&a=activityDownLog";
    public static String changshangContentPath = "/index.php?m=apiNew&c=game&a=changshangContent";
    public static String changshangGamePath = "/index.php?m=apiNew&c=game&a=changshangGame";
    public static String changshangRankPath = "/index.php?m=apiNew&c=game&a=changshangRank";
    public static String changshangUserPath = "/index.php?m=apiNew&c=game&a=changshangUser";
    public static String archivePath = "/index.php?m=apiNew&c=game&a=archive";

    // search
    public static String searchItemsPath = "/index.php?m=apiNew&c=search&a=searchItems";
    public static String searchKeywordsPath = "/index.php?m=apiNew&c=search&a=searchKeywords";
    public static String searchKeywordsQueryPath = "/index.php?m=apiNew&c=search&a=searchKeywordsQuery";
    public static String searchTipPath = "/index.php?m=apiNew&c=search&a=searchTip";
    public static String hotSearchPath = "/index.php?m=apiNew&c=search&a=hotSearch";

    // card
    public static String cardItemPath = "/index.php?m=apiNew&c=card&a=cardItem";
    public static String cardDetailsPath = "/index.php?m=apiNew&c=card&a=cardDetails";
    public static String cardCommentListPath = "/index.php?m=apiNew&c=card&a=cardCommentList";
    public static String cardReplyPath = "/index.php?m=apiNew&c=card&a=cardReply";
    public static String cardPostPath = "/index.php?m=apiNew&c=card&a=cardPost";
    public static String cardDiggPath = "/index.php?m=apiNew&c=card&a=cardDigg";
    public static String cardReportPath = "/index.php?m=apiNew&c=card&a=cardReport";
    public static String concernCardPath = "/index.php?m=apiNew&c=card&a=concernCard";
    public static String deleteCardCommentPath = "/index.php?m=apiNew&c=card&a=deleteCardComment";
    public static String myCardPath = "/index.php?m=apiNew&c=card&a=myCard";
    public static String commentHPostPath = "/index.php?m=apiNew&c=card&a=commentHPost";

    // comment
    public static String commentItemPath = "/index.php?m=apiNew&c=comment&a=commentItem";

    // gift
    public static String giftPath = "/index.php?m=apiNew&c=gift&a=gift";
    public static String gameGiftPath = "/index.php?m=apiNew&c=gift&a=gameGift";
    public static String giftGetPath = "/index.php?m=apiNew&c=gift&a=giftGet";

    // welfare
    public static String fuliPath = "/index.php?m=apiNew&c=welfare&a=fuli";
    public static String fuliGetPath = "/index.php?m=apiNew&c=welfare&a=fuliGet";
    public static String convertFuliPath = "/index.php?m=apiNew&c=welfare&a=convertFuli";
    public static String goodsSeePath = "/index.php?m=apiNew&c=welfare&a=goodsSee";
    public static String goodsSeeRecordPath = "/index.php?m=apiNew&c=welfare&a=goodsSeeRecord";
    public static String goodsUsePath = "/index.php?m=apiNew&c=welfare&a=goodsUse";
    public static String taskPath = "/index.php?m=apiNew&c=welfare&a=task";
    public static String taskStatusPath = "/index.php?m=apiNew&c=welfare&a=taskStatus";
    public static String specialTaskPath = "/index.php?m=apiNew&c=welfare&a=specialTask";
    public static String prizePath = "/index.php?m=apiNew&c=welfare&a=prize";
    public static String getPrizePath = "/index.php?m=apiNew&c=welfare&a=getPrize";
    public static String myPrizePath = "/index.php?m=apiNew&c=welfare&a=myPrize";
    public static String prizeUserMsgPath = "/index.php?m=apiNew&c=welfare&a=prizeUserMsg";
    public static String shareRewardPath = "/index.php?m=apiNew&c=welfare&a=shareReward";
    public static String shareCountPath = "/index.php?m=apiNew&c=welfare&a=shareCount";
    public static String activityItemsPath = "/index.php?m=apiNew&c=welfare&a=activityItems";
    public static String activityReplyPath = "/index.php?m=apiNew&c=welfare&a=activityReply";
    public static String activitySharePath = "/index.php?m=apiNew&c=welfare&a=activityShare";
    public static String discoverSharePath = "/index.php?m=apiNew&c=welfare&a=discoverShare";

    // news
    public static String newsPath = "/index.php?m=apiNew&c=news&a=news";
    public static String newsSeePath = "/index.php?m=apiNew&c=news&a=newsSee";

    // the same endpoints under other names
    public static String LOGIN_URL = loginPath;
    public static String CHECK_TOKEN_URL = yzLoginPath;
    public static String userInfoQueryPath = userInfoPath;
    public static String myGameQueryPath = myGamePath;
    public static String USER_CONCERN = userConcernPath;
    public static String CARD_REPORT = cardReportPath;
    public static String CONCERN_CARD = concernCardPath;
    public static String CARD_DIGG = cardDiggPath;
    public static String FOLLOW_USER_URL = attentionConcernPath;
    public static String UNFOLLOW_USER_URL = attentionNoCarePath;
    public static String GAME_RECOMMEND_URL = relationGamePath;
    public static String SEARCH_SUGGEST_PATH = searchTipPath;
    public static String SEARCH_URL = searchItemsPath;
    public static String COMMENT_LIST_URL = commentItemPath;
    public static String SHARE_REWARD_URL = shareRewardPath;
    public static String RESERVE_PATH = "/index.php?m=apiNew&c=game&a=yuyueContact";

    // endpoints of their own
    /** Answers the ad source as plain text ("1" = own recommendations). */
    public static String PLATFORM_URL = "/index.php?m=apiNew&c=system&a=platformText";
    public static String DOWN_RECOMMEND_URL = "/index.php?m=apiNew&c=game&a=downRecommend";
    public static String COMPANY_DETAIL_URL = "/index.php?m=apiNew&c=game&a=companyDetail";
    public static String COMPANY_COLLECT_URL = "/index.php?m=apiNew&c=game&a=companyCollect";
    public static String uploadFacePath = "/index.php?m=apiNew&c=user&a=uploadFace";
    /** Outside search (answers "errno") and the Baidu category list, both on the same server. */
    public static String searchApiUrl = apiHost + "/index.php?m=apiNew&c=search&a=external";
    public static String baiduCateUrl = apiHost + "/index.php?m=apiNew&c=baidu&a=category";

    // pages (a value is appended)
    public static String activityShowUrl = apiHost + "/web/activity?id=";
    public static String gameShareUrl = apiHost + "/web/gameShare?uid=";
    public static String shareUrl = apiHost + "/web/share?uid=";
    public static String inviteUrl = apiHost + "/web/invite?uid=";
    public static String REBATE_URL = apiHost + "/web/rebate?uid=";
    public static String loadPageUrl = apiHost + "/web/loading";
    public static String WEB_DIALOG_TYPE_ONE_URL = apiHost + "/web/exit?type=1";
    public static String WEB_DIALOG_DEFAULT_URL = apiHost + "/web/exit?type=0";
    public static String WEB_DIALOG_ERROR_URL = apiHost + "/web/error";

    // broadcast actions
    public static final String msgTag = "com.norrifen.modifysbapp.MSG";
    public static final String userIconTag = "com.norrifen.modifysbapp.USER_ICON";
    public static final String downAppTag = "com.norrifen.modifysbapp.DOWN_APP";
    public static final String installVqsTag = "com.norrifen.modifysbapp.INSTALL_VQS";
    public static final String userCatTag = "com.norrifen.modifysbapp.USER_CAT";
    public static final String ACTION_DOWNLOAD_RED_POINT = "com.norrifen.modifysbapp.DOWNLOAD_RED_POINT";
    public static final String downloadChangeAction = "com.norrifen.modifysbapp.DOWNLOAD_CHANGE";
}

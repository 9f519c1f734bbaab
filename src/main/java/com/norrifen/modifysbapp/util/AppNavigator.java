/*
 * Routes screen navigation. Small helpers build explicit Intents, add FLAG_ACTIVITY_NEW_TASK and
 * start them from any Context, while the click handlers map string codes to target activities and
 * their Bundle extras. handleItemClick is the widest entry point: it hands off to handleAppClick,
 * which falls through to handleAppModel, or to handleTypeClick. handleInfoClick mirrors
 * handleTypeClick but uses fixed titles. In the type and model handlers, codes are matched with
 * equals against literal strings, so a null code matches no branch.
 */
package com.norrifen.modifysbapp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norrifen.download.DownloadManager;
import com.norrifen.modifysbapp.activity.AppContentPagerActivity;
import com.norrifen.modifysbapp.activity.AppContentPagerActivityH5;
import com.norrifen.modifysbapp.activity.AppContentPagerActivityorWandou;
import com.norrifen.modifysbapp.activity.CompilationsContentActivity;
import com.norrifen.modifysbapp.activity.GameGiftDetailsActivity;
import com.norrifen.modifysbapp.activity.GameTopActivity;
import com.norrifen.modifysbapp.activity.H5Activity;
import com.norrifen.modifysbapp.activity.HomeHanlderActivity;
import com.norrifen.modifysbapp.activity.HotActivityActivity;
import com.norrifen.modifysbapp.activity.HotRankActivity;
import com.norrifen.modifysbapp.activity.InformationAvticity;
import com.norrifen.modifysbapp.activity.LatestRankActivity;
import com.norrifen.modifysbapp.activity.MychoujiangActivity;
import com.norrifen.modifysbapp.activity.NewGameActivity;
import com.norrifen.modifysbapp.activity.NewGameRankActivity;
import com.norrifen.modifysbapp.activity.OpenServiceActivity;
import com.norrifen.modifysbapp.activity.PingceActivity;
import com.norrifen.modifysbapp.activity.PojieContentActivity;
import com.norrifen.modifysbapp.activity.SDKWebViewActivity;
import com.norrifen.modifysbapp.activity.SingleGameActivity;
import com.norrifen.modifysbapp.activity.SubjectActivity;
import com.norrifen.modifysbapp.activity.SysActivityActivity;
import com.norrifen.modifysbapp.activity.TaskDownActivity;
import com.norrifen.modifysbapp.activity.WebGameActivity;
import com.norrifen.modifysbapp.activity.WelfareContentActivity;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.model.PositionInfo;
import com.norrifen.modifysbapp.activity.MyWebViewActivity;

/**
 * @Description ToDo:APP页面跳转封装类
 */
public class AppNavigator {

    //跳转页面 方法重载
    public static void startActivityWithBundle(Context mContext, Class<?> clx, Bundle bundle) {
        // FLAG_ACTIVITY_NEW_TASK is added so the call also works from a non-Activity Context such
        // as the Application or a Service. A null bundle just means no extras.
        Intent intent = new Intent(mContext, clx);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static void startActivity(Context mContext, Class<?> clx) {
        Intent intent = new Intent(mContext, clx);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //通过Flag参数方式跳转
    public static void startActivityWithFlags(Context mContext, Class<?> clx, int flags) {
        Intent intent = new Intent(mContext, clx);
        // setFlags first replaces any existing flags, then NEW_TASK is added, so NEW_TASK is set
        // whatever flags the caller passes.
        intent.setFlags(flags);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //通过Bundle和Flag参数方式跳转
    public static void startActivityWithBundleAndFlags(Context mContext, Class<?> clx, Bundle bundle, int flags) {
        // Same order as above: the caller's flags replace the defaults, the extras are copied, and
        // NEW_TASK is added last.
        Intent intent = new Intent(mContext, clx);
        intent.setFlags(flags);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //跳转页面 特殊需求下设置
    public static void startIntentActivity(Context mContext, Intent intent, Class<?> clx, Bundle bundle) {
        // Reuses the caller's Intent and keeps its action, data and extras. setClass overwrites
        // any component already set, and the Intent object passed in is itself modified.
        intent.setClass(mContext, clx);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //使用第三方应用打开浏览器连接到网页
    public static void openInBrowser(Context mContext, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This names an explicit component, so the stock browser package is preferred. Where
        // it is missing, the component is cleared so any available browser can open the link.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(mContext.getPackageManager()) == null) {
            intent.setComponent(null);
        }
        // If no activity at all can handle the URL, startActivity throws
        // ActivityNotFoundException.
        mContext.startActivity(intent);
    }

    //发送广播 方法重载
    public static void sendBroadcast(Context currentActivity, String broadcastKey) {
        // Sends an implicit broadcast that carries only the action string, so only receivers
        // registered for broadcastKey get it.
        Intent mIntent = new Intent();
        mIntent.setAction(broadcastKey);
        currentActivity.sendBroadcast(mIntent);
    }

    public static void sendBroadcastWithExtras(Context currentActivity, String broadcastKey, Bundle extras) {
        Intent mIntent = new Intent();
        // The extras are copied into the Intent before it is sent.
        mIntent.putExtras(extras);
        mIntent.setAction(broadcastKey);
        currentActivity.sendBroadcast(mIntent);
    }

    //处理应推点击事件
    public static void handleAppClick(AppInfo info, Context context) {
        // Null info is ignored. An empty or "0" is_down means navigate, and any other value starts
        // a download. While navigating, an empty or "0" islink goes to handleAppModel; any other
        // value opens info's url in MyWebViewActivity.
        if (info != null) {
            if (ValidationUtils.isEmptyValue(info.getIs_down())) {
                if (ValidationUtils.isEmptyValue(info.getIslink())) {
                    handleAppModel(info, context);
                } else if ("0".equals(info.getIslink())) {
                    handleAppModel(info, context);
                } else {
                    // These web view intents get no FLAG_ACTIVITY_NEW_TASK, unlike the helpers
                    // above, so this path expects context to be an Activity.
                    Intent intent = new Intent(context, MyWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", info.getUrl());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            } else if ("0".equals(info.getIs_down())) {
                if (ValidationUtils.isEmptyValue(info.getIslink())) {
                    handleAppModel(info, context);
                } else if ("0".equals(info.getIslink())) {
                    handleAppModel(info, context);
                } else {
                    Intent intent = new Intent(context, MyWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", info.getUrl());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            } else {
                // In the download branch a toast shows the title and info is queued with the
                // DownloadManager singleton; no screen is opened.
                ToastUtils.showToast(context, info.getTitle() + "正在下载");
                DownloadManager.getInstance().addDownload(info, null);
            }
        }
    }

    //处理应推应用模块
    public static void handleAppModel(AppInfo app, Context context) {
        // Separate ifs test the same modelid string, so at most one branch runs. Code 1 opens news
        // by appID, 12 opens the app detail, 17 opens the gift detail, and 20 and 21 open a
        // compilation.
        if ("1".equals(app.getModelid())) {
            Bundle bundle = new Bundle();
            bundle.putString("newsId", app.getAppID());
            startActivityWithBundle(context, InformationAvticity.class, bundle);
        }

        if ("12".equals(app.getModelid())) {
            // With a non-empty apkid, both the wandou branch and the other-channel branch open
            // AppContentPagerActivityorWandou with the whole AppInfo serialized under "app".
            // Without an apkid, AppContentPagerActivity gets the ids as strings plus other "4".
            if (ValidationUtils.isNotEmptyValue(app.getApkid())) {
                //出渠道包
                if ("wandou".equals(app.getApkid())) {
                    //豌豆荚
                    Intent intent = new Intent(context, AppContentPagerActivityorWandou.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("app", app);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    //其他渠道
                    Intent intent = new Intent(context, AppContentPagerActivityorWandou.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("app", app);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                //普通游戏应用处理
                Intent intent = new Intent(context, AppContentPagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("appId", app.getAppID());
                bundle.putString("packageName", app.getPackName());
                bundle.putString("posId", app.getPosid());
                bundle.putString("pid", app.getPid());
                bundle.putString("other", "4");
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        }

        if ("17".equals(app.getModelid())) {
            Bundle bundle = new Bundle();
            bundle.putString("gifId", app.getAppID());
            startActivityWithBundle(context, GameGiftDetailsActivity.class, bundle);
        }

        if ("18".equals(app.getModelid())) {
        }

        if ("20".equals(app.getModelid())) {
            // Codes 20 and 21 both open the compilation screen, using the app id as the
            // compilation id.
            openCompilations(context, String.valueOf(app.getAppID()));
        }

        if ("21".equals(app.getModelid())) {
            openCompilations(context, String.valueOf(app.getAppID()));

        }
    }

    public static void openCompilations(Context context, String appId) {
        Bundle bundle = new Bundle();
        // otherID is fixed at "2" here; the compilation path in handleItemClick sets no otherID.
        bundle.putString("compilationsID", appId);
        bundle.putString("otherID", "2");
        startActivityWithBundle(context, CompilationsContentActivity.class, bundle);
    }

    //处理头部点击事件
    public static void handleTypeClick(Context context, String title, String type) {
        // One Bundle is shared by every branch, and codes 3 and 21 pass it empty. Codes with no
        // branch, and code 0, start nothing.
        Bundle bundle = new Bundle();

        if ("1".equals(type)) {
            /**特惠活动**/
            startActivity(context, HotActivityActivity.class);
        } else if ("2".equals(type)) {
            /**变态游戏**/
            bundle.putString("title", title);
            // Codes 2 and 4 both open PojieContentActivity and differ only in the type extra.
            bundle.putString("type", type);
            startActivityWithBundle(context, PojieContentActivity.class, bundle);
        } else if ("3".equals(type)) {
            /**新游开测**/
            startActivityWithBundle(context, NewGameRankActivity.class, bundle);
        } else if ("4".equals(type)) {
            /**破解游戏**/
            bundle.putString("title", title);
            bundle.putString("type", type);
            startActivityWithBundle(context, PojieContentActivity.class, bundle);
        } else if ("5".equals(type)) {
            /** 任務中心**/
            startActivity(context, TaskDownActivity.class);
        } else if ("6".equals(type)) {
            /** 開服表 **/
            startActivity(context, OpenServiceActivity.class);
        } else if ("7".equals(type)) {
            ToastUtils.showToast(context, "功能开发中...");
        } else if ("8".equals(type)) {
            /**游戏中心**/
            String uid = PrefsUtils.getString("uid");
            // The URL carries the stored uid plus a signature: the MD5 hex, computed by HashUtils,
            // of the uid wrapped in fixed strings.
            bundle.putString("url", AppConstants.apiHost + "/index.php/cps/index/index/uid/" + uid + "/channel/149/sign/" + HashUtils.md5Hex("SIGN_PREFIX" + uid + "SIGN_SALT"));
            startActivityWithBundle(context, SDKWebViewActivity.class, bundle);
        } else if ("9".equals(type)) {
            /**评测**/
            startActivity(context, PingceActivity.class);
        } else if ("10".equals(type) || "11".equals(type) || "12".equals(type) || "13".equals(type)) {
            /**精品推荐**/
            bundle.putString("title", title);
            bundle.putString("type", type);
            // Codes 10 to 13 open the same list screen, which receives the raw code as its type.
            startActivityWithBundle(context, GameTopActivity.class, bundle);
        } else if ("14".equals(type)) {
            /**精选专题**/
            bundle.putString("title", title);
            bundle.putString("class", "subject");
            startActivityWithBundle(context, SubjectActivity.class, bundle);
        } else if ("0".equals(type)) {
        } else if ("15".equals(type)) {
            // Code 15 opens the code 11 list with the caller's title.
            bundle.putString("type", "11");
            bundle.putString("title", title);
            startActivityWithBundle(context, GameTopActivity.class, bundle);
        } else if ("16".equals(type)) {
            PositionInfo positionInfo = new PositionInfo();
            positionInfo.setPageType("home");
            positionInfo.setTitle(title);
            bundle.putSerializable("info", positionInfo);
            // Codes 16 and 17 pass a PositionInfo carrying the title and a pageType of "home" or
            // "dj", to WebGameActivity and SingleGameActivity respectively.
            startActivityWithBundle(context, WebGameActivity.class, bundle);
        } else if ("17".equals(type)) {/**单机游戏**/
            PositionInfo positionInfo = new PositionInfo();
            positionInfo.setTitle(title);
            positionInfo.setPageType("dj");
            bundle.putSerializable("info", positionInfo);
            startActivityWithBundle(context, SingleGameActivity.class, bundle);
        } else if ("19".equals(type)) {/**最新游戏、应用排行**/
            startActivity(context, LatestRankActivity.class);
        } else if ("20".equals(type)) {/**热门游戏**/
            startActivity(context, HotRankActivity.class);
        } else if("21".equals(type)) {//新游新应用排行
            startActivityWithBundle(context,NewGameActivity.class,bundle);
        }else if("18".equals(type)){//最新游戏排行
            // Code 18 adds position "3" to the NewGameActivity extras; code 21 opens the same
            // screen with none.
            bundle.putString("position","3");
            startActivityWithBundle(context,NewGameActivity.class,bundle);
        }
    }

    //处理首页入口
    public static void handleInfoClick(Context context, PositionInfo positionInfo, String type) {
        // Uses the same codes as handleTypeClick, but with fixed titles, and code 8 opens
        // H5Activity instead of building a signed URL. Only code 0 reads positionInfo, so it must
        // be non-null for that code.
        Bundle bundle = new Bundle();
        if ("1".equals(type)) {
            /**特惠活动**/
            startActivity(context, HotActivityActivity.class);
        } else if ("2".equals(type)) {
            /**变态游戏**/
            bundle.putString("title", "变态版");
            bundle.putString("type", type);
            startActivityWithBundle(context, PojieContentActivity.class, bundle);
        } else if ("3".equals(type)) {
            /**新游开测**/
            startActivityWithBundle(context, NewGameRankActivity.class, bundle);
        } else if ("4".equals(type)) {
            /**修改游戏**/
            bundle.putString("title", "修改版");
            bundle.putString("type", type);
            startActivityWithBundle(context, PojieContentActivity.class, bundle);
        } else if ("5".equals(type)) {
            /** 任務中心**/


            startActivity(context, TaskDownActivity.class);
        } else if ("6".equals(type)) {
            /** 開服表 **/
            startActivity(context, OpenServiceActivity.class);
        } else if ("7".equals(type)) {
            ToastUtils.showToast(context, "功能开发中...");
        } else if ("8".equals(type)) {
            /**游戏中心**/
            startActivity(context, H5Activity.class);
        } else if ("9".equals(type)) {
            /**评测**/
            startActivity(context, PingceActivity.class);
        } else if ("10".equals(type) || "11".equals(type) || "12".equals(type) || "13".equals(type)) {
            /**精品推荐**/
            bundle.putString("title", "返回");
            bundle.putString("type", type);
            startActivityWithBundle(context, GameTopActivity.class, bundle);
        } else if ("14".equals(type)) {
            /**精选专题**/
            bundle.putString("title", "精选专题");
            bundle.putString("class", "subject");
            startActivityWithBundle(context, SubjectActivity.class, bundle);
        } else if ("0".equals(type)) {

            bundle.putSerializable("info", positionInfo);
            // For code 0, a data_from of "2" goes to the task center without extras. Any other
            // value opens HomeHanlderActivity with the whole PositionInfo under "info".
            if ("2".equals(positionInfo.getData_from())) {
                startActivity(context, TaskDownActivity.class);
            } else {
                startActivityWithBundle(context, HomeHanlderActivity.class, bundle);
            }
        }
    }

    //处理主目录精品推荐应用点击事件
    public static void handleItemClick(Context context, String modelId, AppInfo3 info) {
        // modelId picks the target screen and the field of info that supplies its id. Codes 1 and
        // 6 are converted to AppInfo and routed through handleAppClick, so its download and link
        // flags apply. Code 10 calls handleTypeClick with android_sign as the type code.
        Bundle bundle = new Bundle();
        /**跳转到应用 (1)*/
        if("1".equals(modelId)){
            AppInfo app=ListViewUtil.toAppInfo(info);
            handleAppClick(app,context);
        }
        /**跳转到H5应用详情 (2)*/
        else if("2".equals(modelId)){
            bundle.putString("appId",info.getAppID());
            bundle.putString("other","3");
            startActivityWithBundle(context,AppContentPagerActivityH5.class,bundle);
        }
        /**跳转到文集列表 (3)*/
        else if("3".equals(modelId)){
            bundle.putString("compilationsID",info.getId());
            startActivityWithBundle(context,CompilationsContentActivity.class,bundle);
        }
        /**跳转到新闻 (4)*/
        else if("4".equals(modelId)){
            bundle.putString("newsId",info.getNewsId());
            startActivityWithBundle(context,InformationAvticity.class,bundle);
        }
        /**跳转到平台活动 (5)*/
        else if ("5".equals(modelId)) {
            bundle.putString("activityId", info.getId());
            startActivityWithBundle(context, SysActivityActivity.class, bundle);
        }
        /**跳转到应用 (6)*/
        else if("6".equals(modelId)){
            AppInfo app=ListViewUtil.toAppInfo(info);
            handleAppClick(app,context);
        }
        /**跳转到礼包详情 (7)*/
        else if("7".equals(modelId)){
            // The gift and welfare screens both read their id under gifId: code 7 takes it from
            // haoid and code 8 from goods_id.
            bundle.putString("gifId",info.getHaoid());
            startActivityWithBundle(context,GameGiftDetailsActivity.class,bundle);
        }
        /**跳转到福利详情 (8)*/
        else if("8".equals(modelId)){
            bundle.putString("gifId",info.getGoods_id());
            startActivityWithBundle(context, WelfareContentActivity.class,bundle);
        }
        /**跳转到MychoujiangActivity (9)*/
        else if("9".equals(modelId)){
            bundle.putString("url",info.getUrl());
            startActivityWithBundle(context, MychoujiangActivity.class,bundle);
        }
        else if("10".equals(modelId)){
            handleTypeClick(context,info.getTitle(),info.getAndroid_sign());
        }
    }
}

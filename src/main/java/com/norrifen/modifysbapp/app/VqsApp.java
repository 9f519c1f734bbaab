/*
 * Sets up the application process once at start. onCreate configures logging, sharing platforms,
 * preferences, analytics, several SDKs, the screen size and a package-change receiver, then
 * registers push if the stored push setting is on. Static fields such as appContext, screenWidth
 * and screenHeight are filled in during onCreate, so the static getters return them only after it
 * has run. initFirstRunSettings runs after PrefsUtils.init because it reads and writes
 * preferences, and it seeds the push flag that the later push check reads. A lazily created shared
 * thread pool is handed out by getThreadPool and its two aliases.
 */
package com.norrifen.modifysbapp.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dorlarex.dorlarex.d;
import com.norrifen.download.PackageReceiver;
import com.norrifen.modifysbapp.location.LocationHelper;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ReceiverUtils;
import com.norrifen.modifysbapp.util.RootChecker;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.wdj.ad.WDJmanager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.x;

/**
 * Android 应用类，应用进程启动时创建。
 */
//  注意该类内方法，都在主线程(UI线程)内执行
public class VqsApp extends MultiDexApplication {

    /**
     * Both credentials are passed to registerPush on either process branch.
     */
    public static final String miPushAppId = "YOUR_MIPUSH_APP_ID";
    public static final String miPushAppKey = "YOUR_MIPUSH_APP_KEY";

    public static boolean debugEnabled = false;
    public static boolean pushEnabled = true;
    public static boolean initialized = false;
    public static UserInfo appState;
    public static Context appContext;
    public static int screenWidth;
    public static int screenHeight;

    private static VqsApp instance;

    /**
     * Created on the first call to getThreadPool and then kept for the life of the process.
     */
    private static ExecutorService threadPool;

    /**
     * Built in onCreate from the application context, so it is null before that.
     */
    public LocationHelper cacheManager;

    public static List<String> names = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        //加载日志记录的开关
        LogUtil.enabled = true;

        //配置第三方平台
        try {
            Config.isJumptoAppStore = true;
            // 配置weixin
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
                    "YOUR_WEIXIN_APP_SECRET");
            // 配置qq
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID",
                    "YOUR_QQ_APP_KEY");
        } catch (Exception e) {
        }

        //初始化持久化
        PrefsUtils.init(this);

        //初始化工具
        x.Ext.init(this);
        MobclickAgent.openActivityDurationTrack(true);

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        //初次运行设置
        initFirstRunSettings();

        //加载界面宽高
        loadScreenSize(this);

        // getAppContext returns null until this line runs; the calls above take the application
        // itself instead.
        appContext = getApplicationContext();

        WDJmanager.getInstance().init(this);
        d.b().a();
        com.tencent.assistant.supersdk.APISDK.getInstance().initSDK(this, "1000001", "vqs-supersdk-key-5c2e", null);

        cacheManager = new LocationHelper(getApplicationContext());

        // 安装/卸载广播只送到代码里注册的接收器（清单里的收不到）
        IntentFilter packageFilter = new IntentFilter();
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of the three actions.
        packageFilter.addDataScheme("package");
        ReceiverUtils.registerWithFilter(this, new PackageReceiver(), packageFilter,
                Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_REMOVED);

        /* 设置应用内push开关 */
        if (PrefsUtils.getBoolean("system_set_item_multi_message_type")) { //开启push开关
            if (isMainProcess()) {
                // 注册push服务
                MiPushClient.registerPush(this, miPushAppId, miPushAppKey);
                MiPushClient.resumePush(appContext, null);
            } else {
                MiPushClient.registerPush(this, miPushAppId, miPushAppKey);
                MiPushClient.resumePush(appContext, null);
            }
        }

        // LOG_ON is set before init so that the setting already applies while the agent
        // initializes.
        TCAgent.LOG_ON = false;
        TCAgent.init(this);
        TCAgent.setReportUncaughtExceptions(true);
    }

    /**
     * Returns null if called before onCreate reaches its assignment.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /* 获得屏幕宽高 */
    public static int getScreenWidth() {
        // Zero until loadScreenSize has run in onCreate.
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /* 加载界面宽高 */
    private static void loadScreenSize(Context ctx) {
        // The metrics are read once at process start and are not refreshed here when the device
        // rotates.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /* 懒加载单例模式获取线程池 */
    public static ExecutorService getThreadPool() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating a pool.
        if (threadPool == null) {
            synchronized (VqsApp.class) {
                if (threadPool == null) {
                    // Five threads per core: for example, 8 cores give a fixed pool of 40 threads.
                    int poolSize = Runtime.getRuntime().availableProcessors() * 5;
                    threadPool = Executors.newFixedThreadPool(poolSize);
                }
            }
        }
        return threadPool;
    }

    /* getExecutor 与 d 即 getThreadPool */
    public static ExecutorService getExecutor() {
        return getThreadPool();
    }

    public static ExecutorService d() {
        return getThreadPool();
    }

    /**
     * 判断当前是否处于应用主进程
     */
    private boolean isMainProcess() {
        // A process matches only if both its PID and its name agree. The main process is named
        // after the package, so another process of this app with the same PID but a different name
        // gives false.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcess = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcess.equals(info.processName)) {
                return true;
            }
        }
        // Also reached when this PID is not in the list at all.
        return false;
    }

    /* 初次运行设置 */
    private void initFirstRunSettings() {
        //非初次运行
        if (PrefsUtils.getBoolean("FirstEntering")) {
            // Defaults are seeded only once. After FirstEntering is set, settings the user has
            // changed are never overwritten here.
            return;
        }
        //显示图片打开
        PrefsUtils.putBoolean2("system_set_item_show_image_type", true);
        //0流量升级点开
        PrefsUtils.putBoolean2("system_set_item_zero_flow_upgrade_type", true);
        //Root用户安装：按是否已Root设置
        PrefsUtils.putBoolean2("system_set_item_root_user_install_type", RootChecker.isRooted());
        //升级提示打开
        PrefsUtils.putBoolean2("system_set_item_app_upgrade_prompt_type", true);
        //推送打开
        PrefsUtils.setBoolean("system_set_item_multi_message_type", true);

        // Written last, so if the process dies before this line, the defaults are written again on
        // the next start.
        PrefsUtils.putBoolean2("FirstEntering", true);
    }

}

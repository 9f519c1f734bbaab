/*
 * Builds the home title bar from main_title_head_layout2: title, search box, login area and a
 * downloads entry with red dots. Scroll code drives it through setScrollProgress and
 * updateIconByScroll, which cross-fade the title against the other parts and swap the download
 * icon. A search tap opens the search screen after a network check and a two-second debounce; a
 * downloads tap logs two analytics events and opens the download manager. The download red dot
 * follows sortDownloadTasks on the DownloadManager list.
 */
package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadStatus;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.AppDownManagerActivity;
import com.norrifen.modifysbapp.activity.SearchActivity2;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.NetworkUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

/**
 * 主页管理面板
 */
public class HomeManagerHeadIconLayout extends RelativeLayout implements
        View.OnClickListener {

    private FrameLayout loginLayout;
    private FrameLayout downLayout;
    private RelativeLayout searchLayout;

    private View redPoint;

    private ImageView userIcon;

    private FragmentTabHost tabHost;

    private TextView titleText;
    private FrameLayout searchBgLayout;
    private TextView searchTextView;
    private ImageView downIcon;
    private ImageView newsIcon;
    private ImageView newsRedPoint;
    private float iconAlpha = 1;
    /**
     * Time of the last search launch for the two-second debounce; starting at 0, the first tap
     * always passes.
     */
    private long lastClickTime;

    public HomeManagerHeadIconLayout(Context context) {
        super(context);
        initView();
    }

    public HomeManagerHeadIconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.main_title_head_layout2, this);

        loginLayout = (FrameLayout) findViewById(R.id.main_title_head_login_layout);
        downLayout = (FrameLayout) findViewById(R.id.main_title_head_down_layout);
        searchLayout = (RelativeLayout) findViewById(R.id.main_title_head_search_layout);
        redPoint = findViewById(R.id.main_title_head_red_point_iv);
        newsIcon = (ImageView) findViewById(R.id.main_title_head_news_iv);
        downIcon = (ImageView) findViewById(R.id.main_title_head_down_icon_iv);

        titleText = (TextView) findViewById(R.id.main_title_head_title_tv);
        searchBgLayout = (FrameLayout) findViewById(R.id.main_title_head_search_bg_layout);
        searchTextView = (TextView) findViewById(R.id.main_title_head_searchtitle_tv);
        newsRedPoint = (ImageView) findViewById(R.id.main_title_head_news_red_point_iv);
        searchLayout.setOnClickListener(this);
        ViewUtil.setClickListener(loginLayout, this);
        ViewUtil.setClickListener(downLayout, this);
        updateRedPoint();
        // Without a network only a toast appears and lastClickTime is not updated; a failed launch
        // is printed and still counts for the debounce.
        ViewUtil.setClickListener(searchLayout, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtil.NetType.NET_NO.equals(NetworkUtil.getNetType(getContext()))){
                    ToastUtils.showToast(getContext(),getContext().getResources().getString(R.string.no_network));
                }else{
                    if (System.currentTimeMillis() - lastClickTime > 2000L) {
                        try {
                            AppNavigator.startActivity(getContext(), SearchActivity2.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            }
        });
    }

    public void setTabHost(FragmentTabHost tabHost) {
        this.tabHost = tabHost;
    }

    /**
     * Visible when any unfinished or FINISHED task exists; INSTALLED tasks alone leave it hidden.
     */
    public void updateRedPoint() {
        if (ValidationUtils.isNonEmptyList(sortDownloadTasks(DownloadManager.getInstance().getDownloadList()))) {
            redPoint.setVisibility(VISIBLE);
        } else {
            redPoint.setVisibility(GONE);
        }
    }

    /**
     * Follows the "havemsg" preference.
     */
    public void updateNewsRedPoint() {
        boolean haveMsg = PrefsUtils.getBoolean("havemsg");
        if (haveMsg) {
            newsRedPoint.setVisibility(VISIBLE);
        } else {
            newsRedPoint.setVisibility(GONE);
        }
    }

    /**
     * Right edge of the login area in parent coordinates: x 16 and width 48 give 64.
     */
    public int getUserIconWidth() {
        return (int) (loginLayout.getX() + loginLayout.getWidth());
    }

    /**
     * From Honeycomb on, view alpha is used, title at alpha and search background at 1 - alpha.
     * Earlier releases set drawable alpha: title fixed at 100 of 255, search at (1 - alpha) * 255,
     * so alpha 0.25 gives 191.
     */
    public void setIconBackgroundAlpha(float alpha) throws NoSuchMethodError {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ViewUtil.setViewAlpha(titleText, alpha);
            ViewUtil.setViewAlpha(searchBgLayout, 1 - alpha);
        } else {
            Drawable titleBackground = titleText.getBackground();
            titleBackground.setAlpha(100);
            titleText.setBackgroundDrawable(titleBackground);
            Drawable searchBackground = searchBgLayout.getBackground();
            searchBackground.setAlpha((int) ((1 - alpha) * 255));
            searchBgLayout.setBackgroundDrawable(searchBackground);
        }
    }

    public void setFoundPagerHeadTitle(String title) {
        ViewUtil.setTextIfChanged(titleText, title);
    }

    /**
     * Reapplies the last stored progress after the colour change so the fades stay where scrolling
     * left them.
     */
    public void showBlueTitle() {
        titleText.setBackgroundColor(getContext().getResources().getColor(R.color.blue));
        //颜色渐变
        setScrollProgress(iconAlpha);
        setIconBackground(true);
    }

    /**
     * Progress 0.3 gives the title 0.7 and search, login and download 0.3; the value is kept for
     * showBlueTitle.
     */
    public void setScrollProgress(float progress) {
        iconAlpha = progress;
        ViewUtil.setViewAlpha(titleText, 1 - progress);
        ViewUtil.setViewAlpha(searchBgLayout, progress);
        ViewUtil.setViewAlpha(loginLayout, progress);
        ViewUtil.setViewAlpha(downLayout, progress);
    }

    /**
     * 显示基本的白色标题栏
     */
    public void showWhiteTitle() {
        // Only login and download return to full opacity; title and search alpha are left as they
        // were.
        try {
            titleText.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            ViewUtil.setViewAlpha(loginLayout, 1);
            ViewUtil.setViewAlpha(downLayout, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIconBackground(boolean useDefaultBG) {
        //显示默认背景
        if (useDefaultBG) {
            downIcon.setImageResource(R.drawable.main_head_down_icon);
        } else {
            downIcon.setImageResource(R.drawable.main_head_down_icon_h);
        }
    }

    /**
     * Below 40 the default icon, above 80 the alternate; 40 to 80 keeps whichever was set last.
     */
    public void updateIconByScroll(int mf) {
        if (mf < 40) {
            setIconBackground(true);
        } else if (mf > 80) {
            setIconBackground(false);
        }

    }

    public void setUserIcon(String icon) {
    }

    /**
     * Only the download area is handled; other ids fall through. The red dot stays hidden until
     * updateRedPoint runs again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_head_down_layout:
                TCAgent.onEvent(getContext(), "DownTaskActivity");
                MobclickAgent.onEvent(getContext(),"DownTaskActivity");
                
                // 打开下载列表
                AppNavigator.startActivity(getContext(), AppDownManagerActivity.class);
                // 并设置图标状态
                if (redPoint.getVisibility() == View.VISIBLE) {
                    redPoint.setVisibility(GONE);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 下载列表按照一定的规则去排序
     */
    public List<DownloadInfo> sortDownloadTasks(List<DownloadInfo> apps) {
        // Example: [A running, B finished, C installed, D finished, E waiting] gives [A, E, D, B].
        // The side lists are created only when a task of their kind appears, and the result is
        // always a new list.
        LinkedList<DownloadInfo> downLoadIngList = new LinkedList<DownloadInfo>();
        LinkedList<DownloadInfo> finishDownLoadList = null;
        LinkedList<DownloadInfo> waitingDwonloadList = null;
        DownloadInfo task;
        // 未下载完成的任务排在前面；下载完成的排在后面，后出现的在前；已安装的不列出
        for (int i = 0, len = apps.size(); i < len; i++) {
            task = apps.get(i);

            if (task.getStatevalue() == DownloadStatus.FINISHED.value()
                    || task.getStatevalue() == DownloadStatus.INSTALLED.value()) {
                if (finishDownLoadList == null){
                    finishDownLoadList = new LinkedList<DownloadInfo>();
                }
                if (task.getStatevalue() == DownloadStatus.FINISHED.value()){
                    finishDownLoadList.add(0, task);
                }
            } else {
                if (waitingDwonloadList == null){
                    waitingDwonloadList = new LinkedList<DownloadInfo>();
                }
                waitingDwonloadList.add(task);
            }
        }

        // 按顺序添加下载信息
        if (ValidationUtils.isNonEmptyList(waitingDwonloadList)){
            downLoadIngList.addAll(waitingDwonloadList);
        }
        if (ValidationUtils.isNonEmptyList(finishDownLoadList)){
            downLoadIngList.addAll(finishDownLoadList);
        }
        return downLoadIngList;
    }

    public TextView getSearchTextTV() {
        return searchTextView;
    }

    /**
     * Replaces the field only; the inflated view keeps its place and listeners.
     */
    public void setSearchTextTV(TextView searchTextTV) {
        this.searchTextView = searchTextTV;
    }

    public RelativeLayout getLayout() {
        return searchLayout;
    }

    /**
     * Replaces the field only; the click listeners stay on the inflated layout.
     */
    public void setLayout(RelativeLayout layout) {
        this.searchLayout = layout;
    }

}

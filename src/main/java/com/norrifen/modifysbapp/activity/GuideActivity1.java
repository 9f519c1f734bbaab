/*
 * Runs the second guide step, which recommends apps based on the hobby JSON and gender handed over
 * by GuideActivity. onCreate posts that selection with the stored uid and crc, and a successful
 * reply fills a grid whose cells toggle apps in the selected set. The download button queues each
 * selected app with DownloadService before opening MainActivity; the other button opens
 * MainActivity directly. A request error, a nonzero error code or an exception while showing the
 * reply also opens MainActivity and finishes this screen.
 */
package com.norrifen.modifysbapp.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.download.DownloadService;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;
import com.norrifen.modifysbapp.view.SubjectGridView;
import com.tendcloud.tenddata.TCAgent;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GuideActivity1 extends FragmentActivity implements View.OnClickListener {

    private TextView titleText;
    private ImageView downButton;

    private SubjectGridView grid;

    /**
     * Apps from the last successful reply; the adapter reads this field directly, so it must be
     * set before the adapter is attached.
     */
    private List<AppInfo> recommendations = null;

    /**
     * JSON array of {type, relation_id} objects built by GuideActivity and sent as "user_select".
     */
    private String selection;

    /**
     * Apps toggled on in the grid; the download button reads this set.
     */
    HashSet<AppInfo> selected = new HashSet<AppInfo>();
    private String gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        setContentView(R.layout.activity_guide1);
        Intent intent = getIntent();
        selection = intent.getStringExtra("s");
        gender = intent.getStringExtra("gender");

        initViews();
        submitSelection();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            hideSystemUi();
    }

    public void hideSystemUi() {
        int apiVersion = Build.VERSION.SDK_INT;
        // Same split as in GuideActivity: LOW_PROFILE below API 19, sticky immersive from 19 on.
        int uiOptions = (apiVersion < 19) ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE) : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
    }

    private void submitSelection() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_select", selection);
        params.put("gender", gender);
        // uid and crc come from the preferences written by GuideActivity's login response.
        params.put("user_id", PrefsUtils.getString("uid"));
        params.put("crc", PrefsUtils.getString("crc"));
        // "xx" carries the current time in milliseconds.
        params.put("xx", System.currentTimeMillis());

        HttpUtils.post(AppConstants.fancyGamePath, params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                showRecommendations(data);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request skips the recommendations and opens MainActivity.
                startActivity(new Intent(GuideActivity1.this, MainActivity.class));
                finish();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void initViews() {

        downButton = (ImageView) findViewById(R.id.down_tv);
        titleText = (TextView) findViewById(R.id.in_tv);
        downButton.setOnClickListener(this);
        titleText.setOnClickListener(this);

        grid = (SubjectGridView) findViewById(R.id.gv);
        // A transparent selector hides the grid's default press highlight.
        grid.setSelector(new ColorDrawable(0));

    }

    private void showRecommendations(String response) {
        try {
            JSONObject result = JSON.parseObject(response);
            String errorString = result.getString("error");
            if ("0".equals(errorString)) {
                recommendations = JSONArray.parseArray(result.getString("data"), AppInfo.class);

                // The adapter is attached only after recommendations is set, because getCount and
                // getView read that field.
                RecommendAdapter adapter = new RecommendAdapter();
                grid.setAdapter(adapter);
                for (int i = 0; i < recommendations.size(); i++) {
                    final AppInfo appInfo = recommendations.get(i);
                }

            } else {
                // A nonzero error code skips this step.
                startActivity(new Intent(GuideActivity1.this, MainActivity.class));
                finish();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any exception while parsing or attaching the grid is logged and also skips to
            // MainActivity.
            startActivity(new Intent(GuideActivity1.this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.down_tv:
                // Both branches check ClickThrottle first, so a tap within a second of any earlier
                // tap on either button does nothing.
                if (ClickThrottle.isClickAllowed()) {
                    TCAgent.onEvent(this, "guide2DownBtn");
                    ListViewUtil.setImageResource((getApplication()), downButton, R.drawable.down1);
                    // The toast announces downloads only when something is selected; otherwise it
                    // announces going to the home screen.
                    if (selected.size() != 0) {
                        ToastUtils.showToast(getApplicationContext(), "开始下载");
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "进入首页");
                    }
                    for (AppInfo selApp : selected) {
                        // Apps with an empty appID are skipped and not queued.
                        if (!ValidationUtils.isEmptyValue(selApp.getAppID()))
                            DownloadService.getInstance().addDownload(selApp, null);
                    }
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.in_tv:
                if (ClickThrottle.isClickAllowed()) {
                    TCAgent.onEvent(this, "intoMain");
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                break;
        }
    }

    // Returns false when called within a second of the previous call
    public static class ClickThrottle {

        private static final int CLICK_INTERVAL_MS = 1000;

        /**
         * Static and shared by both buttons of this screen.
         */
        private static long lastClickTime;

        public static boolean isClickAllowed() {
            long now = System.currentTimeMillis();
            // The timestamp moves on every call, allowed or not, so steady tapping keeps the block
            // going: 10000 passes, 10800 and 11500 are refused (800 and 700 ms after the previous
            // call), and 12600 passes.
            boolean canClick = now - lastClickTime >= CLICK_INTERVAL_MS;
            lastClickTime = now;
            return canClick;
        }
    }

    /**
     * Serves recommendations by position and uses the position as the item id; the selected set
     * decides each cell's check image.
     */
    private class RecommendAdapter extends BaseAdapter {
        private boolean initialized;

        public RecommendAdapter() {
            this.initialized = false;
        }

        @Override
        public int getCount() {
            return recommendations.size();
        }

        @Override
        public Object getItem(int position) {
            return recommendations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on each call and its check image is set from selected, so a
            // redrawn cell shows the current choice.
            View view = View.inflate(GuideActivity1.this, R.layout.guide_item_recommend, null);
            final ImageView iconView = (ImageView) view.findViewById(R.id.iv);
            final ImageView chooseIcon = (ImageView) view.findViewById(R.id.choose);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            final AppInfo appInfo = recommendations.get(position);
            ListViewUtil.setImageResource((getApplication()), chooseIcon, selected.contains(appInfo) ? R.drawable.ok1 : R.drawable.ok2);
            Glide.with(GuideActivity1.this.getBaseContext())
                    .load(appInfo.getIcon())
                    .placeholder(R.drawable.gray_bg)
                    .error(R.drawable.gray_bg)
                    .bitmapTransform(new RoundedCornersTransformation(GuideActivity1.this.getBaseContext()))
                    .crossFade().into(iconView);
            ViewUtil.setTextIfChanged(titleView, appInfo.getTitle());
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tap feedback: the icon shrinks toward half size around its centre over 60
                    // ms; fillAfter is not set, so it returns to full size when the animation
                    // ends.
                    AnimationSet animationSet = new AnimationSet(true);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.5f, 1, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(60);
                    animationSet.addAnimation(scaleAnimation);
                    iconView.startAnimation(animationSet);
                    // A tap adds the app to selected or removes it, and switches the check image
                    // between ok1 and ok2 to match.
                    if (!selected.contains(appInfo)) {
                        selected.add(appInfo);
                        ListViewUtil.setImageResource((getApplication()), chooseIcon, R.drawable.ok1);
                    } else {
                        selected.remove(appInfo);
                        ListViewUtil.setImageResource((getApplication()), chooseIcon, R.drawable.ok2);
                    }
                }
            });
            return view;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back means this step is left only through its buttons or the fallback to
        // MainActivity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

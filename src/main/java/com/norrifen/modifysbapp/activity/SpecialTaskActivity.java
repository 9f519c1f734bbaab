/*
 * Shows the current user's special tasks in a list. Each row has the task name, a description, a
 * coin reward, an icon chosen by the task name and a status button. loadData posts the "uid"
 * preference as userid to AppConstants.specialTaskPath and, on error 0, builds an adapter whose
 * convert fills each row. Unfinished tasks get a blue button that opens RuleActivity, and finished
 * ones get a grey label with no action. A failed request shows a toast, a response with a nonzero
 * error sets no adapter, and the title bar's back area finishes the activity.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.AdapterViewHolder;
import com.norrifen.modifysbapp.adapter.BaseListAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.TaskItem;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 特殊任务
 *
 * @ClassName: SpecialTaskActivity
 */
public class SpecialTaskActivity extends BaseActivity implements OnClickListener {

    private RelativeLayout backLayout;
    private TextView titleText;
    private ListView taskList;
    /**
     * Built again on each successful load.
     */
    private BaseListAdapter<TaskItem> taskAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_task);
        initViews();
        // initViews must run first, because the request callback uses taskList, which initViews
        // looks up.
        loadData();
    }

    @Override
    public void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
        titleText = (TextView) findViewById(R.id.title_layout_backtv);
        backLayout.setOnClickListener(this);
        titleText.setText("特殊任务");

        taskList = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", PrefsUtils.getString("uid"));
        HttpUtils.request(AppConstants.specialTaskPath, params, new BaseCallback<String>() {

            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                int error = object.getIntValue("error");
                // A nonzero error is ignored: no adapter is set and no message is shown.
                if (0 == error) {
                    List<TaskItem> tasks = JSON.parseArray(object.getString("data"), TaskItem.class);
                    //列表
                    taskAdapter = new BaseListAdapter<TaskItem>(SpecialTaskActivity.this,
                            tasks, R.layout.special_task_item) {

                        @Override
                        public void convert(AdapterViewHolder holder, TaskItem item) {
                            TextView taskName = (TextView) holder.getView(R.id.special_taskitem_nametv);
                            TextView des = (TextView) holder.getView(R.id.special_des_tv);
                            TextView coinText = (TextView) holder.getView(R.id.special_coinTv);
                            TextView downText = (TextView) holder.getView(R.id.specia_task_down);
                            ImageView taskIcon = (ImageView) holder.getView(R.id.special_taskitem_iv);

                            taskName.setText((item.getName()));
                            des.setText(item.getInfo());
                            // The reward text is "+", then the amount, then 金币; for example, an
                            // amount of 5 gives "+5金币".
                            coinText.setText("+" + item.getAmount() + "金币");
                            // -1 means the name has no icon, and the image is then cleared.
                            int iconRes = getTaskIcon(item.getName());
                            if (iconRes != -1) {
                                taskIcon.setImageResource(iconRes);
                            } else {
                                taskIcon.setImageDrawable(null);
                            }
                            // Only an or_user of "1" shows the finished state; any other value,
                            // including null, shows the guidance button.
                            String orUser = item.getOr_user();
                            if ("1".equals(orUser)) {
                                downText.setText("已完成");
                                // Both branches set the text, background and click listener, so a
                                // row view reused for another item keeps nothing from its previous
                                // item. Clearing the listener makes a finished task do nothing
                                // when tapped.
                                downText.setOnClickListener(null);
                                downText.setBackgroundColor(SpecialTaskActivity.this.getResources()
                                        .getColor(R.color.black_777777));
                            } else {
                                downText.setBackgroundColor(SpecialTaskActivity.this.getResources()
                                        .getColor(R.color.blue));
                                downText.setText("任务指导");
                                downText.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        AppNavigator.startActivity(SpecialTaskActivity.this, RuleActivity.class);
                                    }
                                });
                            }
                        }
                    };
                    taskList.setAdapter(taskAdapter);

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(SpecialTaskActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Maps four exact task names to drawables and returns -1 for any other name, including null,
     * since equals is called on the constants.
     */
    private int getTaskIcon(String taskName) {
        if ("收藏游戏".equals(taskName)) {
            return R.drawable.shoucang;
        } else if ("发表帖子".equals(taskName)) {
            return R.drawable.fbtz;
        } else if ("注册账号".equals(taskName)) {
            return R.drawable.zhuce;
        } else if ("完善个人资料".equals(taskName)) {
            return R.drawable.wszl;
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back area is registered with this listener.
        switch (v.getId()) {
            case R.id.title_layout_back:
                finish();
                break;
        }
    }

}

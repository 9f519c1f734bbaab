/*
 * Builds rows for a list of reservable games: icon, name, test-stage label, reservation count,
 * test date, text, gift and a horizontal image strip. Row taps open the game through AppNavigator.
 * Reserve-button clicks go to the fragment passed in the constructor, which reads the row position
 * from the button's tag. The report and follow-up views are inflated once and shared by every row.
 * A report-link tap rebinds their listeners to the tapped game through bindDialogs and shows one
 * reused dialog; submitReport posts the form and, when the reply's error field is 0, shows the
 * follow-up dialog. setItems must run before appendItems, which adds to the list set there.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.fragment.newgame.ReserveFragment;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DeviceUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CustomHorizontalScrollView;
import com.norrifen.modifysbapp.view.MyRadioGroup;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约页面适配器
 */
public class ReserveAdapter extends BaseAdapter {
    private Context context;
    private List<AppInfo> items;
    private LayoutInflater inflater;

    private ReserveFragment fragment;

    /**
     * Both dialogs are created lazily by DialogUtils on first use and reused afterwards;
     * firstReport and firstWechat record whether creation is still pending.
     */
    private Dialog reportDialog, wechatDialog;

    private View reportView, wechatView;

    private EditText reportEdit;

    private MyRadioGroup radioGroup;

    private RadioButton radioButton1, radioButton2, radioButton3, radioButton4, radioButton5, radioButton6;

    private TextView sendReport;

    private ImageView closeReport, closeWechat;

    /**
     * Issue category sent with a report; it starts at "1" and is updated by the radio group
     * listener in bindDialogs.
     */
    private String issue = "1";

    private boolean firstWechat = true;

    private boolean firstReport = true;

    public ReserveAdapter(Context context, ReserveFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list wholesale; a null list makes getCount return 0.
     */
    public void setItems(List<AppInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Adds to the list given to setItems in place, so that list must exist and be mutable.
     */
    public void appendItems(List<AppInfo> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Scratch fields overwritten by setupImages on every bind; after a layout pass they hold the
     * last bound row's images.
     */
    String[] pageList;
    List<String> urls;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReserveHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_reserve_layout, null, false);
            holder = new ReserveHolder();
            holder.container = (RelativeLayout) convertView.findViewById(R.id.relaGame);
            holder.gameIcon = (ImageView) convertView.findViewById(R.id.imgGame);
            holder.gameName = (TextView) convertView.findViewById(R.id.txtGameName);
            holder.reportText = (TextView) convertView.findViewById(R.id.txtReport);
            holder.roleText = (TextView) convertView.findViewById(R.id.txtRole);
            holder.reserveNumText = (TextView) convertView.findViewById(R.id.txtReserveNum);
            holder.infoText = (TextView) convertView.findViewById(R.id.txtInfo);
            holder.testDateText = (TextView) convertView.findViewById(R.id.txtTestDate);
            holder.giftText = (TextView) convertView.findViewById(R.id.txtGiftInfo);
            holder.imageScroll = (CustomHorizontalScrollView) convertView.findViewById(R.id.horImageListview);
            holder.reserveButton = (Button) convertView.findViewById(R.id.btnReserve);
            //图片列表
            holder.imagesRecycler = (RecyclerView) convertView.findViewById(R.id.content_imgs_recyclerview);
            convertView.setTag(holder);
        } else
            holder = (ReserveHolder) convertView.getTag();

        //设置内容
        final AppInfo appInfo = items.get(position);

        //设置图片集合
        setupImages(holder.imagesRecycler,appInfo);

        Glide.with(context)
                .load(appInfo.getIcon())
                .transform(new RoundedCornersTransformation(context, 1))
                .error(R.drawable.def_app_item_icon)
                .placeholder(R.drawable.def_app_item_icon)
                .into(holder.gameIcon);
        holder.gameName.setText(appInfo.getTitle());
        String youxileixing;
        // Stage code "0" adds no label, "1" to "3" add their test-stage label, and any other value
        // adds the operating label; the result is appended to the type name.
        if (appInfo.getKaice_zhuangtai().equals("0")) {
            youxileixing = "";
        } else if (appInfo.getKaice_zhuangtai().equals("1")) {
            youxileixing = "|删档测试";
        } else if (appInfo.getKaice_zhuangtai().equals("2")) {
            youxileixing = "|留档测试";
        } else if (appInfo.getKaice_zhuangtai().equals("3")) {
            youxileixing = "|公测";
        } else {
            youxileixing = "|运营";
        }
        holder.roleText.setText(appInfo.getYouxileixing_name() + youxileixing);
        // Counts above 10000 are shown in units of 万 as a double: 25000 gives "2.5万人已预约", while
        // exactly 10000 stays "10000人已预约".
        String yuyueNum = appInfo.getYuyue_num() > 10000 ?
                appInfo.getYuyue_num() / 10000.0 + "万人已预约" :
                appInfo.getYuyue_num() + "人已预约";
        SpannableStringBuilder builder = new SpannableStringBuilder(yuyueNum);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_52a7ff)); //设置内容颜色
        // The span covers all but the last three characters: for "300人已预约" (7 chars) it colors
        // indices 0 to 3, "300人", leaving "已预约" plain.
        builder.setSpan(redSpan, 0, yuyueNum.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.reserveNumText.setText(builder);
        holder.testDateText.setText(appInfo.getKaice_time() + "公测");
        holder.infoText.setText(appInfo.getBriefContent());
        holder.giftText.setText(appInfo.getGift());

        holder.reserveButton.setTag(appInfo.getTitle());
        if (holder.reserveButton.getTag() != null && holder.reserveButton.getTag().equals(appInfo.getTitle())) {
            LogUtil.log("---->", appInfo.getUser_yuyue() + "===" + appInfo.getTitle());
            // A user reservation value of "0" shows the reserve-now label on a blue background;
            // any other value, including null, shows the reserved label.
            if ("0".equals(appInfo.getUser_yuyue())) {
                holder.reserveButton.setText("立即预约");
                ListViewUtil.setBackground(context, holder.reserveButton, R.drawable.bg_blue_circle_round);
            } else {
                holder.reserveButton.setText("已预约");
                ListViewUtil.setBackground(context, holder.reserveButton, R.drawable.btn_reserve_round);
            }
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打游戏详情
                AppNavigator.handleAppClick(items.get(position), context);
            }
        });
        //预约按钮点击
        holder.reserveButton.setTag(position);
        // The fragment's click handler needs the row index; the tag set just above replaces the
        // title tag set earlier.
        holder.reserveButton.setOnClickListener(fragment);
        //联系客服弹窗
        if (reportView == null) {
        // Inflated only on the first bind and shared by all rows, so only one report form exists
        // at a time.
        reportView = ViewUtil.inflateLayout(context, R.layout.report_dialog_layout);
        wechatView = ViewUtil.inflateLayout(context, R.layout.attention_wechat_dialog_layout);
        }
        holder.reportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the one report dialog is bound to the tapped row's game
                bindDialogs(reportView, items.get(position));
                // The first click creates the dialog through DialogUtils. Later clicks reuse that
                // same dialog instance.
                if (firstReport) {
                    firstReport = false;
                    reportDialog = DialogUtils.showDialog(context, reportView, 85, Gravity.CENTER, false);
                } else {
                    if (reportDialog.isShowing()) {
                        reportDialog.dismiss();
                    }
                    reportDialog.show();
                }
            }
        });

        return convertView;
    }

    /**
     * Looks up the controls inside the shared report and follow-up views and checks the first
     * radio button. It then replaces every listener, so the send button reports the game passed in
     * the latest call.
     */
    private void bindDialogs(View view, final AppInfo appInfo) {
        radioGroup = ViewUtil.findChildView(view, R.id.group);
        closeReport = ViewUtil.findChildView(view, R.id.im_close);
        closeWechat = ViewUtil.findChildView(wechatView, R.id.im_close);
        radioButton1 = ViewUtil.findChildView(radioGroup, R.id.radio_button1);
        radioButton2 = ViewUtil.findChildView(radioGroup, R.id.radio_button2);
        radioButton3 = ViewUtil.findChildView(radioGroup, R.id.radio_button3);
        radioButton4 = ViewUtil.findChildView(radioGroup, R.id.radio_button4);
        radioButton5 = ViewUtil.findChildView(radioGroup, R.id.radio_button5);
        radioButton6 = ViewUtil.findChildView(radioGroup, R.id.radio_button6);
        reportEdit = ViewUtil.findChildView(view, R.id.report_dialog_et);
        radioButton1.setChecked(true);

        sendReport = ViewUtil.findChildView(view, R.id.tv_send_report);

        // Maps the checked button to issue codes "1" to "6"; an id matching none of them leaves
        // issue unchanged.
        radioGroup.setOnCheckedChangeListener(new MyRadioGroup.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                if (checkedId == radioButton1.getId()) {
                    issue = "1";
                } else if (checkedId == radioButton2.getId()) {
                    issue = "2";
                } else if (checkedId == radioButton3.getId()) {
                    issue = "3";
                } else if (checkedId == radioButton4.getId()) {
                    issue = "4";
                } else if (checkedId == radioButton5.getId()) {
                    issue = "5";
                } else if (checkedId == radioButton6.getId()) {
                    issue = "6";
                }
            }
        });

        // A report is sent only when the app id is not empty. The trimmed text from the edit
        // field goes out as the qq parameter.
        sendReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qq = reportEdit.getText().toString().trim();
                if (ValidationUtils.isNotEmpty(appInfo.getAppID())) {
                    submitReport(appInfo.getAppID(), qq);
                }
            }
        });

        // Reachable only while the report dialog is shown, so reportDialog already exists here;
        // the typed text is cleared and the keyboard hidden.
        closeReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
                reportEdit.setText("");
                ListViewUtil.hideKeyboard(reportEdit);
            }
        });

        closeWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatDialog.dismiss();
            }
        });
    }

    /**
     * 提交游戏反馈
     *
     * @param gameId
     * @param qq
     */
    private void submitReport(String gameId, String qq) {
        // The form carries the stored uid and crc, the game id, the device brand and model joined
        // with no separator, the qq text and the chosen issue code.
        Map<String, String> params = new HashMap<>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("crc", PrefsUtils.getString("crc"));
        params.put("gameid", gameId);
        params.put("mobile", DeviceUtils.getBrand() + DeviceUtils.getModel());
        params.put("qq", qq);
        params.put("issue", issue);
        HttpUtil.post(AppConstants.gameReportPath, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Any server reply closes the report dialog and clears the text before the error
                // field is checked.
                reportDialog.dismiss();
                reportEdit.setText("");
                Log.e("result", result);
                // An error value of 0 counts as success and shows the follow-up dialog. It is
                // created on the first success and reshown on later ones, so it appears on top.
                if (JSON.parseObject(result).getIntValue("error") == 0) {
                    if (firstWechat) {
                        firstWechat = false;
                        wechatDialog = DialogUtils.showDialog(context, wechatView, 85, Gravity.CENTER, false);
                    } else {
                        if (wechatDialog.isShowing()) {
                            wechatDialog.dismiss();
                        }
                        wechatDialog.show();
                    }
                } else {
                    ToastUtils.showToast(context, "反馈失败请稍后再试");
                }
                ListViewUtil.hideKeyboard(reportEdit);
            }

            // On network failure the dialog stays open and a toast is shown.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast(context, "反馈失败请稍后再试");
            }
        });
    }

    /**
     * Caches one reserve row's views so recycled rows skip repeated findViewById calls.
     */
    class ReserveHolder {
        RelativeLayout container;
        ImageView gameIcon;
        TextView gameName;
        TextView reportText;
        TextView roleText;
        TextView reserveNumText;
        TextView infoText;
        TextView testDateText;
        CustomHorizontalScrollView imageScroll;
        TextView giftText;
        Button reserveButton;
        RecyclerView imagesRecycler;
    }

    /**
     * 设置图片列表
     * @param imagesRecycler
     * @param appInfo
     */
    private void setupImages(RecyclerView imagesRecycler,AppInfo appInfo) {
        // A new horizontal layout manager and a new ContentImgAdapter are set on every bind, so
        // recycled rows never keep the previous game's images.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        imagesRecycler.setLayoutManager(layoutManager);
        // With an empty apk id the image string is split on commas, otherwise on "|", escaped
        // because split takes a regex. For example "a.jpg,b.jpg" gives two URLs.
        if (ValidationUtils.isEmpty(appInfo.getApkid())){
            pageList = appInfo.getImg().split(",");
            urls = Arrays.asList(pageList);
        }else{
            pageList = appInfo.getImg().split("\\|");
            urls = Arrays.asList(pageList);
        }
        // The cast requires the strip's parent to be a LinearLayout. Orientation "1" gives 162dp
        // height and any other non-empty value 210dp, with width -1 (MATCH_PARENT). An empty value
        // leaves whatever size the recycled view already had.
        if (ValidationUtils.isNotEmpty(appInfo.getThwartwise())){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imagesRecycler.getLayoutParams();
            if ("1".equals(appInfo.getThwartwise())){
                layoutParams.height = FileSizeUtils.dp2px(context, 162);
                layoutParams.width = -1;
            }else{
                layoutParams.height = FileSizeUtils.dp2px(context, 210);
                layoutParams.width = -1;
            }
            imagesRecycler.setLayoutParams(layoutParams);
        }
        ContentImgAdapter adapter = new ContentImgAdapter(context, urls, appInfo);
        imagesRecycler.setAdapter(adapter);
    }

}

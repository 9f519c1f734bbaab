/*
 * Backs a ListView of recommendation sections, choosing one of six row layouts from each
 * PositionDataBean's position_info.position string. getView builds a view holder on first use,
 * stores it as the view's tag, and then binds the current item on every call. Four of the layouts
 * hold a horizontal RecyclerView whose child adapter is made once per row view and refilled on
 * each bind. Taps go to AppNavigator, praise taps send a request through HttpUtil, and company-row
 * taps go to the listener set through setListener. loadGameList fills a RecyclerView passed in by
 * the caller and keeps that adapter so refreshThreeAdapter can update it later.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.InformationAvticity;
import com.norrifen.modifysbapp.activity.SmzdwActivity;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.model.PositionDataBean;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ShortcutImageUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.CommentListLayout;
import com.norrifen.modifysbapp.view.PraiseView;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;
import com.norrifen.modifysbapp.view.SparkButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class RecommendListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Holds the same list reference the constructor received, so addItems also grows the caller's
     * list.
     */
    private List<PositionDataBean> items;

    /**
     * The view type constants must be distinct and lie in 0..getViewTypeCount()-1, because
     * ListView uses them as indexes into its pools of recycled views.
     */
    private final int typeOne = 0;

    private final int typeTwo = 1;

    private final int typeThree = 2;

    private final int typeFour = 3;
    private final int typeFive = 4;
    private final int typeCompany = 5;

    private Map<Integer, View> viewCache = new HashMap<>();
    boolean loaded = false;

    /**
     * Set only by loadGameList, and replaced on each successful load; refreshThreeAdapter updates
     * whichever adapter was stored last.
     */
    RRecommendItemThreeAdapter threeAdapter;

    public RecommendListAdapter(Context context, List<PositionDataBean> dataBeans) {
        this.items = dataBeans;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends to the shared list and redraws. A null list throws from addAll.
     */
    public void addItems(List<PositionDataBean> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so ids are not stable when items are added in front.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the server's position code to a row type. For example "7" gives typeFive (4), while
        // "5" or a null code gives typeFour, because each equals call is made on the literal. A
        // null position_info throws here.
        String itemType = items.get(position).getPosition_info().getPosition();
        if ("1".equals(itemType)) {
            return typeOne;
        } else if ("2".equals(itemType)) {
            return typeTwo;
        } else if ("3".equals(itemType)) {
            return typeThree;
        } else if ("7".equals(itemType)) {
            return typeFive;
        } else if ("9".equals(itemType)) {
            return typeCompany;
        } else {
            return typeFour;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, which is six here.
        return 6;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        // After the two switches below, only the holder that matches itemType is non-null.
        OneViewHolder oneHolder = null;
        TwoViewHolder twoHolder = null;
        ThreeViewHolder threeHolder = null;
        FourViewHolder fourHolder = null;
        FiveViewHolder fiveHolder = null;
        CompanyViewHolder companyHolder = null;

        // ListView passes back only a convertView that was made for the same view type, so the
        // casts in the reuse branch match the holder stored by the inflate branch.
        int itemType = getItemViewType(position);
        if (convertView == null) { // 第一次加载，需要创建convertView
            switch (itemType) {
                case typeOne:
                    oneHolder = new OneViewHolder();
                    // Inflates without a parent, so the row takes its size from the ListView's
                    // default layout params and not from the layout's root attributes.
                    convertView = inflater.inflate(R.layout.recommend_item_one_layout, null, false);
                    oneHolder.title = convertView.findViewById(R.id.recommend_item_one_title_tv);
                    oneHolder.updateTime = convertView.findViewById(R.id.recommend_item_one_update_tv);
                    oneHolder.recyclerView = convertView.findViewById(R.id.recommend_item_one_recyclerview);
                    oneHolder.titleLayout = convertView.findViewById(R.id.recommend_title_layout);

                    // The nested list scrolls horizontally. Its adapter is made once per row view,
                    // and bindOneItem only swaps in new data.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(convertView.getContext(), LinearLayoutManager.HORIZONTAL, false);
                    oneHolder.recyclerView.setLayoutManager(layoutManager);
                    oneHolder.adapter = new RRecommendItemAdapter(context);
                    oneHolder.recyclerView.setAdapter(oneHolder.adapter);
                    // Stores the holder so a recycled view skips the findViewById lookups.
                    convertView.setTag(oneHolder);
                    break;
                case typeTwo:
                    convertView = inflater.inflate(R.layout.recommend_item_two_layout, null, false);
                    twoHolder = new TwoViewHolder();
                    twoHolder.icon1 = convertView.findViewById(R.id.recommend_item_two_icon1_iv);
                    twoHolder.icon2 = convertView.findViewById(R.id.recommend_item_two_icon2_iv);
                    convertView.setTag(twoHolder);
                    break;
                case typeThree:
                    convertView = inflater.inflate(R.layout.recommend_item_three_layout, null, false);
                    threeHolder = new ThreeViewHolder();
                    threeHolder.pic = convertView.findViewById(R.id.recommend_item_three_pic_iv);
                    threeHolder.recyclerView = convertView.findViewById(R.id.recommend_item_three_recyclerview);

                    LinearLayoutManager threeLayoutManager = new LinearLayoutManager(convertView.getContext(), LinearLayoutManager.HORIZONTAL, false);
                    threeHolder.recyclerView.setLayoutManager(threeLayoutManager);
                    threeHolder.adapter = new RRecommendItemThreeAdapter(context);
                    threeHolder.recyclerView.setAdapter(threeHolder.adapter);
                    convertView.setTag(threeHolder);
                    break;
                case typeFour:
                    convertView = inflater.inflate(R.layout.recommend_item_four_layout, null, false);
                    fourHolder = new FourViewHolder();
                    fourHolder.pic = convertView.findViewById(R.id.recommend_item_four_pic_iv);
                    fourHolder.from = convertView.findViewById(R.id.recommend_item_four_from_tv);
                    fourHolder.name = convertView.findViewById(R.id.recommend_item_four_name_tv);
                    fourHolder.icon = convertView.findViewById(R.id.recommend_item_four_icon_iv);
                    fourHolder.des = convertView.findViewById(R.id.recommend_item_four_des_tv);
                    fourHolder.praiseView = convertView.findViewById(R.id.recommend_item_four_praiseview);
                    fourHolder.sparkButton = convertView.findViewById(R.id.recommend_item_four_sparkbtn);
                    fourHolder.num = convertView.findViewById(R.id.recommend_item_four_num_tv);
                    fourHolder.mainLayout = convertView.findViewById(R.id.recommend_four_main_layout);
                    fourHolder.praiseLayout = convertView.findViewById(R.id.recommend_item_four_praise_layout);
                    convertView.setTag(fourHolder);
                    break;
                case typeFive:
                    convertView = inflater.inflate(R.layout.recommend_five_layout, null, false);
                    fiveHolder = new FiveViewHolder();
                    fiveHolder.desc = convertView.findViewById(R.id.recommend_item_five_des_tv);
                    fiveHolder.titleLayout = convertView.findViewById(R.id.recommend_five_title_layout);
                    fiveHolder.recyclerView = convertView.findViewById(R.id.recommend_item_five_recyclerview);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    fiveHolder.recyclerView.setLayoutManager(linearLayoutManager);
                    fiveHolder.adapter = new RecommendFiveAdapter(context);
                    fiveHolder.recyclerView.setAdapter(fiveHolder.adapter);
                    convertView.setTag(fiveHolder);

                    break;
                case typeCompany:
                    convertView = inflater.inflate(R.layout.recommend_commpany_layout, null,false);
                    companyHolder = new CompanyViewHolder();
                    companyHolder.title = convertView.findViewById(R.id.recommend_commpany_v_title_tv);
                    companyHolder.layout = convertView.findViewById(R.id.recommend_commpany_layout);
                    companyHolder.recyclerView = convertView.findViewById(R.id.recommend_commpany_recyclerview);
                    LinearLayoutManager layoutManager1 = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    companyHolder.recyclerView.setLayoutManager(layoutManager1);
                    companyHolder.adapter = new RecompanyAdapter(context);
                    companyHolder.recyclerView.setAdapter(companyHolder.adapter);
                    convertView.setTag(companyHolder);
                    break;
            }
        } else {
            switch (itemType) {
                case typeOne:
                    oneHolder = (OneViewHolder) convertView.getTag();
                    break;
                case typeTwo:
                    twoHolder = (TwoViewHolder) convertView.getTag();
                    break;
                case typeThree:
                    threeHolder = (ThreeViewHolder) convertView.getTag();
                    break;
                case typeFour:
                    fourHolder = (FourViewHolder) convertView.getTag();
                    break;
                case typeFive:
                    fiveHolder = (FiveViewHolder) convertView.getTag();
                    break;
                case typeCompany:
                    companyHolder = (CompanyViewHolder) convertView.getTag();
                    break;
            }
        }

        // Binding runs on every call, for new and recycled views alike, so every listener set
        // below replaces the one from the row's previous item.
        switch (itemType) {
            case typeOne:
                bindOneItem(items.get(position), oneHolder);
                break;
            case typeTwo:
                // Needs at least two entries in position_datas. With fewer, get(1) throws
                // IndexOutOfBoundsException.
                ShortcutImageUtils.bindImageWithOptions(twoHolder.icon1, items.get(position).getPosition_datas().get(0).getThumb(), 2);
                ShortcutImageUtils.bindImageWithOptions(twoHolder.icon2, items.get(position).getPosition_datas().get(1).getThumb(), 2);
                // The listeners read items at click time through the captured final position, so a
                // tap uses whatever the list holds at that index when it is clicked.
                twoHolder.icon1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppNavigator.handleItemClick(context, items.get(position).getPosition_datas().get(0).getRelation_type(),
                                items.get(position).getPosition_datas().get(0));
                    }
                });
                twoHolder.icon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppNavigator.handleItemClick(context, items.get(position).getPosition_datas().get(1).getRelation_type(),
                                items.get(position).getPosition_datas().get(1));
                    }
                });
                break;
            case typeThree:

                if (ValidationUtils.isNotEmptyValue(items.get(position).getPosition_info().getPosition())) {
                    if ("3".equals(items.get(position).getPosition_info().getPosition())) {
                        // Uses only the first data entry: its thumb fills the picture, and its app
                        // list fills the nested row.
                        ShortcutImageUtils.bindImageWithOptions(threeHolder.pic, items.get(position).getPosition_datas().get(0).getThumb(), 8);
                        final List<AppInfo> appInfos = items.get(position).getPosition_datas().get(0).getAppInfos();
                        threeHolder.adapter.setItems(appInfos);
                        threeHolder.adapter.notifyDataSetChanged();
                        // onStringClick is left empty, so only taps on a whole app view do
                        // anything in this row.
                        threeHolder.adapter.setItemClickListener(new RRecommendItemThreeAdapter.ViewClickListener() {
                            @Override
                            public void onStringClick(String type, int position) {

                            }

                            @Override
                            public void onViewClick(View view, int position) {
                                // This position is the index inside the nested list, and it hides
                                // the outer row position.
                                AppNavigator.handleAppClick(appInfos.get(position), context);
                            }
                        });

                        threeHolder.pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The picture tap sends the section's position_info, together with
                                // its relation_turn, to the navigator.
                                AppNavigator.handleInfoClick(context, items.get(position).getPosition_info(), items.get(position).getPosition_info().getRelation_turn());
                            }
                        });
                    }
                } else {
                    Glide.with(context).load(items.get(position).getPosition_info().getIcon()).placeholder(R.drawable.gray_bg_long).error(R.drawable.gray_bg_long).transform(new RoundedCornersTransformation(context, 6)).dontAnimate().into(threeHolder.pic);
                    RecommendHorizontalAdapter2 horizontalAdapter = new RecommendHorizontalAdapter2(context);
                    threeHolder.commentList.setAdapter(horizontalAdapter);
                    horizontalAdapter.setItems(items.get(position).getPosition_datas());
                    horizontalAdapter.populateList();
                    final List positionData = items.get(position).getPosition_datas();
                    threeHolder.commentList.setItemClickListener(new CommentListLayout.ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            AppInfo3 item = (AppInfo3) positionData.get(position);
                            AppNavigator.handleItemClick(context, item.getRelation_type(), item);
                        }
                    });
                }
                break;
            case typeFour:
                // The holder is non-null here whenever the view was built or reused for typeFour,
                // so the check only guards against an unexpected tag.
                if (fourHolder != null) {
                    bindFourItem(items.get(position), fourHolder);
                }

                break;

            case typeFive:
                if (fiveHolder != null) {
                    // The section's second title is shown as the description above the nested
                    // list.
                    fiveHolder.desc.setText(items.get(position).getPosition_info().getSecond_title());
                    fiveHolder.adapter.setItems(items.get(position).getPosition_datas());
                    fiveHolder.adapter.notifyDataSetChanged();
                    final List recommendFives = items.get(position).getPosition_datas();
                    // Entries are cast to AppInfo3. A tap opens the information screen with that
                    // entry's newsid under the key "newsId".
                    fiveHolder.adapter.setItemClickListener(new RecommendFiveAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Bundle bundle = new Bundle();
                            bundle.putString("newsId", ((AppInfo3) recommendFives.get(position)).getNewsid());
                            AppNavigator.startActivityWithBundle(context, InformationAvticity.class, bundle);
                        }
                    });
                    // Tapping the title opens SmzdwActivity with the first entry's catid, but only
                    // when that catid is non-empty. The try block catches an empty list or a
                    // failed cast and only prints the stack trace.
                    fiveHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                if (ValidationUtils.isNotEmptyValue(((AppInfo3) recommendFives.get(0)).getCatid())) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("catid", ((AppInfo3) recommendFives.get(0)).getCatid());
                                    AppNavigator.startActivityWithBundle(context, SmzdwActivity.class, bundle);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                }
                break;
            case typeCompany:
                if(companyHolder != null) {
                    // The section title is shown, and the nested adapter gets the section's data
                    // entries.
                    companyHolder.title.setText(items.get(position).getPosition_info().getTitle());
                    companyHolder.adapter.setItems(items.get(position).getPosition_datas());
                    companyHolder.adapter.notifyDataSetChanged();
                    items.get(position).getPosition_info();
                    // The listener field is read when the tap happens, so setListener also works
                    // after rows are bound. With no listener set, the tap does nothing.
                    companyHolder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null)listener.onCompanyClick();
                        }
                    });
                }
                break;
        }

        return convertView;
    }

    /**
     * The holder classes cache a row's views and child adapters. Each is stored as its row view's
     * tag and read back by type in getView.
     */
    class OneViewHolder {
        TextView title;
        TextView updateTime;
        RelativeLayout titleLayout;
        RecyclerView recyclerView;
        ImageView icon;
        RelativeLayout extraLayout;

        RRecommendItemAdapter adapter;
    }

    class TwoViewHolder {
        ImageView icon1;
        ImageView icon2;
    }

    class ThreeViewHolder {
        ImageView pic;
        CommentListLayout commentList;
        RecyclerView recyclerView;
        RRecommendItemThreeAdapter adapter;
    }

    class FourViewHolder {
        ImageView pic;
        TextView from;
        TextView name;
        ImageView icon;
        TextView des;
        PraiseView praiseView;
        TextView num;
        SparkButton sparkButton;
        LinearLayout mainLayout;
        LinearLayout praiseLayout;
    }

    class FiveViewHolder {
        TextView desc;
        RelativeLayout titleLayout;
        RecyclerView recyclerView;
        RecommendFiveAdapter adapter;
    }

    class CompanyViewHolder{
        RelativeLayout layout;
        TextView title;
        RecyclerView recyclerView;
        RecompanyAdapter adapter;
    }

    /**
     * Fills the type-one row from the section info and its data entries. Because the tag is set to
     * this same list just before the test, the body runs whenever position_datas is non-null.
     */
    private void bindOneItem(final PositionDataBean item, OneViewHolder holder) {
        holder.recyclerView.setTag(item.getPosition_datas());
        if (holder.recyclerView.getTag() != null && holder.recyclerView.getTag().equals(item.getPosition_datas())) {
            holder.title.setText(item.getPosition_info().getTitle());
            holder.updateTime.setText(item.getPosition_info().getSecond_title());

            // The entries are kept for the click callbacks below, which cast them to AppInfo3 by
            // index inside the nested list.
            final List positionData = item.getPosition_datas();
            holder.adapter.setItems(positionData);
            holder.recyclerView.setAdapter(holder.adapter);
            holder.adapter.notifyDataSetChanged();
            holder.adapter.setItemClickListener(new RRecommendItemAdapter.ViewClickListener() {
                @Override
                public void onStringClick(String type, int position) {
                    AppInfo3 data = (AppInfo3) positionData.get(position);

                    AppNavigator.handleItemClick(context, data.getRelation_type(), data);
                }

                @Override
                public void onViewClick(View view, int position) {
                    // A tap on the whole view converts the entry to an AppInfo before handing it
                    // to the app-click handler, while a string tap goes to the item handler.
                    AppNavigator.handleAppClick(ListViewUtil.toAppInfo((AppInfo3) positionData.get(position)), context);
                }
            });
            // A tap on the title row sends the section's position_info and its relation_turn to
            // the navigator.
            holder.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.handleInfoClick(context, item.getPosition_info(), item.getPosition_info().getRelation_turn());
                }
            });
        }
    }

    /**
     * Fills the type-four row from the first entry of position_datas only. An empty list throws
     * IndexOutOfBoundsException on the first get(0).
     */
    private void bindFourItem(final PositionDataBean item, final FourViewHolder holder) {
        Glide.with(context).load(item.getPosition_datas().get(0).getIcon()).placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg).transform(new RoundedCornersTransformation(context)).dontAnimate().into(holder.pic);
        holder.from.setText(item.getPosition_datas().get(0).getSecond_title());
        // thumbnail(0.5f) makes Glide load a half-size preview first, shown until the full image
        // is ready.
        Glide.with(context).load(item.getPosition_datas().get(0).getThumb()).placeholder(R.drawable.gray_bg_long).error(R.drawable.gray_bg_long).transform(new RoundedCornersTransformation(context, 6)).thumbnail(0.5f).dontAnimate().into(holder.icon);
        holder.name.setText(item.getPosition_datas().get(0).getTitle());
        holder.des.setText(item.getPosition_datas().get(0).getThird_title());
        holder.num.setText(item.getPosition_datas().get(0).getGoods());
        // The tag records which entry the row shows. sendPraise compares it by identity, so a late
        // reply does not overwrite a row that has since been recycled for another item.
        holder.num.setTag(item.getPosition_datas().get(0));

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.handleItemClick(context, item.getPosition_datas().get(0).getRelation_type(), item.getPosition_datas().get(0));
            }
        });
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.handleItemClick(context, item.getPosition_datas().get(0).getRelation_type(), item.getPosition_datas().get(0));
            }
        });

        holder.praiseView.setTag(item.getPosition_datas().get(0).getTitle());
        holder.sparkButton.setTag(item.getPosition_datas().get(0).getTitle());

        // The praised state lives on the entry, not the view, so recycled rows restore it.
        // INVISIBLE keeps the spark button's space in the layout, so showing it on a tap does not
        // shift the row, while GONE removes it for entries already praised.
        if (item.getPosition_datas().get(0).isClick()) {
            holder.praiseView.setChecked(true);
            holder.sparkButton.setVisibility(View.GONE);
        } else {
            holder.praiseView.setChecked(false);
            holder.sparkButton.setVisibility(View.INVISIBLE);
        }
        // The request and the spark animation run only on the first praise of an entry. The entry
        // is marked clicked afterwards, so later taps only replay the praise animation.
        holder.praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!item.getPosition_datas().get(0).isClick()) {
                    holder.sparkButton.setVisibility(View.VISIBLE);
                    holder.sparkButton.playAnimation();
                    sendPraise(holder, item.getPosition_datas().get(0));
                }
                holder.praiseView.animatePraise();
                holder.praiseView.setChecked(true);
                item.getPosition_datas().get(0).setClick(true);
            }
        });
        // Tapping the surrounding praise layout runs the same steps as tapping the praise view.
        // Both check the same entry flag, so between them at most one request is sent per entry
        // while it stays marked.
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!item.getPosition_datas().get(0).isClick()) {
                    holder.sparkButton.setVisibility(View.VISIBLE);
                    holder.sparkButton.playAnimation();
                    sendPraise(holder, item.getPosition_datas().get(0));
                }
                holder.praiseView.animatePraise();
                holder.praiseView.setChecked(true);
                item.getPosition_datas().get(0).setClick(true);
            }
        });
    }

    /**
     * The request sends pos_data_id. On error code 0, if the row still shows this item, the count shown becomes goods + 1; for
     * example, goods "12" shows 13. goods must parse as an integer. The item's goods field is not
     * changed, so a later bind shows the unincremented value again.
     */
    private void sendPraise(final FourViewHolder holder, final AppInfo3 item) {
        Map<String, Object> map = new HashMap<>();
        // The entry's pos_data_id is the only parameter sent.
        map.put("pos_data_id", item.getPos_data_id());
        HttpUtil.requestSimple(AppConstants.videoGoodsPath, map, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Reads the numeric error field from the reply. A missing field reads as 0.
                int error = JSON.parseObject(result).getIntValue("error");
                if (error == 0 && holder.num.getTag() == item) {
                    holder.num.setText("" + (Integer.valueOf(item.getGoods()) + 1));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    /**
     * Fetches the apps related to gameid and shows them in the caller's RecyclerView. This is
     * separate from getView, and the RecyclerView must already have a layout manager to show
     * anything.
     */
    public void loadGameList(final Context context, String gameid, final RecyclerView recyclerView) {
        Map<String, Object> map = new HashMap<>();
        map.put("gameid", gameid);
        HttpUtil.requestCommon(AppConstants.relationGamePath, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    int error = jsonObject.getIntValue("error");
                    // Only error code 0 is handled. The data field is parsed as a JSON array of
                    // AppInfo objects, and any parse failure goes to the catch block below.
                    if (error == 0) {
                        String data = jsonObject.getString("data");
                        final List<AppInfo> list = JSONObject.parseArray(data, AppInfo.class);

                        // A new adapter replaces the one in threeAdapter, so refreshThreeAdapter
                        // only ever reaches the list from the latest successful load.
                        threeAdapter = new RRecommendItemThreeAdapter(context, list);
                        recyclerView.setAdapter(threeAdapter);
                        threeAdapter.setItemClickListener(new RRecommendItemThreeAdapter.ViewClickListener() {
                            @Override
                            public void onStringClick(String type, int position) {

                            }

                            @Override
                            public void onViewClick(View view, int position) {
                                // A tap opens the app at that index in the list just parsed.
                                AppNavigator.handleAppClick(list.get(position), context);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Does nothing until loadGameList has succeeded at least once.
     */
    public void refreshThreeAdapter(){
        if(threeAdapter != null){
            threeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stays null until setListener is called, and the company row checks for null before using it.
     */
    private OnCompanyClickListener listener;

    public void setListener(OnCompanyClickListener listener){
        this.listener = listener;
    }

    public interface OnCompanyClickListener{
        void onCompanyClick();
    }

}

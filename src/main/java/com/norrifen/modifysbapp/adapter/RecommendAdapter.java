/*
 * Feeds a ListView of recommendation sections, one row per PositionDataBean, picking one of five
 * row layouts from the position code in each bean's position info. getView inflates a layout and
 * tags a view holder the first time a row is built, reuses that holder when the row is recycled,
 * and then binds data inline for types two, three and five or through bindOneItem and
 * bindFourItem. Taps are routed through AppNavigator. Two paths also make network calls through
 * HttpUtil: a praise post whose success raises the shown count, and a related-game lookup that
 * fills a second horizontal list and keeps its adapter in threeItemAdapter so refreshThreeItems
 * can redraw it.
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
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.model.PositionDataBean;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ShortcutImageUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.CommentListLayout;
import com.norrifen.modifysbapp.view.GlideRoundTransform;
import com.norrifen.modifysbapp.view.PraiseView;
import com.norrifen.modifysbapp.view.SparkButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * Row listeners read items.get(position) when the tap happens, not when the row is bound, so a tap
 * acts on whatever bean sits at that index at tap time.
 */
public class RecommendAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so addItems also grows the list the caller passed in.
     */
    private List<PositionDataBean> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * View type codes must stay in the range 0 to getViewTypeCount() minus 1, because ListView
     * uses them as indexes into its recycle pools; typeFour is 3, the same value the typeThree+1
     * case labels match.
     */
    private final int typeOne = 0;
    private final int typeTwo = 1;
    private final int typeThree = 2;
    private final int typeFour = 3;
    private final int typeFive = 4;
    /**
     * Only one related-game adapter is kept for the whole adapter, not one per row, so each
     * successful loadGameList replaces the adapter that refreshThreeItems redraws.
     */
    RRecommendItemThreeAdapter threeItemAdapter;
    /**
     * Set to true in bindOneItem once a related-game load has been started for any row.
     */
    boolean gameListShown = false;

    /**
     * The inflater comes from the given context and is reused for every row inflated in getView.
     */
    public RecommendAdapter(Context context, List<PositionDataBean> items){
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends to the held list and then calls notifyDataSetChanged, so ListView asks again for the
     * count and redraws the visible rows.
     */
    public void addItems(List<PositionDataBean> items){
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id; because addItems only appends, rows that already exist
        // keep their ids.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the position code to a view type: "1" gives 0, "2" gives 1, "3" gives 2, "7" gives
        // 4, and any other code, null included, gives 3 (typeFour); for example "5" becomes
        // typeFour. Each bean must carry position info, or this call fails.
        String position_type = items.get(position).getPosition_info().getPosition();
        if ("1".equals(position_type)){
            return typeOne;
        }else if ("2".equals(position_type)){
            return typeTwo;
        }else if ("3".equals(position_type)){
            return typeThree;
        }else if ("7".equals(position_type)){
            return typeFive;
        }else {
            return typeFour;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, which are 0 through
        // 4.
        return 5;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holders are final so the anonymous listeners below can capture them, and Java then
        // requires each one to be definitely assigned on every path; that is why each case sets
        // the four unused holders to null.
        final OneViewHolder holder_one;
        final TwoViewHolder holder_two;
        final ThreeViewHolder holder_three;
        final FourViewHolder holder_four;
        final FiveViewHolder holder_five;
        final int type = getItemViewType(position);
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once and stored in a new holder.
        if (convertView == null){
            switch(type){
                case typeOne:
                    convertView = inflater.inflate(R.layout.recommend_item_one_layout,null,false);
                    holder_one = new OneViewHolder();
                    holder_five = null;
                    holder_two = null;
                    holder_three = null;
                    holder_four = null;
                    holder_one.title = (TextView)convertView.findViewById(R.id.recommend_item_one_title_tv);
                    holder_one.subtitle = (TextView)convertView.findViewById(R.id.recommend_item_one_update_tv);
                    holder_one.recyclerView = (RecyclerView)convertView.findViewById(R.id.recommend_item_one_recyclerview);
                    holder_one.titleLayout = (RelativeLayout)convertView.findViewById(R.id.recommend_title_layout);
                    holder_one.praiseLayout = (RelativeLayout)convertView.findViewById(R.id.recommend_item_one_praise_layout);
                    holder_one.secondRecyclerView = (RecyclerView)convertView.findViewById(R.id.recommend_item_one_second_recyclerview);
                    // The second list gets its horizontal layout manager here because loadGameList
                    // later sets only an adapter on it.
                    holder_one.secondRecyclerView.setLayoutManager(new LinearLayoutManager(convertView.getContext(),LinearLayoutManager.HORIZONTAL,false));
                    holder_one.layoutManager = new LinearLayoutManager(convertView.getContext(),LinearLayoutManager.HORIZONTAL,false);
                    holder_one.recyclerView.setLayoutManager(holder_one.layoutManager);
                    // Storing the holder as the tag is what lets the recycled-row branch below
                    // skip findViewById.
                    convertView.setTag(holder_one);
                    break;
                case typeTwo:
                    convertView = inflater.inflate(R.layout.recommend_item_two_layout,null,false);
                    holder_two = new TwoViewHolder();
                    holder_one = null;
                    holder_three = null;
                    holder_four = null;
                    holder_five = null;
                    holder_two.leftIcon = (ImageView)convertView.findViewById(R.id.recommend_item_two_icon1_iv);
                    holder_two.rightIcon = (ImageView)convertView.findViewById(R.id.recommend_item_two_icon2_iv);
                    convertView.setTag(holder_two);
                    break;
                case typeThree:
                    convertView = inflater.inflate(R.layout.recommend_item_three_layout,null,false);
                    holder_three = new ThreeViewHolder();
                    holder_one = null;
                    holder_two = null;
                    holder_four = null;
                    holder_five = null;
                    holder_three.picture = (ImageView)convertView.findViewById(R.id.recommend_item_three_pic_iv);
                    holder_three.recyclerView = (RecyclerView)convertView.findViewById(R.id.recommend_item_three_recyclerview);
                    LinearLayoutManager manager = new LinearLayoutManager(convertView.getContext(),LinearLayoutManager.HORIZONTAL,false);
                    holder_three.recyclerView.setLayoutManager(manager);
                    // The row's horizontal adapter is created once per inflated row; later binds
                    // only swap its items.
                    holder_three.adapter = new RRecommendItemThreeAdapter(context);
                    holder_three.recyclerView.setAdapter(holder_three.adapter);
                    convertView.setTag(holder_three);
                    break;
                // typeThree+1 evaluates to 3, which is typeFour, so every code other than 1, 2, 3
                // and 7 lands here.
                case typeThree+1:
                    convertView = inflater.inflate(R.layout.recommend_item_four_layout,null,false);
                    holder_four = new FourViewHolder();
                    holder_one = null;
                    holder_two = null;
                    holder_three = null;
                    holder_five = null;
                    holder_four.picture = (ImageView)convertView.findViewById(R.id.recommend_item_four_pic_iv);
                    holder_four.from = (TextView) convertView.findViewById(R.id.recommend_item_four_from_tv);
                    holder_four.name = (TextView)convertView.findViewById(R.id.recommend_item_four_name_tv);
                    holder_four.icon = (ImageView)convertView.findViewById(R.id.recommend_item_four_icon_iv);
                    holder_four.des = (TextView)convertView.findViewById(R.id.recommend_item_four_des_tv);
                    holder_four.praiseView = (PraiseView) convertView.findViewById(R.id.recommend_item_four_praiseview);
                    holder_four.sparkButton = (SparkButton) convertView.findViewById(R.id.recommend_item_four_sparkbtn);
                    holder_four.num = (TextView) convertView.findViewById(R.id.recommend_item_four_num_tv);
                    holder_four.mainLayout = (LinearLayout)convertView.findViewById(R.id.recommend_four_main_layout);
                    holder_four.praiseLayout = (LinearLayout) convertView.findViewById(R.id.recommend_item_four_praise_layout);
                    convertView.setTag(holder_four);
                    break;
                case typeFive:
                    convertView = inflater.inflate(R.layout.recommend_five_layout,null,false);
                    holder_five = new FiveViewHolder();
                    holder_four = null;
                    holder_one = null;
                    holder_two = null;
                    holder_three = null;
                    holder_five.description = (TextView)convertView.findViewById(R.id.recommend_item_five_des_tv);
                    holder_five.titleLayout = (RelativeLayout)convertView.findViewById(R.id.recommend_five_title_layout);
                    holder_five.recyclerView = (RecyclerView)convertView.findViewById(R.id.recommend_item_five_recyclerview);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
                    holder_five.recyclerView.setLayoutManager(linearLayoutManager);
                    // As with type three, the adapter lives for the life of the inflated row and
                    // binding only refills it.
                    holder_five.adapter = new RecommendFiveAdapter(context);
                    holder_five.recyclerView.setAdapter(holder_five.adapter);
                    convertView.setTag(holder_five);
                    break;
                // getItemViewType returns only 0 to 4, so this branch is never taken; it exists to
                // satisfy the final-assignment rule.
                default:
                    holder_one = null;
                    holder_two = null;
                    holder_three = null;
                    holder_four = null;
                    holder_five = null;
                    break;
            }
        }else {
            // ListView hands back only a convertView that was built for the same view type, so
            // each cast matches the holder that was tagged when the row was inflated.
            switch(type){
                case typeOne:
                    holder_one = (OneViewHolder)convertView.getTag();
                    holder_five = null;
                    holder_two = null;
                    holder_three = null;
                    holder_four = null;
                    break;
                case typeTwo:
                    holder_two = (TwoViewHolder)convertView.getTag();
                    holder_five = null;
                    holder_one = null;
                    holder_three = null;
                    holder_four = null;
                    break;
                case typeThree:
                    holder_three = (ThreeViewHolder)convertView.getTag();
                    holder_five = null;
                    holder_one = null;
                    holder_two = null;
                    holder_four = null;
                    break;
                case typeThree+1:
                    holder_four = (FourViewHolder)convertView.getTag();
                    holder_five = null;
                    holder_one = null;
                    holder_two = null;
                    holder_three = null;
                    break;
                case typeFive:
                    holder_five = (FiveViewHolder)convertView.getTag();
                    holder_four = null;
                    holder_one = null;
                    holder_two = null;
                    holder_three = null;
                    break;
                default:
                    holder_one = null;
                    holder_two = null;
                    holder_three = null;
                    holder_four = null;
                    holder_five = null;
                    break;
            }
        }
        switch(type){
            case typeOne:
                if (holder_one != null) {
                    bindOneItem(items.get(position),holder_one);
                }
                break;
            case typeTwo:
                // Type two rows show the first two entries of position_datas as left and right
                // images, so they need at least two entries.
                ShortcutImageUtils.bindImageWithOptions(holder_two.leftIcon,
                        items.get(position).getPosition_datas().get(0).getThumb(), 2);
                ShortcutImageUtils.bindImageWithOptions(holder_two.rightIcon,
                        items.get(position).getPosition_datas().get(1).getThumb(), 2);
                holder_two.leftIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each image opens its own entry, using that entry's relation type to pick
                        // where to navigate.
                        AppNavigator.handleItemClick(context, items.get(position)
                                .getPosition_datas().get(0).getRelation_type(),items.get(position)
                                .getPosition_datas().get(0));
                    }
                });
                holder_two.rightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppNavigator.handleItemClick(context, items.get(position)
                                .getPosition_datas().get(1).getRelation_type(),items.get(position)
                                .getPosition_datas().get(1));

                    }
                });
                break;
            case typeThree:
                if(!ValidationUtils
                        .isNotEmptyValue(items.get(position).getPosition_info().getPosition())){
                    Glide.with(context)
                            .load(items.get(position).getPosition_info().getIcon())
                            .placeholder(R.drawable.gray_bg_long)
                            .error(R.drawable.gray_bg_long)
                            .transform(new GlideRoundTransform(context, 6))
                            .dontAnimate()
                            .into(holder_three.picture);
                    final RecommendHorizontalAdapter2 horizontalAdapter = new RecommendHorizontalAdapter2(context);
                    holder_three.commentList.setAdapter(horizontalAdapter);
                    horizontalAdapter.setItems(items.get(position).getPosition_datas());
                    horizontalAdapter.populateList();
                    final List<AppInfo3> position_datas = items.get(position).getPosition_datas();
                    holder_three.commentList.setItemClickListener(new CommentListLayout.ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            AppInfo3 bas = position_datas.get(position);
                            AppNavigator.handleItemClick(context, bas.getRelation_type(),bas);
                        }
                    });

                }else if ("3".equals(items.get(position).getPosition_info().getPosition())){
                    // Type three rows show the first entry's thumbnail as a banner and that
                    // entry's app list in the row's horizontal RecyclerView.
                    ShortcutImageUtils.bindImageWithOptions(holder_three.picture,
                            items.get(position).getPosition_datas().get(0).getThumb(), 8);
                    final List<AppInfo> appInfos = items.get(position).getPosition_datas().get(0).getAppInfos();
                    // The holder's existing adapter is refilled, and notifyDataSetChanged makes it
                    // redraw for the bound row's apps.
                    holder_three.adapter.setItems(appInfos);
                    holder_three.adapter.notifyDataSetChanged();
                    // The listener is replaced on every bind, so taps index into the appInfos
                    // captured for the row now shown and not a previous occupant.
                    holder_three.adapter.setItemClickListener(new RRecommendItemThreeAdapter.ViewClickListener() {
                        @Override
                        public void onStringClick(String position, int type) {
                        }
                        @Override
                        public void onViewClick(View view, int position) {
                            AppNavigator.handleAppClick(appInfos.get(position),context);
                        }
                    });
                    // A tap on the banner opens the position info itself, using its relation_turn,
                    // not one of the entries.
                    holder_three.picture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppNavigator.handleInfoClick(context, items.get(position).getPosition_info(),
                                    items.get(position).getPosition_info().getRelation_turn());
                        }
                    });
                }
                break;
            case typeFour:
                if (holder_four != null){
                    // Only the first entry of position_datas is shown, so a type four row needs at
                    // least one entry.
                    bindFourItem(items.get(position),holder_four);
                }
                break;

            case typeFive:
                if(holder_five !=null){
                    // The second title of the position info becomes the row's description text
                    // above a horizontal news list.
                    holder_five.description.setText(items.get(position).getPosition_info().getSecond_title());
                    holder_five.adapter.setItems(items.get(position).getPosition_datas());
                    holder_five.adapter.notifyDataSetChanged();
                    // Captured as a final local so the news and title listeners use this row's
                    // list even after the row is recycled and rebound.
                    final List<AppInfo3> position_datas = items.get(position).getPosition_datas();
                    holder_five.adapter.setItemClickListener(new RecommendFiveAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Bundle bundle = new Bundle();
                            // Each news tap passes only the tapped entry's newsid, under the key
                            // "newsId".
                            bundle.putString("newsId",position_datas.get(position).getNewsid());
                            AppNavigator.startActivityWithBundle(context,InformationAvticity.class,bundle);
                        }
                    });
                    holder_five.titleLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With an empty list, get(0) throws; the catch prints it and the tap
                            // does nothing. A blank catid also does nothing, so SmzdwActivity
                            // opens only when the first entry has a non-empty catid.
                            try {
                                if(ValidationUtils
                                        .isNotEmptyValue(position_datas.get(0).getCatid())){
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("catid",position_datas.get(0).getCatid());
                                    AppNavigator.startActivityWithBundle(context,SmzdwActivity.class,bundle1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }

        }
        // The same view is handed back so ListView can recycle it for later rows of the same type.
        return convertView;
    }

    /**
     * Builds a new RRecommendItemAdapter on every bind instead of refilling a stored one, so each
     * bind sets both the data and the click listener again.
     */
    private void bindOneItem(final PositionDataBean item, final OneViewHolder holder){
        holder.title.setText(item.getPosition_info().getTitle());
        holder.subtitle.setText(item.getPosition_info().getSecond_title());
        final List<AppInfo3> datas = item.getPosition_datas();
        RRecommendItemAdapter adapter = new RRecommendItemAdapter(context,datas);
        holder.recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        // Tap routing: if an entry has a non-empty apkid, it navigates only when the apkid is
        // "wandou", and any other apkid does nothing. With no apkid and relation type "1", it
        // loads related games into the second list. Every other entry navigates by relation type.
        adapter.setItemClickListener(new RRecommendItemAdapter.ViewClickListener() {
            @Override
            public void onStringClick(String gameid, int position) {
                AppInfo3 data = datas.get(position);
                if (ValidationUtils.isNotEmptyValue(data.getApkid())){   //判断data中是否存在apkid数据
                    if ("wandou".equals(data.getApkid())){
                        AppNavigator.handleItemClick(context,data.getRelation_type(),data);
                    }
                } else if ("1".equals(data.getRelation_type())){
                    // The praise layout is shown and tagged with this row's entries as soon as the
                    // request starts, before any response arrives, so it stays visible even if the
                    // request fails.
                    loadGameList(context,gameid,holder.secondRecyclerView);
                    gameListShown = true;
                    holder.praiseLayout.setVisibility(View.VISIBLE);
                    holder.praiseLayout.setTag(datas);
                }else {
                    AppNavigator.handleItemClick(context,data.getRelation_type(),data);
                }
            }
            @Override
            public void onViewClick(View view, int position) {
                // Taps on an item's own view first convert the AppInfo3 to an AppInfo, because
                // handleAppClick takes that type.
                AppNavigator.handleAppClick(ListViewUtil.toAppInfo(datas.get(position)),context);
            }
        });
    }

    /**
     * Every view in the row is filled from the first entry of position_datas.
     */
    private void bindFourItem(PositionDataBean item, final FourViewHolder holder){
        // picture loads the entry's icon and icon loads its thumb; the thumbnail(0.5f) call on the
        // second load shows a half-resolution version first while the full image arrives.
        Glide.with(context)
                .load(item.getPosition_datas().get(0).getIcon())
                .placeholder(R.drawable.gray_bg)
                .error(R.drawable.gray_bg)
                .transform(new GlideRoundTransform(context))
                .dontAnimate()
                .into(holder.picture);
        holder.from.setText(item.getPosition_datas().get(0).getSecond_title());
        Glide.with(context)
                .load(item.getPosition_datas().get(0).getThumb())
                .placeholder(R.drawable.gray_bg_long)
                .error(R.drawable.gray_bg_long)
                .transform(new GlideRoundTransform(context,6))
                .thumbnail(0.5f)
                .dontAnimate()
                .into(holder.icon);
        holder.name.setText(item.getPosition_datas().get(0).getTitle());
        holder.des.setText(item.getPosition_datas().get(0).getThird_title());
        holder.num.setText(item.getPosition_datas().get(0).getGoods());
        // The entry object itself is set as the tag so sendPraise can check whether this row still
        // shows that entry when its response arrives.
        holder.num.setTag(item.getPosition_datas().get(0));
        final PositionDataBean dataBean = item;
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.handleItemClick(context,dataBean.getPosition_datas().get(0).getRelation_type(),dataBean.getPosition_datas().get(0));
            }
        });
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.handleItemClick(context,dataBean.getPosition_datas().get(0).getRelation_type(),dataBean.getPosition_datas().get(0));
            }
        });

        holder.praiseView.setTag(item.getPosition_datas().get(0).getTitle());
        holder.sparkButton.setTag(item.getPosition_datas().get(0).getTitle());
        // The entry's click flag sets the initial praise state. An already-praised entry hides the
        // spark button with GONE; otherwise it is INVISIBLE, which keeps its space so it can be
        // shown for the animation.
        if (item.getPosition_datas().get(0).isClick()){
            holder.praiseView.setChecked(true);
            holder.sparkButton.setVisibility(View.GONE);
        }else {
            holder.praiseView.setChecked(false);
            holder.sparkButton.setVisibility(View.INVISIBLE);
        }
        // Only an entry that has not been praised yet shows the spark, plays it and sends the
        // request. The praise animation and checked state run on every tap. Setting the flag
        // afterwards stops a second tap from sending again, and the flag is set whatever the
        // request's outcome.
        holder.praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!dataBean.getPosition_datas().get(0).isClick()){
                    holder.sparkButton.setVisibility(View.VISIBLE);
                    holder.sparkButton.playAnimation();
                    sendPraise(holder,dataBean.getPosition_datas().get(0));
                }
                holder.praiseView.animatePraise();
                holder.praiseView.setChecked(true);
                dataBean.getPosition_datas().get(0).setClick(true);
            }
        });

        // The wider praise area behaves the same as tapping the praise view directly, including
        // sending the request at most once per entry.
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!dataBean.getPosition_datas().get(0).isClick()){
                    holder.sparkButton.setVisibility(View.VISIBLE);
                    holder.sparkButton.playAnimation();
                    sendPraise(holder,dataBean.getPosition_datas().get(0));
                }
                holder.praiseView.animatePraise();
                holder.praiseView.setChecked(true);
                dataBean.getPosition_datas().get(0).setClick(true);
            }
        });
    }

    /**
     * Posts the entry's pos_data_id to videoGoodsPath. The response JSON's error field decides
     * whether the shown count changes; failures reach the empty onError, leaving the count as it
     * was while the entry stays marked as praised.
     */
    private void sendPraise(final FourViewHolder holder, final AppInfo3 data){
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("pos_data_id", data.getPos_data_id());
        HttpUtil.submit(AppConstants.videoGoodsPath, paramMap, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                // fastjson's getIntValue returns 0 for a missing key, so a response with no error
                // field is treated as success.
                int error = jsonObject.getIntValue("error");
                if (error == 0) {
                    // If the row still shows this entry, the number shown is the stored goods value
                    // plus one; for example "12" is shown as 13. The stored goods value itself stays
                    // the same.
                    if (holder.num.getTag() == data) {
                        holder.num.setText(""+(Integer.valueOf(data.getGoods())+1));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    /**
     * Requests related games for gameid. When error is 0, the "data" array is parsed into AppInfo
     * objects, shown through a new adapter on the given RecyclerView, and that adapter is stored
     * in threeItemAdapter.
     */
    public void loadGameList(final Context context, String gameid, final RecyclerView recyclerView){
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("gameid", gameid);
        HttpUtil.request(AppConstants.relationGamePath,paramMap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try{
                    JSONObject jsonObject = JSON.parseObject(result);
                    int error = jsonObject.getIntValue("error");
                    if (error == 0) {
                        final List<AppInfo> appInfos = JSONObject.parseArray(jsonObject.getString("data"),AppInfo.class);
                        // The field is overwritten on each successful load, so only the most
                        // recently loaded game list can be refreshed later.
                        threeItemAdapter = new RRecommendItemThreeAdapter(context,appInfos);
                        recyclerView.setAdapter(threeItemAdapter);
                        threeItemAdapter.setItemClickListener(new RRecommendItemThreeAdapter.ViewClickListener() {
                            @Override
                            public void onStringClick(String position, int type) {
                            }
                            @Override
                            public void onViewClick(View view, int position) {
                                // Taps index into the appInfos parsed for this response, so each
                                // loaded list opens its own apps.
                                AppNavigator.handleAppClick(appInfos.get(position),context);
                            }
                        });

                    }
                }catch (Exception e){
                    // Unparseable JSON or a missing data field ends up here; the exception is
                    // printed and the RecyclerView keeps whatever adapter it had.
                    e.printStackTrace();
                }
            }

            // Errors, cancellation and completion are ignored, so a failed load leaves the second
            // list unchanged.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Does nothing until a related-game list has loaded; after that it redraws only the most
     * recent one, for example after the state of the apps it lists has changed.
     */
    public void refreshThreeItems(){
        if (threeItemAdapter != null){
            threeItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Views of a type one row: a title, a subtitle, the main horizontal list, and a second list
     * plus a praise area that bindOneItem fills and shows on demand.
     */
    class OneViewHolder{
        TextView title;
        TextView subtitle;
        RecyclerView recyclerView;
        RelativeLayout titleLayout;
        ImageView icon;
        RecyclerView secondRecyclerView;
        RelativeLayout praiseLayout;
        LinearLayoutManager layoutManager;
    }

    /**
     * Views of a type two row: two side-by-side images, each bound to one of the row's first two
     * entries.
     */
    class TwoViewHolder{
        ImageView leftIcon;
        ImageView rightIcon;
    }

    /**
     * The adapter is made once when the row is inflated and refilled on each bind of a type three
     * row.
     */
    class ThreeViewHolder{
        ImageView picture;
        RecyclerView recyclerView;
        RRecommendItemThreeAdapter adapter;
        CommentListLayout commentList;
    }

    /**
     * num shows the entry's goods count and also carries the bound entry as its tag, which
     * sendPraise compares against before it updates the text.
     */
    class FourViewHolder{
        ImageView picture;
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

    /**
     * description shows the position info's second title; adapter feeds the horizontal news list
     * and is refilled on each bind.
     */
    class FiveViewHolder{
        TextView description;
        RelativeLayout titleLayout;
        RecyclerView recyclerView;
        RecommendFiveAdapter adapter;
    }

}

/*
 * Supplies list rows for PositionInfoBean entries, choosing one of three layouts from each entry's
 * position string: "7" gives a titled vertical app list, "8" gives a pair of images, and anything
 * else gives an app list with a tab row. On first use, getView inflates the layout and stores a
 * holder in the view's tag; recycled views get their holder back from the tag. In both cases a
 * shared switch then binds the title, the app list and the click handlers. All clicks go to
 * AppNavigator with the constructor's context. addItems appends a page of entries and records the
 * page number, which binding only logs.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.PositionInfoBean;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ShortcutImageUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.util.List;

/**
 * 游戏页面 bottom布局适配器
 */

public class RecommendAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<PositionInfoBean> items;
    private final int numOne = 1;
    private final int numTwo = 2;
    private final int numThree = 3;
    private final int numFour = 4;
    private final int numFive = 5;
    private final int numSix = 6;
    /**
     * View type codes returned by getItemViewType; the framework needs each to be in the range 0
     * to getViewTypeCount() - 1, so they must stay below 10.
     */
    private final int typeFiveRow = 7;
    private final int typeImagePair = 8;
    private final int typeBottomLike = 9;
    /**
     * Last page number passed to addItems; getView only reads it for the log line.
     */
    private int page;
    /**
     * The given list is kept as the backing list and later extended in place by addItems, so it
     * must be mutable.
     */
    public RecommendAdapter2(Context context, List<PositionInfoBean> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends to the same backing list, then notifies so visible rows are rebound; an empty list
     * still triggers a refresh.
     */
    public void addItems(List<PositionInfoBean> list,int page) {
        items.addAll(list);
        this.page = page;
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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position "7" returns 7 and "8" returns 8, while "3" or a null position falls
        // through to 9, because the literal's equals handles null.
        PositionInfoBean item = items.get(position);
        String position1 = item.getPosition_info().getPosition();
        if ("7".equals(position1)) {
            return typeFiveRow;
        } else if ("8".equals(position1)) {
            return typeImagePair;
        }
        return typeBottomLike;
    }

    @Override
    public int getViewTypeCount() {
        // Returns 10 so that types 7, 8 and 9 fall inside 0..9; types 0 to 6 are never produced.
        return 10;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder for currentType is assigned below; the other two stay null, and the bind
        // switch checks for null before using them.
        FiveRowHolder holder1 = null;
        ImagePairHolder holder2 = null;
        BottomLikeHolder holder3 = null;
        int currentType = getItemViewType(position);
        if (convertView == null) {
            switch (currentType){
                case typeFiveRow: {
                    convertView = inflater.inflate(R.layout.recommend_five_layout, null, false);
                    holder1 = new FiveRowHolder();
                    holder1.desc = ViewUtil.findChildView(convertView, R.id.recommend_item_five_des_tv);
                    holder1.titleLayout = ViewUtil.findChildView(convertView, R.id.recommend_five_title_layout);
                    holder1.recycler = ViewUtil.findChildView(convertView, R.id.recommend_item_five_recyclerview);
                    // Each newly inflated titled-list row gets its own vertical layout manager and
                    // ChoiceOneAdapter; recycled rows keep them and only receive new data through
                    // setApps.
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(context,
                            LinearLayoutManager.VERTICAL, false);
                    holder1.recycler.setLayoutManager(mLayoutManager);
                    holder1.adapter = new ChoiceOneAdapter(context);
                    holder1.recycler.setAdapter(holder1.adapter);
                    convertView.setTag(holder1);
                }
                break;
                case typeImagePair: {
                    convertView = inflater.inflate(R.layout.item_choice_one, null, false);
                    holder2 = new ImagePairHolder();
                    holder2.leftImage = (ImageView) convertView.findViewById(R.id.imgLeft);
                    holder2.rightImage = (ImageView) convertView.findViewById(R.id.imgRight);
                    convertView.setTag(holder2);
                }
                break;
                case typeBottomLike: {
                    convertView = inflater.inflate(R.layout.choice_bottom_like, null, false);
                    holder3 = new BottomLikeHolder();
                    holder3.desc = ViewUtil.findChildView(convertView, R.id.recommend_item_five_des_tv);
                    holder3.tabLayout = ViewUtil.findChildView(convertView, R.id.lineTab);
                    holder3.moreButton = ViewUtil.findChildView(convertView, R.id.txtMore);
                    holder3.recycler = ViewUtil.findChildView(convertView, R.id.recommend_item_five_recyclerview);
                    // The "more" button is always hidden for this row type.
                    holder3.moreButton.setVisibility(View.GONE);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(context,
                            LinearLayoutManager.VERTICAL, false);
                    holder3.recycler.setLayoutManager(mLayoutManager);
                    holder3.adapter = new ChoiceOneAdapter(context);
                    holder3.recycler.setAdapter(holder3.adapter);
                    // The tab row is hidden at inflation time when the row has no entries. Its
                    // visibility is set again each time the row is bound below.
                    if (items.get(position).getPosition_data().size()==0){
                        holder3.tabLayout.setVisibility(View.GONE);
                    }
                    convertView.setTag(holder3);
                }
                break;
            }
        }
        else{
            // The framework only hands back a convertView built for the same view type, so the tag
            // can be cast to the matching holder.
            switch (currentType){
                case typeFiveRow:
                    holder1 = (FiveRowHolder)convertView.getTag();
                    break;
                case typeImagePair:
                    holder2 = (ImagePairHolder)convertView.getTag();
                    break;
                case typeBottomLike:
                    holder3 = (BottomLikeHolder)convertView.getTag();
                    break;
            }
        }
        switch (currentType){
            case typeFiveRow:{
                if (holder1 != null) {
                    // The list is captured by the item listener, so an inner click position
                    // indexes the apps of this entry.
                    final List<AppInfo> data = items.get(position).getPosition_data();
                    holder1.desc.setText(items.get(position).getPosition_info().getTitle());
                    holder1.adapter.setApps(data);
                    holder1.adapter.setOnItemClickListener(new ChoiceOneAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            AppNavigator.handleAppClick(data.get(position),context);
                        }
                    });
                    // The listener is replaced on every bind, so a recycled title row opens the
                    // entry at its current position.
                    holder1.titleLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppNavigator.handleInfoClick(context, items.get(position).getPosition_info(), items.get(position).getPosition_info().getRelation_turn());
                        }
                    });
                }
            }
            break;
            case typeImagePair:{
                if (holder2 != null) {
                    final List<AppInfo> positionData = items.get(position).getPosition_data();
                    // Binding reads entries 0 and 1, so an entry of this type needs at least two
                    // apps in its position data.
                    ShortcutImageUtils.bindImageWithOptions(holder2.leftImage, positionData.get(0).getThumb(), 2);
                    ShortcutImageUtils.bindImageWithOptions(holder2.rightImage, positionData.get(1).getThumb(), 2);
                    holder2.leftImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // At click time the entry is read again by row position, and the left
                            // image's app title and android sign are passed on.
                            AppNavigator.handleTypeClick(context,items.get(position).getPosition_data().get(0).getTitle(),items.get(position).getPosition_data().get(0).getAndroid_sign());
                        }
                    });
                    holder2.rightImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppNavigator.handleTypeClick(context,items.get(position).getPosition_data().get(1).getTitle(),items.get(position).getPosition_data().get(1).getAndroid_sign());
                        }
                    });
                }
            }
            break;
            case typeBottomLike:{
                if (holder3 != null) {
                    Log.i("page_2","-----"+page);
                    final List<AppInfo> data = items.get(position).getPosition_data();
                    holder3.desc.setText(items.get(position).getPosition_info().getTitle());
                    // Visibility is set on every bind because a recycled view may come from a row
                    // whose data was empty or not empty.
                    holder3.tabLayout.setVisibility(data.size() == 0 ? View.GONE : View.VISIBLE);
                    holder3.adapter.setApps(data);
                    holder3.adapter.setOnItemClickListener(new ChoiceOneAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            AppNavigator.handleAppClick(data.get(position),context);
                        }
                    });
                }
            }
            break;
        }
        return convertView;
    }

    /**
     * Caches the titled-list row's views and its inner adapter, so a rebind does not look them up
     * again.
     */
    class FiveRowHolder{
        TextView desc;
        RecyclerView recycler;
        ChoiceOneAdapter adapter;
        RelativeLayout titleLayout;
    }
    class ImagePairHolder{
        ImageView leftImage;
        ImageView rightImage;
    }
    /**
     * Caches the tab-row list's views; moreButton is kept only so it can be hidden at inflation.
     */
    class BottomLikeHolder{
        TextView desc;
        RecyclerView recycler;
        ChoiceOneAdapter adapter;
        LinearLayout tabLayout;
        TextView moreButton;
    }

}

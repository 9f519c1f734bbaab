/*
 * Lets the user choose category icons to add, showing icons from the server in a four-column grid,
 * each with an add/added button. onCreate sets up the grid and back button, then loadIcons
 * requests the menu list. On success, removeSelected drops icons that match titles already stored
 * through IconDao, and then the inner IconAdapter is attached; it reads the shared icons field.
 * Tapping an icon image opens a screen chosen by the icon's type. Tapping its button flips the
 * icon's click flag, restyles the button, and saves or deletes the icon through IconDao.
 */
package com.norrifen.modifysbapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.IconInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.IconDao;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IconEditActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private IconAdapter adapter;
    private RelativeLayout backLayout;
    /**
     * The list the adapter reads; each successful response replaces it before the adapter is
     * created.
     */
    private List<IconInfo> icons = new ArrayList<>();
    private List<IconInfo> selectedIcons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_edit);
        initViews();
        loadIcons();
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.icon_edit_recyclerview);
        // Four icons per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void loadData() {

    }

    private void loadIcons() {
        HashMap<String, Object> params = new HashMap<>();
        // The request sends an empty parameter map.
        HttpUtil.request(AppConstants.categoryMenuPath, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("result", result);
                JSONObject responseObject = JSON.parseObject(result);
                // With a nonzero error code, or on failure (onError is empty), no adapter is set
                // and the grid stays blank.
                if (responseObject.getIntValue("error") == 0) {
                    icons = JSON.parseArray(responseObject.getString("data"), IconInfo.class);
                    // Filtering runs before the adapter exists, so getItemCount counts only the
                    // remaining icons.
                    removeSelected(icons);
                    adapter = new IconAdapter();
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    /**
     * Removes from list, in place, every entry whose title contains the title of any stored icon.
     * With no stored icons the list is left as it is. Any exception, such as a null title, is
     * printed, and entries already removed stay removed.
     */
    public void removeSelected(List<IconInfo> list) {
        try {
            if (ValidationUtils.isNonEmptyList(IconDao.getInstance().findAllIcons())) {
                List<IconInfo> selctedIcnos = IconDao.getInstance().findAllIcons();
                // Walking i downward keeps the indices of entries not yet visited valid after a
                // remove.
                for (int i = list.size() - 1; i >= 0; i--) {
                    for (int j = 0; j < selctedIcnos.size(); j++) {
                        // The match is by substring: a stored title "RPG" removes both "RPG" and
                        // "Action RPG". The break stops at the first match so an entry is removed
                        // only once.
                        if (list.get(i).getTitle().contains(selctedIcnos.get(j).getTitle())) {
                            list.remove(i);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class IconAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder mHolder, int position) {
            bindItemView((IconViewHolder) mHolder, position);
        }

        public IconAdapter() {

        }

        public IconViewHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(IconEditActivity.this).inflate(R.layout.icon_edit_item, null, false);
            return new IconViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // The count comes from the shared icons field, which is already filtered when the
            // adapter is created.
            return icons.size();
        }

        public void bindItemView(IconViewHolder mHolder, int position) {
            // iconInfo is the same object held in icons, so a click flag set in a listener
            // persists when the row is bound again.
            final IconInfo iconInfo = icons.get(position);
            final IconViewHolder holder = mHolder;
            Glide.with(IconEditActivity.this).load(iconInfo.getThumb()).into(mHolder.icon);
            mHolder.name.setText(iconInfo.getTitle());
            // The click flag picks the button state: "已添加" in white text on the blue background,
            // otherwise "添加" in blue text on the white background.
            if (iconInfo.isClick()) {
                mHolder.addButton.setText("已添加");
                mHolder.addButton.setTextColor(Color.parseColor("#ffffff"));
                ListViewUtil.setBackground(IconEditActivity.this, mHolder.addButton, R.drawable.icon_edit_btn_blue_bg);
            } else {
                mHolder.addButton.setTextColor(Color.parseColor("#2896d0"));
                mHolder.addButton.setText("添加");
                ListViewUtil.setBackground(IconEditActivity.this, mHolder.addButton, R.drawable.icon_edit_btn_white_bg);
            }
            mHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type "1" goes to AppNavigator.handleTypeClick with the title and relation
                    // id. Type "2" opens RecommendCatContentActivity with the relation id under
                    // "type". Type "3" opens TagGameActivity with "tag_id" and "tagname". Any
                    // other value does nothing.
                    switch (iconInfo.getType()) {
                        case "1":
                            AppNavigator.handleTypeClick(IconEditActivity.this, iconInfo.getTitle(), iconInfo.getRelation_id());
                            break;
                        case "2":
                            Bundle bundle = new Bundle();
                            bundle.putString("title", iconInfo.getTitle());
                            bundle.putString("type", iconInfo.getRelation_id());
                            AppNavigator.startActivityWithBundle(IconEditActivity.this, RecommendCatContentActivity.class, bundle);
                            break;
                        case "3":
                            Bundle tbundle = new Bundle();
                            tbundle.putString("tag_id", iconInfo.getRelation_id());
                            tbundle.putString("tagname", iconInfo.getTitle());
                            AppNavigator.startActivityWithBundle(IconEditActivity.this, TagGameActivity.class, tbundle);
                            break;
                        default:
                            break;
                    }
                }
            });
            mHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap changes the model flag, the button style and the stored record
                    // together. Removal deletes by relation id, while adding saves the whole
                    // IconInfo.
                    if (iconInfo.isClick()) {
                        iconInfo.setClick(false);
                        holder.addButton.setTextColor(Color.parseColor("#2896d0"));
                        holder.addButton.setText("添加");
                        ListViewUtil.setBackground(IconEditActivity.this, holder.addButton, R.drawable.icon_edit_btn_white_bg);
                        IconDao.getInstance().deleteByRelationId(iconInfo.getRelation_id());
                    } else {
                        iconInfo.setClick(true);
                        IconDao.getInstance().saveIcon(iconInfo);
                        holder.addButton.setText("已添加");
                        holder.addButton.setTextColor(Color.parseColor("#ffffff"));
                        ListViewUtil.setBackground(IconEditActivity.this, holder.addButton, R.drawable.icon_edit_btn_blue_bg);
                    }
                }
            });
        }
    }

    /**
     * Holds the image, title and button views, looked up once for each inflated row.
     */
    class IconViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView addButton;

        public IconViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon_edit_item_iv);
            name = (TextView) itemView.findViewById(R.id.icon_edit_item_name_tv);
            addButton = (TextView) itemView.findViewById(R.id.icon_edit_item_add_tv);
        }
    }
}

package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.OtherPersonalTrendsActivity;
import com.norrifen.modifysbapp.adapter.holder.UserFollowHolder;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.FollowUser;
import com.norrifen.modifysbapp.util.PrefsUtils;

import java.util.List;

/**
 * 关注 / 粉丝列表：每行一个用户（UserFollowHolder，带关注按钮），点一行打开该用户的主页。
 */
public class FollowListAdapter extends ItemListAdapter<FollowUser> {
    private Context context;

    public FollowListAdapter(final Context context, List<FollowUser> data, ListView listView) {
        this.context = context;
        setItems(data);
        // Own uid and user "1" open no page, as elsewhere in the app.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (!(item instanceof FollowUser)) {
                    return;
                }
                String userId = ((FollowUser) item).getUserid();
                if (userId == null || userId.equals(PrefsUtils.getString("uid")) || "1".equals(userId)) {
                    return;
                }
                Intent intent = new Intent(context, OtherPersonalTrendsActivity.class);
                intent.putExtra("userid", userId);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserFollowHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.guanzhu_list_item, parent, false);
            holder = new UserFollowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserFollowHolder) convertView.getTag();
        }
        holder.bind(items.get(position), position, context);
        return convertView;
    }
}

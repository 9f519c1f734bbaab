/*
 * Shows GameItem invitations as rows with a thumbnail, title, description and a clickable text,
 * reusing row views through an InvitationHolder in the view tag. The constructor's list is kept
 * and grown in place by addInvitations, so it must be non-null and accept addAll. Tapping the
 * click text opens MyWebViewActivity with the item's app id under "gameid" and "type" set to "1".
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.MyWebViewActivity;
import com.norrifen.modifysbapp.model.GameItem;
import com.norrifen.modifysbapp.util.AppNavigator;

import java.util.List;

public class InvitationAdapter extends BaseAdapter {
    private List<GameItem> invitations;
    private Context context;
    private LayoutInflater inflater;

    public InvitationAdapter(Context context, List<GameItem> invitations) {
        this.context = context;
        this.invitations = invitations;
        this.inflater = LayoutInflater.from(context);
    }

    public void addInvitations(List<GameItem> invitations) {
        // Changes the caller's list in place, then redraws so getCount sees the new size.
        this.invitations.addAll(invitations);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return invitations.size();
    }

    @Override
    public Object getItem(int position) {
        return invitations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InvitationHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.invitation_list_item, null);
            holder = new InvitationHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.invatation_item_iv);
            holder.titleView = (TextView) convertView.findViewById(R.id.invatation_item_name_tv);
            holder.briefView = (TextView) convertView.findViewById(R.id.invatation_item_des_tv);
            holder.clickView = (TextView) convertView.findViewById(R.id.invatation_item_click_tv);
            convertView.setTag(holder);
        } else {
            holder = (InvitationHolder) convertView.getTag();
        }
        // Declared final so the click listener below can capture the item of this bind.
        final GameItem item = invitations.get(position);
        // The thumbnail is decoded as a bitmap and loaded into the row's icon view.
        Glide.with(context)
                .load(item.getThumb())
                .asBitmap()
                .into(holder.iconView);
        holder.titleView.setText(item.getTitle());
        holder.briefView.setText(item.getBriefContent());
        // A fresh listener is set on every bind, since a recycled row would otherwise open the
        // item it showed before.
        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("gameid",item.getAppID());
                b.putString("type","1");
                AppNavigator.startActivityWithBundle(context, MyWebViewActivity.class,b);
            }
        });
        return convertView;
    }

    class InvitationHolder {
        ImageView iconView;
        TextView titleView;
        TextView briefView;
        TextView clickView;
    }
}

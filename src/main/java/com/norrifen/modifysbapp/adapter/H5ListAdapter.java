/*
 * Fills a list with web games from GameItem entries. Each row shows a rounded icon, a title and
 * brief text. Its start button opens SDKWebViewActivity with a URL built from the game's
 * getYouxidizhi value, the stored uid and a key. The uid and key are read and computed once, in
 * the constructor, and shared by every row, so a uid stored later is not seen by an existing
 * adapter. Rows are recycled through an H5ItemHolder kept in the view's tag.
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
import com.norrifen.modifysbapp.activity.SDKWebViewActivity;
import com.norrifen.modifysbapp.model.GameItem;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.HashUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

import java.util.List;

public class H5ListAdapter extends BaseAdapter {
	private List<GameItem> items;
	private Context context;
	private LayoutInflater inflater;
	private String uid;
	private String key;

	public H5ListAdapter(Context context, List<GameItem> list) {
		this.context = context;
		this.items = list;
		inflater = LayoutInflater.from(context);
		uid = PrefsUtils.getString("uid");
		// The key is the MD5 hex digest of "vqs" plus the uid plus a fixed suffix; the click
		// handler appends it to each game URL.
		key = "vqs" + uid + "YOUR_KEY_SALT";
		key = HashUtils.md5Hex(key);
	}

	/**
	 * Appends to the same list object passed to the constructor, so that list must be mutable; the
	 * refresh then redraws every row.
	 */
	public void addItems(List<GameItem> list) {
		items.addAll(list);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final H5ItemHolder holder;
		// A new row is inflated and its four child views looked up once; a recycled row gets back
		// the holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.h5_list_item, null);
			holder = new H5ItemHolder();
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.home_item_IconIV);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.home_item_TitleTv);
			holder.briefView = (TextView) convertView
					.findViewById(R.id.home_item_ContentInfoTV);
			holder.buttonView = (TextView) convertView
					.findViewById(R.id.start_game_tv);
			convertView.setTag(holder);
		} else {
			holder = (H5ItemHolder) convertView.getTag();
		}
		final GameItem game = items.get(position);
		Glide.with(context).load(game.getIcon())
				.transform(new RoundedCornersTransformation(context))
				.placeholder(R.drawable.def_app_item_icon)
				.error(R.drawable.def_app_item_icon).into(holder.iconView);
		holder.titleView.setText(game.getTitle());
		holder.briefView.setText(game.getBriefContent());
		// The listener is replaced on every bind, so a recycled button always starts the game now
		// at its position, for example address + "/pid/" + uid + "/key/" + key.
		holder.buttonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("url", game.getYouxidizhi() + "/pid/" + uid
						+ "/key/" + key);

				AppNavigator.startActivityWithBundle(context,
						SDKWebViewActivity.class, bundle);
			}

		});

		return convertView;
	}

	class H5ItemHolder {
		ImageView iconView;
		TextView titleView;
		TextView briefView;
		TextView buttonView;
	}
}

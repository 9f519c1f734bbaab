/*
 * Shows one grid or list row per album folder in AlbumActivity's static albumFolders list, with
 * the folder's first image as a thumbnail, its name and its image count. getView reuses row views
 * by storing an AlbumViewHolder in each view's tag, so inflation and view lookups happen once per
 * row view. A null folder entry, or a first image whose path contains the default camera marker,
 * gets the gray background instead of a Glide load.
 */
package com.norrifen.modifysbapp.imgscann;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;

public class AlbumAdapter extends BaseAdapter {

	private Intent intent;
	private Context context;
	public AlbumAdapter(Context context){
		this.context = context;
		// The context is cast to Activity, so passing any other kind of Context throws
		// ClassCastException here.
		this.intent = ((Activity) context).getIntent();
	}
	
	@Override
	public int getCount() {
		return AlbumActivity.albumFolders.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the AlbumInfo, so callers read albumFolders directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		AlbumViewHolder holder;
		if(convertView == null){
			holder = new AlbumViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.album_item, parent, false);
			holder.iconView = (ImageView) convertView.findViewById(R.id.album_item_Iv);
			holder.nameView = (TextView) convertView.findViewById(R.id.album_item_nameTv);
			holder.countView = (TextView) convertView.findViewById(R.id.album_item_countTv);
			convertView.setTag(holder);
		}else{
			holder = (AlbumViewHolder) convertView.getTag();
		}
		String imagePath;
		// A non-null folder must hold at least one image, because images.get(0) is read without a
		// size check.
		if(AlbumActivity.albumFolders.get(position)!=null){
			imagePath = AlbumActivity.albumFolders.get(position).images.get(0).imagePath;
			holder.nameView.setText(AlbumActivity.albumFolders.get(position).name);
			holder.countView.setText(""+AlbumActivity.albumFolders.get(position).count);
		}else{
			imagePath = "android_hybrid_camera_default";
		}
		if(imagePath.contains("android_hybrid_camera_default")){
			
			holder.iconView.setImageResource(R.drawable.gray_bg);
			
		}else{
			ImageItem imageItem = AlbumActivity.albumFolders.get(position).images.get(0);
			Glide.with(context).load("file://"+imageItem.imagePath).asBitmap().error(R.drawable.gray_bg)
            .placeholder(R.drawable.gray_bg).into(holder.iconView);
			
		}
				
		return convertView;
	}
	
	class AlbumViewHolder{
		public ImageView iconView;
		public TextView nameView;
		public TextView countView;
	}

}

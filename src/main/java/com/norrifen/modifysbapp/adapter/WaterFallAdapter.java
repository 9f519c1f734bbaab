/*
 * Binds NewsItemBean records to RecyclerView cards built from pingce_item, each with an image
 * loaded through xUtils, a title and a view count. Clicks on the image go to an ItemClickListener
 * set from outside. The list and itemWidth are fixed at construction.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.NewsItemBean;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class WaterFallAdapter extends RecyclerView.Adapter{
	/**
	 * Kept by reference, so the caller's later changes to this list show after a notify call.
	 */
	List<NewsItemBean> items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Pixel width given by the caller; onBindViewHolder sets each image to half of it.
	 */
	int itemWidth;
	public WaterFallAdapter(Context context, List<NewsItemBean> items, int itemWidth) {
		this.itemWidth = itemWidth;
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	public void setOnItemClickListener(ItemClickListener itemClickListener){  
        this.itemClickListener = itemClickListener;  
	}
    /**
     * Must be set before any image is clicked, because the click handler calls it without a null
     * check.
     */
    public ItemClickListener itemClickListener;
	public static interface ItemClickListener {  
        void onItemClick(View view, int position);  
  
        void onItemLongClick(View view, int position);  
    } 
	
	public static class MyViewHolder extends RecyclerView.ViewHolder{
		ImageView image;
		TextView titleView;
		TextView contentView;
		TextView viewCountView;
		public MyViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) ViewUtil.findChildView(itemView, R.id.image_item);
			titleView = (TextView) ViewUtil.findChildView(itemView, R.id.tv_ce_title);
			contentView = (TextView) ViewUtil.findChildView(itemView, R.id.tv_ce_content);
			viewCountView = (TextView) ViewUtil.findChildView(itemView, R.id.tv_ce_num);
			// The image holds its card root as tag, and onCreateViewHolder tags that root with the
			// holder, so both can be reached from a clicked image.
			image.setTag(itemView);
		}
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
		final MyViewHolder viewHolder = (MyViewHolder) holder;
		android.view.ViewGroup.LayoutParams lp = viewHolder.image.getLayoutParams();
		lp.width = itemWidth/2;
		viewHolder.image.setLayoutParams(lp);
		NewsItemBean item = items.get(pos);
		// Images are center-cropped, GIFs are not skipped, and gray_bg is shown if loading fails.
		ImageOptions build = new ImageOptions.Builder().setIgnoreGif(false).setImageScaleType(ImageView.ScaleType.CENTER_CROP).setFailureDrawableId(R.drawable.gray_bg).build();
		x.image().bind(viewHolder.image, item.getIcon(),build, null);
		viewHolder.titleView.setText(item.getTitle());
		// The view count is followed by a fixed text suffix.
		viewHolder.viewCountView.setText(item.getViews()+"人浏览");
		viewHolder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is read at click time rather than taken from pos, so it stays
				// correct if the item has moved since binding.
				int position = viewHolder.getPosition();
				itemClickListener.onItemClick(view, position);
			}
		});
		
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.pingce_item, null);
		MyViewHolder viewHolder = new MyViewHolder(view);
		view.setTag(viewHolder);
		return viewHolder;
	}
	
}

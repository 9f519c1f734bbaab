/*
 * Shows a list of app groups, each row holding a title, a "more" label and a horizontal
 * RecyclerView of the group's apps. Rows are recycled through a ViewHolder kept in the view's tag.
 * The inner RRecommendItemThreeAdapter is created once per row view and given the current group's
 * list on every bind. A tap on an app inside a row passes that app to the OnRelatedClickListener
 * set through setListener.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppGroup;
import com.norrifen.modifysbapp.model.AppInfo;

import java.util.List;

public class RelatedAdapter extends BaseAdapter {


	private List<AppGroup> items;
	private LayoutInflater inflater;
	private Context context;
	private OnRelatedClickListener listener;
	
	private String gameName;
	public OnRelatedClickListener getListener() {
		return listener;
	}
	public void setListener(OnRelatedClickListener listener) {
		this.listener = listener;
	}
	public RelatedAdapter(Context context, List<AppGroup> items,String gameName) {
		this.items = items;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		
		this.gameName = gameName ;
	}

	
    public List<AppGroup> getItems() {
		return items;
	}
	public void setItems(List<AppGroup> items) {
		this.items = items;
	}
	
	/**
	 * Appends to the current list itself, so items must not be null, and then asks the list view
	 * to redraw.
	 */
	public void addItems(List<AppGroup> items){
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.conten_detail_relation_item_layout,null);
			holder = new ViewHolder();
			holder.titleText =  (TextView) convertView.findViewById(R.id.recommend_item_one_title_tv);
			holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recommend_item_one_recyclerview); 
			holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.recommend_title_layout);
			holder.moreText = (TextView) convertView.findViewById(R.id.content_detail_relation_more_tv);
			
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
			holder.recyclerView.setLayoutManager(linearLayoutManager);
			// Created only for a new row view; recycled rows keep this adapter and only swap its
			// items further down.
			holder.innerAdapter = new RRecommendItemThreeAdapter(context);
			holder.recyclerView.setAdapter(holder.innerAdapter);
			convertView.setTag(holder);
		}else{
			holder  = (ViewHolder) convertView.getTag();
		}
		final  AppGroup item = items.get(position);

		// Only type "2" shows the more label, and other types clear it so a recycled row does not
		// keep an old label.
		if(!"2".equals(item.getType())){
			holder.moreText.setText("");
		}else{
			holder.moreText.setText("更多");
		}

		
		//类型为0时，标题为：下载某某还下载了
		if("0".equals(item.getType())){

			try {
				// Titles of 13 or more characters are cut to their first 13. Example: title "ABC"
				// builds "下载ABC还下载了", and the span covers indexes 2 to 5, which is just the name
				// after the two-character prefix.
				if(item.getTitle().length() >= 13){//不少于13个字时只取前13个字着色
					String appName = item.getTitle().substring(0, 13);

					
					String beginStr = "下载";
					String behindStr = "还下载了";
					String title = beginStr+appName+behindStr;
					
					SpannableStringBuilder style = new SpannableStringBuilder(title);
					ForegroundColorSpan fontColor = new ForegroundColorSpan(Color.parseColor("#53a8fe"));

					style.setSpan(fontColor, 2, appName.length()+2, 33);
					holder.titleText.setText(style);
				}else{
					String beginStr = "下载";
					String behindStr = "还下载了";
					String title = beginStr+item.getTitle()+behindStr;
					
					SpannableStringBuilder styleTwo = new SpannableStringBuilder(title);
					ForegroundColorSpan fontColorTwo = new ForegroundColorSpan(Color.parseColor("#53a8fe"));

					styleTwo.setSpan(fontColorTwo, 2, item.getTitle().length()+2, 33);
					holder.titleText.setText(styleTwo);
				}
			} catch (Exception  e) {
				// A failure here, such as a null title, is printed, and the title text from any
				// earlier bind of this row stays.
				e.printStackTrace();
			}
		}else{
			holder.titleText.setText(item.getTitle());
		}
		        
		holder.innerAdapter.setItems(item.getList());
		holder.innerAdapter.notifyDataSetChanged();//渲染缓存界面
		
		final List<AppInfo> apps = items.get(position).getList();
		// The listener is replaced on every bind, so the captured apps list belongs to the group
		// now at this position, and pos indexes that list.
		holder.innerAdapter.setItemClickListener(new RRecommendItemThreeAdapter.ViewClickListener() {
			
			@Override
			public void onViewClick(View v, int pos) {
				AppInfo app = apps.get(pos);
				if(listener != null){
					listener.onItemClick(app);
				}
			}
			
			@Override
			public void onStringClick(String action, int pos) {
			
			}
		});
		
		holder.titleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}
	
	/**
	 * Holds the row's views and its inner adapter, stored as the row view's tag so a recycled row
	 * skips the lookups.
	 */
	class ViewHolder{
		TextView titleText;
		RecyclerView recyclerView;
		RelativeLayout titleLayout;//标题布局
		TextView moreText;//更多
		RRecommendItemThreeAdapter innerAdapter;
	}
	
	public interface OnRelatedClickListener{
		void onItemClick(AppInfo appInfo);
	}
}

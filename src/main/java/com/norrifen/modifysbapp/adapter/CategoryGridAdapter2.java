/*
 * Grid of text cells built from AppInfo3 items, in which matching cells are shown highlighted.
 * Each cell shows the item's name when displayKey is non-empty, otherwise its title. A cell turns
 * blue when selectedValue equals either the item's title or its name. Both values are fixed at
 * construction, and the three-argument constructor leaves displayKey null.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.util.List;

public class CategoryGridAdapter2 extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<AppInfo3> items;
	private String selectedValue;
	private String displayKey;
	public CategoryGridAdapter2(Context context, List<AppInfo3> items,
			String key) {
		super();
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.selectedValue = key;
	}

	public CategoryGridAdapter2(Context context, List<AppInfo3> items,
			String key, String displayKey) {
		super();
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.selectedValue = key;
		this.displayKey = displayKey;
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
		CategoryViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.cat_content_gridview_item, null);
			holder = new CategoryViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.cat_content_grid_item_tv);
			// The default colour is applied here and again on every bind below. The highlight
			// below changes it to blue.
			holder.text.setTextColor(context.getResources().getColor(R.color.text_black_81));
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}
		// Reset on every bind because a recycled cell may still be blue from an item that matched
		// earlier.
		holder.text.setTextColor(context.getResources().getColor(R.color.text_black_81));
		if(ValidationUtils.isNotEmptyValue(this.displayKey)){
			holder.text.setText(items.get(position).getName());
		}else{
			holder.text.setText(items.get(position).getTitle());
		}
		
		// Title and name are both checked whatever is displayed. With selectedValue "X", an item
		// titled "X" and named "Y" shows "Y" in blue when displayKey is set. Either match alone is
		// enough, and several cells turn blue if several items match.
		if (ValidationUtils.isNotEmptyValue(this.selectedValue)) {
			
			if(ValidationUtils.isNotEmptyValue(items.get(position).getTitle())
					&& this.selectedValue.equals(items.get(position).getTitle())){
				holder.text.setTextColor(context.getResources().getColor(R.color.head_blue));
			}
			
				
			if(ValidationUtils.isNotEmptyValue(items.get(position).getName())
					&& this.selectedValue.equals(items.get(position).getName())){
				holder.text.setTextColor(context.getResources().getColor(R.color.head_blue));
			}
		}
		return convertView;

	}

	class CategoryViewHolder {
		TextView text;
	}
}

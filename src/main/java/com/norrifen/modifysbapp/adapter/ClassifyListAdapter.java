/*
 * Lists CategoryInfo rows and leaves each row's content to CategoryHolder.bind, which receives the
 * whole list and the position. Row views are recycled, with the holder kept in the plain view tag.
 * Exceptions while building or binding a row are printed rather than thrown.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.holder.CategoryHolder;
import com.norrifen.modifysbapp.model.CategoryInfo;

import java.util.List;

/**
 * 分类
 */
public class ClassifyListAdapter extends BaseAdapter {

	private List<CategoryInfo> items;
	Context context;
	private LayoutInflater inflater;

	public ClassifyListAdapter(Context context, List<CategoryInfo> items) {
		super();

		this.items = items;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public CategoryInfo getItemAt(int pos) {
		return items.get(pos);
	}

	@Override
	public Object getItem(int pos) {
		return getItemAt(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryHolder holder = null;
		try {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layou_fenlei_list_item, null);
				holder = new CategoryHolder(convertView, context);
			} else {
				holder = (CategoryHolder) convertView.getTag();
			}
			// With a null list the binding is skipped, and a recycled row keeps whatever it showed
			// before.
			if (items != null)
				holder.bind(items, position);
        } catch (Exception e) {
			e.printStackTrace();
		}

		// The tag is set here on every call, which is how a newly made holder gets attached. If
		// the holder could not be built, the tag becomes null.
		if (convertView != null) {
			convertView.setTag(holder);
		}
		return convertView;
	}

}

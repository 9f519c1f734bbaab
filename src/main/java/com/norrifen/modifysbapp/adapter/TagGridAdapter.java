/*
 * Shows tag names in a grid. The one whose name equals selectedName is drawn in head_blue and all
 * others in text_black_81. Cells reuse a holder kept in the view's tag.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.TagInfo;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.util.List;

public class TagGridAdapter extends BaseAdapter {
	
	private Context context ;
	private List<TagInfo> tags ;
	private LayoutInflater inflater ;
	private String selectedName ;//被选中的类目
	private String label;


    public TagGridAdapter(Context context, List<TagInfo> tags, String selectedName) {
        this.context = context;
        this.tags = tags;
        this.inflater = LayoutInflater.from(context) ;
        this.selectedName = selectedName ;
    }

	
	class TagHolder {
		TextView text ;
	}

    /**
     * Same as the three-argument constructor, but it also keeps label.
     */
    public TagGridAdapter(Context context, List<TagInfo> tags, String selectedName, String label) {
        this.context = context;
        this.tags = tags;
        this.inflater = LayoutInflater.from(context);
        this.selectedName = selectedName;
        this.label = label;
    }

	@Override
	public int getCount() {
		return tags.size() ;
	}

	@Override
	public Object getItem(int idx) {
		return tags.get(idx) ;
	}

	@Override
	public long getItemId(int idx) {
		return idx ;
	}

	@Override
	public View getView(int idx, View view, ViewGroup group) {
		TagHolder holder = null ;
		if (view == null) {
			view = inflater.inflate(R.layout.cat_content_gridview_item, null) ;
			holder = new TagHolder() ;
			holder.text = (TextView) view.findViewById(R.id.cat_content_grid_item_tv) ;
			holder.text.setTextColor(context.getResources().getColor(R.color.text_black_81));
			view.setTag(holder) ;
		} else  {
			holder = (TagHolder) view.getTag() ;
		}
		
		holder.text.setText(tags.get(idx).getName()) ;
		
		// Both strings must be non-empty to match, so an empty selectedName highlights nothing.
		// The colour is set on every bind because a recycled cell may still carry an earlier tag's
		// highlight. For example, selectedName "Action" colours only the cell named "Action".
		if (ValidationUtils.isNotEmptyValue(selectedName) && ValidationUtils.isNotEmptyValue(tags.get(idx).getName())
				&& selectedName.equals(tags.get(idx).getName())) {
			holder.text.setTextColor(context.getResources().getColor(R.color.head_blue));
		} else {
			holder.text.setTextColor(context.getResources().getColor(R.color.text_black_81));
		}
		
		return view ;
	}

}

/*
 * A LinearLayout that several adapter and helper classes are bound to. Each setAdapter overload
 * hands this layout to the given object through that object's own setter, so the object holds a
 * reference to this layout. The layout adds no children itself. It stores a click listener and a
 * long-click listener, each taking an item index, which stay readable through the getters.
 */
package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norrifen.modifysbapp.adapter.AppGridController;
import com.norrifen.modifysbapp.adapter.CompanyGameLayoutAdapter;
import com.norrifen.modifysbapp.adapter.RecommendHorizontalAdapter2;
import com.norrifen.modifysbapp.adapter.HorizontalAppAdapter;
import com.norrifen.modifysbapp.adapter.SearchTagListHelper;
import com.norrifen.modifysbapp.adapter.CommentListAdapter;
import com.norrifen.modifysbapp.adapter.GiftDialogAdapter;
import com.norrifen.modifysbapp.adapter.FilterTagManager;
import com.norrifen.modifysbapp.adapter.RecommendCatAdapter;

public class CommentListLayout extends LinearLayout {

	private ItemLongClickListener itemLongClickListener;
	private ItemClickListener itemClickListener;

	public CommentListLayout(Context context, AttributeSet attrs,
                             int defStyle) {
		super(context, attrs, defStyle);
	}

	public CommentListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommentListLayout(Context context) {
		super(context);
	}
	
	/**
	 * The overload is picked at compile time by the argument's declared type. Each overload calls
	 * a differently named setter, so a new adapter type needs its own overload.
	 */
	public void setAdapter(CommentListAdapter adapter){
		adapter.bindListView(this);
	}
	
	public void setAdapter(SearchTagListHelper adapter){
		adapter.setListView(this);
	}
	
	public void setAdapter(RecommendHorizontalAdapter2 adapter){
		adapter.setListView(this);
	}
	
	public void setAdapter(HorizontalAppAdapter adapter){
		adapter.setListView(this);
	}

	public void setAdapter(GiftDialogAdapter adapter) {adapter.setCommentListLayout(this);}
	public void setAdapter(FilterTagManager adapter){adapter.setContainer(this);}
    public void setAdapter(CompanyGameLayoutAdapter adapter){adapter.setCommentListLayout(this); }
    public void setAdapter(RecommendCatAdapter adapter) {
        adapter.setContainer(this);
    }
	public void setAdapter(AppGridController adapter) {
		adapter.setListView(this);
	}

	/**
	 * Returns null until setItemClickListener is called, so callers must check before invoking it.
	 */
	public ItemClickListener getItemClickListener() {
		return itemClickListener;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Likewise returns null until setItemLongClickListener is called.
	 */
	public ItemLongClickListener getItemLongClickListener() {
		return itemLongClickListener;
	}

	public void setItemLongClickListener(
			ItemLongClickListener itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
	}

	/**
	 * Callback that receives the int index of the long-pressed item.
	 */
	public interface ItemLongClickListener{
		void onItemLongClick(int index);
	}

	public interface ItemClickListener{
		void onItemClick(int index);
	}
}

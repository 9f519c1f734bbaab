/*
 * Drives a RecyclerView of WelfareItem cards, optionally preceded by one header view. When a
 * header is set, position 0 is TYPE_HEADER and every data row sits one position later, so
 * getItemCount adds one and getDataPosition subtracts one. The header's holder wraps the given
 * view, and bindHolder skips it. Under a GridLayoutManager the header spans the whole row, while
 * each card takes one span. Taps go to an optional OnWelfareItemClickListener with the data index,
 * not the adapter position.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.WelfareItem;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.util.List;

public class WelfareProAdapter extends RecyclerView.Adapter {
	private List<WelfareItem> items;
	private OnWelfareItemClickListener itemClickListener;
	private Context context;
	private View headerView;
	/**
	 * Type ids returned by getItemViewType; the header type is returned only while headerView is
	 * set.
	 */
	private final int TYPE_NORMAL = 0;
    private final int TYPE_HEADER = 1;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Every holder comes from createHolder as a WelfareProHolder, including the header's, so
		// this cast holds.
		bindHolder((WelfareProHolder) holder, position);
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
	public WelfareProAdapter(Context context, List<WelfareItem> items) {
		this.items = items;
		this.context = context;
	}

	public List<WelfareItem> getItems() {
		return items;
	}

	/**
	 * Replaces the list without notifying; notifyDataSetChanged must follow for the view to
	 * redraw.
	 */
	public void setItems(List<WelfareItem> items) {
		this.items = items;
	}

	public void setOnItemClickListener(OnWelfareItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Setting or clearing the header shifts every data position by one, so the whole list is
        // refreshed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

	@Override
	public int getItemCount() {
		if (headerView == null) {
            // For example, 5 items give 5 rows without a header and 6 with one.
            return items.size();
        }
        return items.size() + 1;
	}

	public WelfareProHolder createHolder(ViewGroup parent, int viewType) {
		WelfareProHolder holder = null;
		// The header holder wraps headerView itself, so its four child fields stay null;
		// bindHolder returns before it reaches them.
		if (headerView != null && viewType == TYPE_HEADER) {
            holder = new WelfareProHolder(headerView);
			return holder;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.welfare_item, parent, false);
		holder = new WelfareProHolder(view);
		holder.iconView = (ImageView)view.findViewById(R.id.welfare_icon_iv);
		holder.nameView =(TextView)view.findViewById(R.id.welfare_name_tv);
		holder.amountView = (TextView)view.findViewById(R.id.welfare_amount_tv);
		holder.surplusView = (TextView)view.findViewById(R.id.welfare_surplus_tv);
		return holder;
	}

	public void bindHolder(final WelfareProHolder holder, int position) {
		int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            return;
        }
        // The index comes from the holder's layout position rather than the position argument;
        // with a header, layout position 3 maps to items.get(2).
        final int dataPosition = getDataPosition(holder);
		Glide.with(context).load(items.get(dataPosition).getGoods_pic()).asBitmap().centerCrop().placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg).into(holder.iconView);
		ViewUtil.setTextIfChanged(holder.nameView, items.get(dataPosition).getGoods_name());
		ViewUtil.setTextIfChanged(holder.amountView , items.get(dataPosition).getAmount());
        // The remaining count is framed by fixed text, so a remain of 7 shows as "剩余7个".
        ViewUtil.setTextIfChanged(holder.surplusView , "剩余" + items.get(dataPosition).getRemain() + "个");
		// With no listener set, no tap handler is attached here; a holder bound while a listener
		// was set keeps that handler and its dataPosition.
		if(itemClickListener != null){
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onItemClick(holder.itemView, dataPosition);
				}
			});
		}
	}

	// Position in the data list, skipping the header row if one is set.
	private int getDataPosition(RecyclerView.ViewHolder holder) {
		int i = holder.getLayoutPosition();
		if (headerView != null) {
            i--;
        }
		return i;
	}

	public class WelfareProHolder extends RecyclerView.ViewHolder {
		public ImageView iconView;
		public TextView nameView;
		public TextView amountView;
		public TextView surplusView;
		public WelfareProHolder(View view) {
			super(view);
		}
	}

	public interface OnWelfareItemClickListener {
		void onItemClick(View view, int pos);
	}

	@Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed only if the RecyclerView already has a GridLayoutManager
        // when the adapter is attached; other layout managers are left unchanged.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // For example, with 3 spans the header takes all 3 and each card takes 1, so
                    // the cards fill rows of three below it.
                    return getItemViewType(position) == TYPE_HEADER ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

	public void addItems(List<WelfareItem> list) {
		// Appends to the current list, which must be mutable, then redraws every row.
		items.addAll(list);
		notifyDataSetChanged();
	}
}

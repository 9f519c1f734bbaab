/*
 * Shows AppInfo entries as recommendation cells. Each cell has an ImgProgress icon that works as a
 * download control, a name and an optional size. RecommendAppHolder, a DownloadHolder, binds the
 * download state for its entry. It passes two events to the adapter's optional
 * OnRecommendAppClickListener: download starts, with their URL, and taps on the cell layout, each
 * with the row position. The listener can be set or swapped at any time, since the callbacks read
 * the adapter's field only when they fire.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.download.home.view.DownloadHolder;
import com.norrifen.download.home.view.ImgProgress;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.util.List;

public class RecommendAppAdapter extends BaseAdapter {
	private List<AppInfo> items;
	private Context context;
	private LayoutInflater inflater;
	private OnRecommendAppClickListener listener;

	public RecommendAppAdapter(Context context, List<AppInfo> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	public OnRecommendAppClickListener getListener() {
		return listener;
	}

	public void setListener(OnRecommendAppClickListener listener) {
		this.listener = listener;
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
		// Every row here is created by this adapter with a RecommendAppHolder tag, so the cast on
		// a recycled view holds.
		RecommendAppHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
				R.layout.recommend_horizontal_item_layout,
				null);
			holder = new RecommendAppHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (RecommendAppHolder) convertView.getTag();
		}
		holder.bindItem(context, items.get(position), position);
		return convertView;
	}

	public class RecommendAppHolder extends DownloadHolder{
		ImgProgress iconView;
		TextView nameView;
		TextView sizeView;
		TextView downCountView;
		LinearLayout layoutView;

		public RecommendAppHolder(View view) {
			iconView = (ImgProgress) view.findViewById(R.id.recommend_item_icon_iv);
			nameView = (TextView) view.findViewById(R.id.recommend_item_name_tv);
			sizeView = (TextView) view.findViewById(R.id.recommend_item_size_tv);
			downCountView = (TextView) view.findViewById(R.id.recommend_item_downcount_tv);
			layoutView = (LinearLayout) view.findViewById(R.id.recommend_item_layout);
		}

		public void bindItem(Context context, final AppInfo appInfo, final int position) {
			// The thumbnail URL is preferred; the icon URL is used when the thumbnail is empty.
			if(ValidationUtils.isNotEmptyValue(appInfo.getThumb())){
				iconView.setImageUrl(appInfo.getThumb());
			} else {
				iconView.setImageUrl(appInfo.getIcon());
			}
			nameView.setText(appInfo.getTitle());
			if (ValidationUtils.isNotEmptyValue(appInfo.getShowFileSize())) {
				sizeView.setText(appInfo.getShowFileSize());
				// Visibility is set in both branches because a recycled cell may still carry the
				// state of an earlier entry.
				sizeView.setVisibility(View.VISIBLE);
			} else {
				sizeView.setVisibility(View.GONE);
			}
			// The icon's tag is set to this entry just before the check, so the comparison is made
			// against the entry itself before the download state and click handling are bound.
			iconView.setTag(appInfo);
			if (iconView.getTag() != null && iconView.getTag().equals(appInfo)) {
				bind(context, appInfo, iconView);
				iconView.setOnClick(appInfo, this, context);
			}
			// New listeners are set on every bind and capture this position, so a recycled cell
			// reports the position it now shows.
			iconView.setIonStartDown(new ImgProgress.DownStartListener() {
				@Override
				public void onStartDown(String url) {
					if (listener != null) {
						listener.onDownload(url, position);
					}
				}
			});
			layoutView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(v, position);
					}
				}
			});
		}

	}

	/**
	 * Callbacks for the host; both receive the adapter position of the cell that raised them.
	 */
	public interface OnRecommendAppClickListener {
		void onItemClick(View view, int position);
		void onDownload(String url, int position);
	}
}

/*
 * Shows AppInfo3 entries as horizontal recommendation cells, each with an ImgProgress download
 * icon, a name and an optional size. RecommendHorizontalHolder converts each entry to AppInfo with
 * ListViewUtil.convertToAppInfo, because the inherited DownloadHolder binding and the icon's click
 * handling take AppInfo. Download starts go to the optional OnRecommendDownloadListener with the
 * URL and position. Taps on a cell go straight to AppNavigator.handleAppClick instead of through a
 * listener.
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
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.util.List;

public class RecommendHorizontalAdapter extends BaseAdapter {
	private List<AppInfo3> items;
	private Context context;
	private LayoutInflater inflater;
	private OnRecommendDownloadListener listener;

	public RecommendHorizontalAdapter(Context context, List<AppInfo3> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	public OnRecommendDownloadListener getListener() {
		return listener;
	}

	public void setListener(OnRecommendDownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the ListView asks for no rows in that case.
		return items == null ? 0 : items.size();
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
		RecommendHorizontalHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.recommend_horizontal_item_layout,
					null);
			holder = new RecommendHorizontalHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (RecommendHorizontalHolder) convertView.getTag();
		}
		// Every row here is created with a RecommendHorizontalHolder tag, so the cast on a
		// recycled view holds.
		holder.bindItem(context, items.get(position), position);
		return convertView;
	}

	public class RecommendHorizontalHolder extends DownloadHolder {
		ImgProgress iconView;
		TextView nameView;
		TextView sizeView;
		TextView downCountView;
		LinearLayout layoutView;

		public RecommendHorizontalHolder(View view) {
			iconView = (ImgProgress) view.findViewById(R.id.recommend_item_icon_iv);
			nameView = (TextView) view.findViewById(R.id.recommend_item_name_tv);
			sizeView = (TextView) view.findViewById(R.id.recommend_item_size_tv);
			downCountView = (TextView) view.findViewById(R.id.recommend_item_downcount_tv);
			layoutView = (LinearLayout) view.findViewById(R.id.recommend_item_layout);
		}

		public void bindItem(final Context context, final AppInfo3 item, final int position) {
			// Only the thumbnail URL is used, with no fallback to an icon URL.
			iconView.setImageUrl(item.getThumb());
			nameView.setText(item.getTitle());
			if (ValidationUtils.isNotEmptyValue(item.getShowFileSize())) {
				sizeView.setText(item.getShowFileSize());
				// Visibility is set in both branches because a recycled cell may still show the
				// previous entry's size.
				sizeView.setVisibility(View.VISIBLE);
			} else {
				sizeView.setVisibility(View.GONE);
			}
			// The converted AppInfo is built once per bind and shared by bind and setOnClick,
			// while the icon's tag holds the original AppInfo3.
			AppInfo appInfo = ListViewUtil.convertToAppInfo(item);
			iconView.setTag(item);
			if (iconView.getTag() != null && iconView.getTag().equals(item)) {
				bind(context, appInfo, iconView);
				iconView.setOnClick(appInfo, this, context);
			}
			// A new listener is set on each bind and captures this position, so a recycled cell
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
					// Converts the captured AppInfo3 again at tap time, so handleAppClick gets a
					// newly built AppInfo.
					AppNavigator.handleAppClick(ListViewUtil.convertToAppInfo(item), context);
				}
			});
		}

	}

	/**
	 * Reports only download starts; cell taps are handled inside the holder.
	 */
	public interface OnRecommendDownloadListener {
		void onDownload(String url, int position);
	}
}

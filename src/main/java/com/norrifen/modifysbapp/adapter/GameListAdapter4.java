/*
 * Binds the AppInfo items held by the ItemListAdapter base into game rows built by
 * ChoiceAppHolder, and can also install the list's click handling. The constructors differ in what
 * a click does. The one taking pageTag and pageSource only reports Tencent items and opens the
 * app. The one without them also rewrites the download URL for "wandou" items and sends a download
 * statistic, and the context-only one installs no listener. getView binds each row with the stored
 * activity, which release clears.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrifen.download.StatisticsReporter;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.holder.ChoiceAppHolder;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.stat.StatReporter;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.wdj.ad.WDJmanager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GameListAdapter4 extends ItemListAdapter<AppInfo>{

	private Context context ;

	/**
	 * pageTag and pageSource are set only by the six-argument constructor, and otherwise they
	 * reach ChoiceAppHolder as null.
	 */
	private String pageTag;

    private String pageSource;

    /**
     * Passed to each holder's bind and to the click handling; it is null after release.
     */
    Activity activity;

	public GameListAdapter4(Context context) {
		this.context = context ;
	}

		public GameListAdapter4(Context context, List<AppInfo> apps, ListView listView, final Activity activity){
			this.context = context ;
			this.activity = activity;

			try{
				if(apps!=null){
				setItems(apps);
				}else{
					apps = new ArrayList<AppInfo>();
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			if (listView != null) {
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						AppInfo app = (AppInfo) parent.getItemAtPosition(position);

						if (ValidationUtils.isNotEmptyValue(app.getIsTencentApp())){
							StatReporter.reportPageClick(app);
						}
						// For a "wandou" item, the download URL array becomes a one-element JSON
						// array string holding the URL that WDJmanager returns for the app's URL
						// and "1".
						if ("wandou".equals(app.getApkid())){
							app.setDownUrl_arr("[\"" + WDJmanager.getInstance().getDownUrl(app.getDownUrl(),"1")+ "\"]");
						}

						// A statistic is sent only when us_page is set, and its last argument
						// tells the source: "2" for "wandou", "3" for a Baidu-flagged item with
						// another apkid, and "0" when apkid is empty. An item with another apkid
						// and no Baidu flag sends nothing.
						if (ValidationUtils.isNotEmptyValue(app.getUs_page())){

							if (ValidationUtils.isNotEmptyValue(app.getApkid())){
								if ("wandou".equals(app.getApkid())){
									StatisticsReporter.report(app.getAppID(),app.getTitle(),"1","2");
								} else if (ValidationUtils.isNotEmptyValue(app.getIsBaiduApp())){
									StatisticsReporter.report(app.getAppID(),app.getTitle(),"1","3");
								}
							} else {
								StatisticsReporter.report(app.getAppID(),app.getTitle(),"1","0");
							}

						}

						// Runs after the reporting step, so handleAppClick sees the rewritten
						// download URL.
						AppNavigator.handleAppClick(app, activity);
					}
				});
			}
	}

    public GameListAdapter4(Context context, List<AppInfo> apps, ListView listView, final Activity activity, String pageTag, String pageSource) {
        this.context = context ;
        this.activity = activity;
        this.pageTag = pageTag ;
        this.pageSource = pageSource ;
        try{
            if(apps!=null){
                setItems(apps);
            }else{
                apps = new LinkedList<AppInfo> () ;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    AppInfo app = (AppInfo) parent.getItemAtPosition(position);

                    if (ValidationUtils.isNotEmptyValue(app.getIsTencentApp())){
                            StatReporter.reportPageClick(app);
                    }


                    AppNavigator.handleAppClick(app, activity);
                }
            });
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null item is removed from items and the list refreshed instead of being bound.
		AppInfo app = items.get(position);
		if (app == null) {
			items.remove(position);
			notifyDataSetChanged();
			if (convertView == null) {
				// A row is still built, so getView returns a non-null view whose holder can be
				// reused later; a recycled row is returned as it is.
				convertView = LayoutInflater.from(context).inflate(R.layout.vqs_gameapp_item, null, false);
				convertView.setTag(new ChoiceAppHolder(context, convertView, pageTag, pageSource));
			}
		} else {
			try {
				ChoiceAppHolder holder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.vqs_gameapp_item, null, false);
					holder = new ChoiceAppHolder(context, convertView, pageTag, pageSource);
					convertView.setTag(holder);
				} else {
					// The recycled row's tag goes through FileSizeUtils.cast, and a null result
					// skips binding, so the row keeps its old content.
					holder = (ChoiceAppHolder) FileSizeUtils.cast(convertView.getTag());
				}

				if (holder != null) {
					holder.bind(app, activity, position);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (convertView != null) {
			// The item is stored under a keyed tag so that it sits beside the holder in the plain
			// tag; for a null item it stores null.
			convertView.setTag(R.string.vqs_view_tag, app);
		}

		return convertView;
	}

	/**
	 * Drops the screen this adapter was made for, once the caller discards the adapter.
	 */
	public void release(){
		activity = null;
	}

	/**
	 * Empties items and refreshes the list.
	 */
	public void clearItems(){

		items.clear();
		notifyDataSetChanged();
	}
}

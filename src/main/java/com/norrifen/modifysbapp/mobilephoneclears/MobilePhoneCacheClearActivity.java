/*
 * Scans the device for junk in several categories and deletes what the user leaves checked. A
 * CacheScanner posts results to the main-thread handler; each result fills one group, and once
 * four have arrived the screen moves to scan-complete. The state field decides what the single
 * button does, and totalSize doubles as the checked-size total that ChildViewHolder and
 * GroupViewHolder adjust through addTotalSize. Clearing runs on the app thread pool, deleting the
 * paths of checked items and posting each file's length so the header and progress shrink as it
 * goes.
 */
package com.norrifen.modifysbapp.mobilephoneclears;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.HandlerUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MobilePhoneCacheClearActivity extends Activity implements
		View.OnClickListener {

	/** 头部view */
	private MobileClearHeadView headView;
	/** 一键清理按钮 */
	private TextView clearButton;
	/** 缓存数据源 */
	private List<CacheClearGroup> groups;
	/** 0:正在扫描 1:正在停止扫描 2:扫描完成 3:正在清理 */
	private int state;
	private ExpandableListView listView;
	private String[] classNames;
	private CacheClearAdapter adapter;
	private CacheScanner scanner;
	private int scanCount = 0;
	/** 控制头部扫描效果线程是否继续运行 */
	private boolean running = true;
	/** 扫描头部组合背景透明度效果 */
	private float scanProgress = 0.0f;
	/** 记录总共的记录大小 */
	private long totalSize;
    private long scannedSize;
	private long clearedSize;
    private float progress;

    /**
     * Message codes: 1 to 4 group results, -1 current path, -2 bytes found, 5 header alpha tick, 6
     * bytes deleted, 7 list refresh, 8 clearing finished.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				ViewUtil.setVisibilityAll(View.GONE,
						new View[] { listView, clearButton });
				headView.showComplete(totalSize);
				break;
			case 7:
				adapter.notifyDataSetChanged();
				break;
			case 6:
				clearedSize += (Long) msg.obj;
				// Fraction still left: with totalSize 200 MB and 50 MB cleared, 1 - 50*100/200/100
				// = 0.75.
				progress = 1.0f - clearedSize * 100.0f / totalSize / 100.0f;
				headView.setProgress(progress);
				headView.setFoundSize(totalSize - clearedSize);
				break;
			case 5:
				headView.setProgress(scanProgress);
				break;
			case -1:
				Object path = msg.obj;
				headView.setFilePath(path);
				break;
			case -2:
				long size = (Long) msg.obj;
				scannedSize += size;
				headView.setFoundSize(scannedSize);
				break;
			case 2:
			case 3:
			case 4:
			case 1:
				onScanResult(msg.what, msg.obj);
				break;

			default:
				break;
			}

			// Checked after every message; only onScanResult raises scanCount, once per category,
			// and resetting it to 0 keeps this block from running again. addTotalSize(0) just
			// refreshes the button text with the current total.
			if (scanCount == 4) {
				state = 2;
				scanCount = 0;
				headView.setFilePath(null);
				clearButton.setTextColor(getResources().getColor(
						R.color.black_555555));
				headView.setStateText("发现垃圾");
				addTotalSize(0);
			}
			super.handleMessage(msg);
		}

	};

    @SuppressWarnings("unchecked")
    private void onScanResult(int what, Object obj) {
		scanCount++;//扫描到的组数+1
		Object[] obs = (Object[]) obj;
		CacheClearGroup group = groups.get(what-1);
		group.setPosition(1);
		group.setItems((List<CacheEntity>) obs[0]);
		long filesSize = (Long) obs[1];
		if(filesSize>0){
			group.setSelected(true);
		}else{
			group.setSelected(false);
		}

		// For category 3 the group's own size is summed by the scanner from its items, while
		// totalSize still grows by the reported size.
		if(what==3&&scanner!=null){
			long size = scanner.totalSize(group.getItems());
			group.addCacheSize(size);
		}else{
			group.addCacheSize(filesSize);
		}
		
		group.setTimestamp(filesSize);
		//更新记录的总的大小
		totalSize += filesSize;
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vqs_mobile_phone_clear_layout);
		classNames = getResources().getStringArray(
				R.array.vqs_mobile_cache_clear_class_text);

		initViews();
		// Created after initViews because it receives the groups list, which initViews builds;
		// earlier it would get null.
		this.scanner = new CacheScanner(handler, this,groups);
	}

	@Override
	protected void onDestroy() {
		running = false;
		// Cancels the scanner only while still scanning, and removing pending messages keeps the
		// handler from touching views after destruction.
		if (state == 0 && scanner != null) {
			scanner.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/**
	 * 初始化
	 */
	private void initViews() {
		headView = (MobileClearHeadView) findViewById(R.id.mobile_phone_clear_head_view);
		clearButton = (TextView) findViewById(R.id.moblie_phone_one_key_clear_layout_iv);
		clearButton.setOnClickListener(this);
		headView.setActivity(this);
		listView = (ExpandableListView) findViewById(R.id.vqs_mobile_phone_clear_layout_listview);
		groups = new ArrayList<CacheClearGroup>();
		int[] icons = new int[] { R.drawable.phone_clear_cache_icon,
				R.drawable.phone_clear_log_file_icon,
				R.drawable.phone_clear_install_pack_icon,
				R.drawable.phone_clear_remnant_app_data_icon };
		// Groups are numbered from 1 to match message codes 1 to 4; icons has four entries, so a
		// class-name array longer than four throws ArrayIndexOutOfBoundsException.
		for (int i = 0, size = classNames.length; i < size; i++) {
			CacheClearGroup group = new CacheClearGroup(i + 1, classNames[i],
					icons[i], 0, true, 0, null);
			groups.add(group);
		}
		adapter = new CacheClearAdapter(this, groups);
		listView.setAdapter(adapter);
		listView.setDividerHeight(1);
		// Collapsing every other group keeps at most one group expanded.
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						listView.collapseGroup(i);
					}
				}
			}
		});

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so groups can be expanded only in state 2,
				// after scanning finishes.
				return state != 2;
			}
		});
		// 控制头部view的线程
		VqsApp.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// Adds 0.01 every 50 ms, reaching 1 after about 100 ticks or five seconds unless
				// running turns false or state leaves 0 first; the final message always leaves the
				// header at full alpha.
				while (running && state == 0 && scanProgress < 1) {
					scanProgress += 0.01f;
					HandlerUtils.sendMessage(handler, 5);
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				scanProgress = 1.0f;
				HandlerUtils.sendMessage(handler, 5);
			}
		});

	}
	/**增加总的checkBox大小
	 * @param size
	 */
	public void addTotalSize(long size) {
		// size may be negative; with a 12 MB total, adding -5 MB makes the button show 7 MB.
		totalSize += size;
		clearButton.setText(getString(R.string.mobile_clear_file_size,
				FileSizeUtils.formatSize(totalSize)));

	}

	@Override
	public void onClick(View v) {
		onButtonClick();
		
	}
    private void onButtonClick() {
		// State 0 stops the scan and grays the button, state 2 starts clearing, and states 1 and 3
		// only show a toast.
		switch (state) {
		case 0:
			state = 1;
			running = false;
			scanner.cancel();
			clearButton.setTextColor(getResources().getColor(R.color.list_item_gray_color));
			break;
		case 1:
			ToastUtils.showToast(this, "正在停止扫描,请稍候");
			break;

		case 2:
			// Clearing starts only when the checked total is above zero.
			if (totalSize > 0) {
				state = 3;
				for (int i = 0; i < adapter.getGroupCount(); i++) {			
					listView.collapseGroup(i);
				}
				clearButton.setTextColor(getResources().getColor(R.color.list_item_gray_color));
				ViewUtil.setTextIfChanged(clearButton, "正在清理");
				headView.setStateText("正在清理...");
				// Every header switches to its clearing phase before the worker starts, so all
				// groups show spinners at once.
				for (int i = 0, size = groups.size(); i < size; i++) {
					CacheClearGroup group = groups.get(i);
					group.setPosition(2);
				}
				adapter.notifyDataSetChanged();
				VqsApp.getThreadPool().execute(new Runnable() {
					private CacheClearGroup group;
					private CacheEntity entry;
					@Override
					public void run() {
						// Groups are handled in order; only checked entries of selected groups
						// have their paths deleted, but each item in a selected group adds a
						// one-second pause. Every group, selected or not, then moves to phase 3
						// with a refresh, and message 8 after the last group shows the completion
						// view.
						for (int i = 0, size = groups.size(); i < size; i++) {
						    group = groups.get(i);
							if (group != null && group.isSelected()) {
								if (ValidationUtils.isNonEmptyList(group.getItems())) {
									for (int j = 0, n = group.getItems().size(); j < n; j++) {

										entry = group.getItems().get(j);
										if (entry != null && entry.isChecked()) {
											deleteFiles(entry.getPaths());
										}
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}
							group.setPosition(3);
							HandlerUtils.sendMessage(handler, 7);
						}
						HandlerUtils.sendMessage(handler, 8);
					}
				});
			} else {
				ToastUtils.showToast(this, "没有选中要清理的数据");
			}
			break;
		case 3:
			ToastUtils.showToast(this, "正在清理中,请稍候");
			break;
		}

	}

	private void deleteFiles(List<String> paths) {
		// A null path list is ignored.
		if (paths == null) {
			return;
		}
		
		for(int i=0,n=paths.size();i<n;i++){
			String path = paths.get(i);
			deletePath(path);
		}
	}

	/**
	 * Each file's length is posted before deleting it, so the header counts those bytes even if
	 * the delete fails. Directories are emptied recursively and then reported and deleted if they
	 * still exist; when listFiles returns null the path is reported and deleted as a whole. Each
	 * child has its own catch, so one failing entry does not stop its siblings.
	 */
	private void deletePath(String path) {
		try {
			if (!ValidationUtils.isEmptyValue(path)) {
				File file = new File(path);		
					if (file != null) {
						if (file.isFile()) {
							HandlerUtils.sendMessage(handler, 6, file.length());
							file.getAbsoluteFile().delete();
						} else {
							File[] files = file.listFiles();
							if (files != null) {
								for (int i = 0, size = files.length; i < size; i++) {
									try {
										if (files[i].isDirectory()) {
											deletePath(files[i].getAbsolutePath());
										} else {
											HandlerUtils.sendMessage(handler, 6,files[i].length());
											files[i].getAbsoluteFile().delete();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}							
								if (file.exists()) {
									HandlerUtils.sendMessage(handler, 6, file.length());
									file.getAbsoluteFile().delete();
								}
							} else {
								HandlerUtils.sendMessage(handler, 6, file.length());
								file.getAbsoluteFile().delete();
							}
						}
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shows the stored icons in a five-column grid with an add entry appended at the end, and lets the
 * user reorder and delete them. onResume reloads the list from IconDao and appends the add entry.
 * The edit button toggles between browsing and editing. Entering edit mode rebinds every item so
 * it shakes and attaches the ItemTouchHelper for long-press drag. Leaving it detaches the helper,
 * rewrites all stored icons in the new order and sends a broadcast. The adapter, the drag callback
 * and saveIcons all read and reorder the shared icons field, so the add entry has to stay its last
 * element.
 */
package com.norrifen.modifysbapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.IconInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.IconDao;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图标队列管理
 * 
 */
public class IconManagerActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Read by bindItem to choose shaking and delete-badge visibility; it is changed only through
	 * setEditMode, which also rebinds the grid.
	 */
	private boolean editMode;// 是否为编辑模式
	/**
	 * True until the edit button is first pressed; each press flips it and decides whether that
	 * press enters or leaves edit mode.
	 */
	private boolean notEditing = true;
	private boolean dragEnabled = false;
	/**
	 * Shared by the adapter, the drag callback and saveIcons; onResume replaces it with a fresh
	 * list whose last element is the add entry.
	 */
	private List<IconInfo> icons = new ArrayList<IconInfo>();
	private RecyclerView iconRecyclerView;
	private RelativeLayout backLayout;
	private TextView editSubmitText;
	private IconAdapter adapter;
	/**
	 * Created once in initViews but attached to the grid only while editing, so dragging works
	 * only in edit mode.
	 */
	ItemTouchHelper itemTouchHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_icon_manager);
		initViews();
	}

	@Override
	public void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
		iconRecyclerView = (RecyclerView) findViewById(R.id.icon_manager_recyclerview);
		editSubmitText = (TextView) findViewById(R.id.edit_submit_tv);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
		iconRecyclerView.setLayoutManager(layoutManager);
		editSubmitText.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		itemTouchHelper = new ItemTouchHelper(
				new ItemTouchHelper.Callback() {
					@Override
					public boolean onMove(RecyclerView recyclerView,
										  RecyclerView.ViewHolder viewHolder,
										  RecyclerView.ViewHolder viewHolderTarget) {
						// Moves the dragged item one slot at a time so the others keep their
						// relative order: dragging from 1 to 3 swaps 1 and 2, then 2 and 3,
						// leaving the former items 2 and 3 at 1 and 2. A target at the last
						// position, the add entry, is ignored so that entry stays last, though
						// true is still returned.
						int fromPosition = viewHolder.getAdapterPosition();
						int toPosition = viewHolderTarget.getAdapterPosition();
						if (toPosition != icons.size() - 1) {
							if (fromPosition < toPosition) {
								for (int i = fromPosition; i < toPosition; i++) {
									Collections.swap(icons, i, i + 1);
								}
							} else {
								for (int i = fromPosition; i > toPosition; i--) {
									Collections.swap(icons, i, i - 1);
								}
							}
							adapter.notifyItemMoved(fromPosition, toPosition);
						}
						return true;
					}	@Override
					public void onSwiped(RecyclerView.ViewHolder viewHolder,
										 int i) {

					}

					@Override
					public int getMovementFlags(RecyclerView recyclerView,
												RecyclerView.ViewHolder viewHolder){
						// The last position, the add entry, gets no flags and cannot be picked up;
						// every other item drags in all four directions, and the 0 swipe flags
						// turn swiping off.
						int pos = viewHolder.getAdapterPosition();
						if(pos == icons.size() -1) {
							return 0;
						}
						return makeMovementFlags(
								ItemTouchHelper.UP | ItemTouchHelper.DOWN
										| ItemTouchHelper.LEFT
										| ItemTouchHelper.RIGHT, 0);
					}
					@Override
					public boolean isLongPressDragEnabled() {
						// A long press starts a drag, but only while the helper is attached, that
						// is in edit mode.
						return true;
					}

		});

	}

	@Override
	public void loadData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, for example after returning from IconEditActivity; the adapter
		// reads this field directly, so notifyDataSetChanged alone is enough to show the new list.
		icons = IconDao.getInstance().findAllIcons();
		icons.add(icons.size(), new IconInfo("添加栏目", R.drawable.icon_add, "999"));
		if (adapter == null) {
			adapter = new IconAdapter();
			iconRecyclerView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_layout_back:
			icons.clear();
			finish();
			break;
		case R.id.edit_submit_tv:
			// Entering edit mode: the grid is rebound first so items shake, then drag is enabled,
			// and TCAgent records an event named "finish".
			if (notEditing) {
				notEditing = false;
				editSubmitText.setText("完成");
				setEditMode(true);
				enableDrag(true);
				TCAgent.onEvent(getApplication(), "finish");
			} else {
				notEditing = true;
				editSubmitText.setText("编辑");
				// Drag is detached before saving so no move reorders the list while it is written;
				// the broadcast goes out after saving, so a receiver that reads IconDao sees the
				// new order.
				enableDrag(false);
				saveIcons();
				setEditMode(false);
				sendBroadcast(new Intent(AppConstants.userCatTag));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Deletes every stored icon and writes the list back. Each sort position is the list index, so
	 * the stored order matches the grid: the icon dragged to the first slot gets 0. Entries with
	 * an empty thumb still get an index but are not stored.
	 */
	private void saveIcons() {
		IconDao.getInstance().deleteAllIcons();
		for (int i = 0; i < icons.size(); i++) {
			icons.get(i).setSortPosition(i);
		}
		for (IconInfo icon : icons) {
			if (ValidationUtils.isNotEmptyValue(icon.getThumb())) {
				IconDao.getInstance().saveIcon(icon);
			}
		}
	}

	/**
	 * 设置是否为拖动状态
	 * 
	 * @param drag
	 */
	private void setEditMode(boolean drag) {
		editMode = drag;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Attaching the helper turns on long-press drag; attaching null removes it from the grid.
	 */
	private void enableDrag(boolean isDragEnable) {
		if (isDragEnable) {
			itemTouchHelper.attachToRecyclerView(iconRecyclerView);
			dragEnabled = true;
		} else {
			itemTouchHelper.attachToRecyclerView(null);
			dragEnabled = false;
		}
	}

	private void startShake(View view) {
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.item_shake_anim);
		// Reset restarts the animation from its start, and fill-after keeps its last frame once it
		// ends.
		anim.reset();
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}

	private void stopShake(View v) {
		v.clearAnimation();
	}

	private class IconAdapter extends RecyclerView.Adapter {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
														  int viewType) {
			return createItem(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
									 int position) {
			bindItem((ItemHolder) holder, position);
		}

		@Override
		public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
			// Stopping the animation when a view leaves the window keeps a recycled holder from
			// shaking after it is reused at another position.
			clearItemShake((ItemHolder) holder);
		}

		public void clearItemShake(ItemHolder holder) {
			super.onViewDetachedFromWindow(holder);
			holder.layout.clearAnimation();
		}

		public ItemHolder createItem(ViewGroup parent, int viewType) {
			View iconItemView = LayoutInflater.from(IconManagerActivity.this)
					.inflate(R.layout.icon_manager_item_layout, null, false);

			return new ItemHolder(iconItemView);
		}

		@Override
		public int getItemCount() {
			return icons.size();
		}

		public void bindItem(ItemHolder holder, final int position) {
			final IconInfo iconInfo = icons.get(position);
			// A non-empty thumb is loaded through Glide; otherwise the entry's drawable resource
			// is shown.
			if(ValidationUtils.isNotEmptyValue(iconInfo.getThumb())){
				Glide.with(IconManagerActivity.this).load(iconInfo.getThumb()).into(holder.icon);
			} else {
				holder.icon.setImageResource(iconInfo.getIconRes());
			}

            if(ValidationUtils.isNotEmptyValue(iconInfo.getTitle())){
                holder.nameText.setText(iconInfo.getTitle());
            }
			// In edit mode there are three cases: isCanDelete shakes without a badge, an entry
			// with a thumb shakes with the delete badge, and anything else stays still without a
			// badge. Outside edit mode the badge is always hidden.
			if (editMode) {
				if (iconInfo.isCanDelete()) {
					holder.deleteIcon.setVisibility(View.GONE);
					startShake(holder.layout);
				} else if (ValidationUtils.isNotEmptyValue(iconInfo.getThumb())) {// 可删除,且不是最后一个(添加菜单)
					startShake(holder.layout);
					holder.deleteIcon.setVisibility(View.VISIBLE);
					holder.deleteIcon.setImageResource(R.drawable.error);
				} else {
					holder.deleteIcon.setVisibility(View.GONE);
				}
			} else {
				holder.deleteIcon.setVisibility(View.GONE);
			}
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps work in both modes. The add entry is recognised by its title and opens
					// IconEditActivity. Other entries dispatch on type "1", "2" or "3", and any
					// other type does nothing.
					if (ValidationUtils.isNotEmptyValue(iconInfo.getTitle())) {
						if ("添加栏目".equals(iconInfo.getTitle())) {
							AppNavigator.startActivity(IconManagerActivity.this,
									IconEditActivity.class);
						} else {
							switch (iconInfo.getType()) {
								case "1":
									AppNavigator.handleTypeClick(
											IconManagerActivity.this,
											iconInfo.getTitle(),
											iconInfo.getRelation_id());
									break;
								case "2":
									Bundle b = new Bundle();
									b.putString("title", iconInfo.getTitle());
									b.putString("type", iconInfo.getRelation_id());
									AppNavigator.startActivityWithBundle(
											IconManagerActivity.this,
											RecommendCatContentActivity.class, b);
									break;
								case "3":
									Bundle b1 = new Bundle();
									b1.putString("tag_id", iconInfo.getRelation_id());
									b1.putString("tagname", iconInfo.getTitle());
									AppNavigator.startActivityWithBundle(
											IconManagerActivity.this, TagGameActivity.class,
											b1);
									break;
							}
						}
					}
				}
			});
			// Deleting takes effect at once and is refused while the list has 5 entries or fewer.
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (icons.size() > 5) {
						// The bound entry itself is removed, so a drag since binding does not
						// matter. notifyDataSetChanged rebinds every item. Needing more
						// than 5 entries leaves at least 4 icons plus the add entry. The stored
						// row goes at once, by relation id, without waiting for 完成.
						icons.remove(iconInfo);
						notifyDataSetChanged();
						IconDao.getInstance().deleteByRelationId(
								iconInfo.getRelation_id());
					}
				}
			});
		}
	}

	/**
	 * Caches the four views of one grid cell so bindItem does not look them up again.
	 */
	class ItemHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		ImageView deleteIcon;
		TextView nameText;
        FrameLayout layout;
		public ItemHolder(View v) {
			super(v);
			this.icon = (ImageView) v.findViewById(R.id.icon_manager_item_icon_iv);
			this.deleteIcon = (ImageView) v.findViewById(R.id.icon_manager_item_delete_iv);
			this.nameText = (TextView) v.findViewById(R.id.icon_manager_item_name_iv);
			this.layout = (FrameLayout) v.findViewById(R.id.icon_item_layout);
		}
	}

}

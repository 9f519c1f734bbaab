/*
 * Backs an expandable list whose groups come from the given list, held by reference, and whose
 * children are each group's cache entities. Rows are inflated once, and their view holder is
 * stored in the view's tag so recycled rows skip inflation. Every request still calls bind with
 * the current group or entity. Child lookups go through getGroupItem, and a group whose item list
 * is null shows no children.
 */
package com.norrifen.modifysbapp.mobilephoneclears;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.norrifen.modifysbapp.R;

import java.util.List;

public class CacheClearAdapter extends BaseExpandableListAdapter {

    private List<CacheClearGroup> groups;

    private LayoutInflater inflater;

    private MobilePhoneCacheClearActivity activity;

    public CacheClearAdapter(MobilePhoneCacheClearActivity activity,
                             List<CacheClearGroup> groups) {
        super();
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.groups = groups;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are plain positions and shift when the list changes, so the list is told not to
        // treat them as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public CacheEntity getChildItem(int groupPosition, int childPosition) {

        // A null item list gives null here instead of throwing, but a non-null list still throws
        // from List.get if childPosition is out of range.
        return getGroupItem(groupPosition).getItems() == null ? null :
                getGroupItem(groupPosition).getItems().get(childPosition);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View view, ViewGroup parent) {
        ChildViewHolder viewHolder;
        // Only new rows are inflated. Recycled rows already hold their holder in the tag, and bind
        // below runs either way because a reused row may have shown another entry.
        if (view == null) {
            view = inflater.inflate(R.layout.vqs_moblie_phone_clear_child_item, null);
            viewHolder = new ChildViewHolder(view, activity);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) view.getTag();
        }
        viewHolder.bind(getChildItem(groupPosition,childPosition));
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counting a null item list as zero keeps the list from asking getChildItem for children
        // that do not exist.
        return getGroupItem(groupPosition).getItems() == null ? 0 :
                getGroupItem(groupPosition).getItems().size();
    }

    public CacheClearGroup getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view,
            ViewGroup parent) {
        GroupViewHolder viewHolder;
        CacheClearGroup group = getGroupItem(groupPosition);
        if (view == null) {
            view = inflater.inflate(R.layout.vqs_moblie_phone_clear_item, null);
            // The group holder also receives this adapter, unlike the child holder.
            viewHolder = new GroupViewHolder(activity, this,view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) view.getTag();
        }
        viewHolder.bind(group);
        // This keyed tag keeps the current group on the row without overwriting the holder, which
        // sits in the default tag.
        view.setTag(R.string.vqs_view_tag, group);
        return view;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }
}

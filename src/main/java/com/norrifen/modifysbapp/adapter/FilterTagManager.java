/*
 * Builds a vertical stack of filter groups inside a CommentListLayout. Each CategoryGroup becomes
 * a title from getMulu above a TagFlowLayout of FilterOption names from getFenlei. setContainer
 * must be called before populate, which clears the container and adds one inflated group view per
 * group, in order. A selection change in any group overwrites the shared selectedTags list.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.CategoryGroup;
import com.norrifen.modifysbapp.model.FilterOption;
import com.norrifen.modifysbapp.view.BaseFlowLayout;
import com.norrifen.modifysbapp.view.CommentListLayout;
import com.norrifen.modifysbapp.view.TagAdapter;
import com.norrifen.modifysbapp.view.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FilterTagManager {

    private Context context;
    private CommentListLayout container;

    private List<CategoryGroup> groups ;
    /**
     * Holds at most one entry: the string form of the last selection set reported by whichever
     * group changed last.
     */
    public List<String> selectedTags = new ArrayList<> ();
    public FilterTagManager(Context context) {
        this.context = context;
    }


    public FilterTagManager(Context context,List<CategoryGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    public List<CategoryGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<CategoryGroup> groups) {

        if(this.groups == null){
            this.groups = new ArrayList<CategoryGroup>();
        }
        this.groups = groups;
    }

    public void setContainer(CommentListLayout container) {

        this.container = container;

    }

    public int getGroupCount() {

        return groups == null ? 0 : groups.size();

    }

    /**
     * Returns null when no groups are set and throws ArrayIndexOutOfBoundsException for a position
     * past the end; a negative position reaches List.get, which throws its own exception.
     */
    public CategoryGroup getGroup(int position) {

        if (groups == null) {
            return null;
        }
        if (position >= groups.size()) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return groups.get(position);
    }

    public View createGroupView(int position) {

        // Inflated without a parent; populate supplies match-parent width and wrap-content height
        // when it adds the view.
        View tagLayout = LayoutInflater.from(context).inflate(R.layout.filter_tag_item,null,false);

        TextView titleView = (TextView) tagLayout.findViewById(R.id.filter_tag_item_title_tv);
        TagFlowLayout flowLayout = (TagFlowLayout) tagLayout.findViewById(R.id.filter_tag_item_taglayout);

        CategoryGroup item = groups.get(position);
        titleView.setText(item.getMulu());
        // Each option is drawn as a filter_tag_tv TextView that shows the option's name.
        TagAdapter adapter = new TagAdapter<FilterOption>(item.getFenlei())
        {
            @Override
            public View getView(BaseFlowLayout parent, int position, FilterOption t) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.filter_tag_tv,parent, false);
                tv.setText(t.getName());
                return tv;
            }

        };

        flowLayout.setAdapter(adapter);
        flowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // The previous entry is cleared first, so selecting positions 0 and 2 leaves one
                // string such as [0, 2] in the list.
                selectedTags.clear();
                selectedTags.add(selectPosSet.toString());
            }
        });


        return tagLayout;
    }


    public void populate() {

        // A missing container is reported before anything in the view is changed.
        if (container == null) {
            throw new NullPointerException("listview is null");
        }

        container.removeAllViews();
        // A null or empty group list leaves the container cleared and empty.
        if (groups == null || groups.size() == 0) {
            return;
        }

        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < groups.size(); i++) {

            View view = createGroupView(i);
            if (view == null) {
                throw new NullPointerException("view is null");
            }

            // Adding at index i keeps the group views in the same order as groups.
            container.addView(view, i, params);
        }
    }

}

package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.FilterTagManager;
import com.norrifen.modifysbapp.model.CategoryGroup;
import com.norrifen.modifysbapp.model.FilterOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort and filter bar of the category lists. "最热" and "最新" report tags "1" and "2" and
 * "筛选" reports "0"; the screen opens or closes the filter panel (getLinearLayout) on "0" and
 * keeps filterShow. The panel lists each filter group's options (FilterTagManager); "确定" hands
 * the screen every group in which options are picked, with only the picked options.
 */
public class FilterContentLayout extends LinearLayout {

    public boolean filterShow;

    private TextView hotTv;
    private TextView middleTv;
    private TextView newTv;
    private LinearLayout panel;
    private CommentListLayout groupsLayout;
    private FilterTagManager tagManager;
    private OnTagSelectListener listener;

    public FilterContentLayout(Context context) {
        super(context);
        initView();
    }

    public FilterContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.filter_content_view, this);
        hotTv = (TextView) findViewById(R.id.filter_content_hot_tv);
        middleTv = (TextView) findViewById(R.id.filter_content_middle_tv);
        newTv = (TextView) findViewById(R.id.filter_content_new_tv);
        panel = (LinearLayout) findViewById(R.id.filter_content_panel);
        groupsLayout = (CommentListLayout) findViewById(R.id.filter_content_groups);
        reportTag(hotTv, "1");
        reportTag(newTv, "2");
        reportTag(findViewById(R.id.filter_content_filter_tv), "0");
        findViewById(R.id.filter_content_submit_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResultSubmitted(getPickedGroups());
                }
            }
        });
    }

    private void reportTag(View view, final String tag) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagSelected(tag);
                }
            }
        });
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        this.listener = listener;
    }

    /** Rebuilds the panel from the server's filter groups. */
    public void setFilterData(Context context, List<CategoryGroup> groups) {
        tagManager = new FilterTagManager(context, groups);
        groupsLayout.setAdapter(tagManager);
        tagManager.populate();
    }

    private List<CategoryGroup> getPickedGroups() {
        List<CategoryGroup> picked = new ArrayList<>();
        for (int i = 0; tagManager != null && i < tagManager.getGroupCount(); i++) {
            CategoryGroup group = tagManager.getGroup(i);
            TagFlowLayout tags = (TagFlowLayout) groupsLayout.getChildAt(i).findViewById(R.id.filter_tag_item_taglayout);
            List<FilterOption> options = new ArrayList<>();
            for (int position : tags.getSelectedList()) {
                options.add(group.getFenlei().get(position));
            }
            if (!options.isEmpty()) {
                picked.add(new CategoryGroup(group.getMulu(), options));
            }
        }
        return picked;
    }

    public boolean getFilterShow() {
        return filterShow;
    }

    public LinearLayout getLinearLayout() {
        return panel;
    }

    public TextView getHotTv() {
        return hotTv;
    }

    public TextView getMiddleTv() {
        return middleTv;
    }

    public TextView getNewTv() {
        return newTv;
    }

    public interface OnTagSelectListener {
        /** "0" filter panel, "1" hottest first, "2" newest first. */
        void onTagSelected(String tag);

        void onResultSubmitted(List<CategoryGroup> groups);
    }
}

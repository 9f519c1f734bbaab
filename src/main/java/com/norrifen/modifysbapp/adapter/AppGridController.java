package com.norrifen.modifysbapp.adapter;

import com.norrifen.modifysbapp.view.CommentListLayout;

/**
 * Adapter kind that CommentListLayout.setAdapter accepts: it is handed the layout it fills, like
 * the other CommentListLayout adapters. No screen creates one yet.
 */
public class AppGridController {

    private CommentListLayout listView;

    public void setListView(CommentListLayout listView) {
        this.listView = listView;
    }
}

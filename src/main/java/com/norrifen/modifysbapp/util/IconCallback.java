/*
 * Listener contract for list changes: an item added, an item updated, an item removed by relation
 * id, or a name changed.
 */
package com.norrifen.modifysbapp.util;

import com.norrifen.modifysbapp.model.CommentInfo;

public interface IconCallback {
    void onItemAdded(int position, ListViewUtil listViewUtil);

    void onItemUpdated(int position, CommentInfo commentInfo);

    void onItemRemoved(String relationId);

    void onNameChanged(int position, String iconPackName);
}

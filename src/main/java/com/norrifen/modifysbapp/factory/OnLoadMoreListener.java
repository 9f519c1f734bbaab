/*
 * Declares one no-argument hook, onLoadMore, which OnRcvScrollListener implements and calls when a
 * scrolled list reaches its end.
 */
package com.norrifen.modifysbapp.factory;

public interface OnLoadMoreListener {

    public void onLoadMore();

}

/*
 * Contract for showing or hiding a loading indicator and retrying a load.
 */
package com.norrifen.modifysbapp.callback;

public interface LoadListener {
    void showLoading();
    void hideLoading();
    void retryLoad();
}

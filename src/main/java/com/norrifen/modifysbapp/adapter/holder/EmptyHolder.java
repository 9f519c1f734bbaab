/*
 * A DownloadStateHolder subclass that adds no views or behaviour.
 */
package com.norrifen.modifysbapp.adapter.holder;

import com.norrifen.download.view.DownloadStateHolder;

public class EmptyHolder extends DownloadStateHolder {


    public EmptyHolder() {

    }

}

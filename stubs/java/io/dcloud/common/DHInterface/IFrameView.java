/*
 * Stand-in for DCloud's frame view (H5 app runtime, not served by any registry): the view that
 * holds a page, which the app attaches to its container and shows or hides.
 */
package io.dcloud.common.DHInterface;

import android.view.View;

public interface IFrameView {

    View obtainMainView();
}

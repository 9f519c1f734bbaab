/*
 * Stand-in for DCloud's IWebviewStateListener (H5 app runtime, not served by any registry): told
 * of a page's states by SDK.createWebview, type -1 when the page is made (to be attached) and
 * type 1 when it has loaded, each with the IWebview as argument.
 */
package io.dcloud.common.DHInterface;

public interface IWebviewStateListener {

    Object onCallBack(int type, Object args);
}

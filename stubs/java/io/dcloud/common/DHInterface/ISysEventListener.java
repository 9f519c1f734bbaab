/*
 * Stand-in for DCloud's ISysEventListener (H5 app runtime, not served by any registry): the
 * activity events the app hands to EntryProxy.onActivityExecute.
 */
package io.dcloud.common.DHInterface;

public interface ISysEventListener {

    enum SysEventType {
        onCreateOptionMenu, onKeyDown, onKeyUp, onKeyLongPress, onActivityResult
    }
}

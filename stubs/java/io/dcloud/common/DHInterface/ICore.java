/*
 * Stand-in for DCloud's ICore (the H5 app runtime, a host program that no registry serves): the
 * runtime core handed to the app's ICoreStatusListener by EntryProxy.
 */
package io.dcloud.common.DHInterface;

public interface ICore {

    interface ICoreStatusListener {
        void onCoreInitEnd(ICore core);

        void onCoreReady(ICore core);

        boolean onCoreStop();
    }
}

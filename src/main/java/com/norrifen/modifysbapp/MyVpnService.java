/*
 * Runs a VPN service. Each start command spawns a worker thread that builds a tunnel interface
 * with a default route, opens a UDP channel to a local port and excludes that channel's socket
 * from the tunnel. The thread then holds both for ten seconds and closes them. onDestroy
 * interrupts the latest worker thread, which ends the sleep early and reaches the same cleanup. No
 * code in this class sets the static running flag.
 */
package com.norrifen.modifysbapp;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;

public class MyVpnService extends VpnService {

  private Thread workerThread;
  private ParcelFileDescriptor tunnelInterface;

    /**
     * Indicates if the tunnel is running.
     */
    public static boolean running = false;

    /**
     * Indicates if the tunnel is running.
     *
     * @return True if the tunnel is running.
     */
    public static boolean isRunning() {
        return running;
    }

  /**
   * Created once per service instance and reused by every start command.
   */
  VpnService.Builder builder = new VpnService.Builder();

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Each start command overwrites workerThread, so onDestroy can interrupt only the newest
    // thread.
    workerThread = new Thread(new Runnable() {
      @Override
      public void run() {
        ParcelFileDescriptor tunnel = null;
        DatagramChannel channel = null;
        try {

          // establish returns null when the app has not been prepared for VPN use; the finally
          // block then has no tunnel to close.
          tunnel = tunnelInterface = builder.setSession("MyVPNService")
            .addAddress("192.168.0.1", 24)
            .addDnsServer("8.8.8.8")
            .addRoute("0.0.0.0", 0)
            .establish();

            channel = DatagramChannel.open();
            channel.connect(new InetSocketAddress("127.0.1.1", 8089));
            // protect keeps this socket's packets out of the tunnel, so the default route cannot
            // send them back into the interface.
            protect(channel.socket());

          // Sleeps 10,000 ms; an interrupt from onDestroy throws InterruptedException, which lands
          // in the catch below before cleanup runs.
          Thread.sleep(10000);

        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          try {
            if (tunnel != null) {
              tunnel.close();
              // The shared field is cleared only if it still holds this thread's tunnel, so an
              // older thread does not null out a newer thread's interface.
              if (tunnelInterface == tunnel) {
                tunnelInterface = null;
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          try {
            if (channel != null) {
              channel.close();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }, "MyVpnRunnable");

    workerThread.start();

    // START_NOT_STICKY means the system does not recreate the service after killing it.
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    Log.e("===", "destory");
    if (workerThread != null) {
      workerThread.interrupt();
    }
    super.onDestroy();
  }
}

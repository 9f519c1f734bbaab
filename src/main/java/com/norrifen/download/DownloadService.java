/*
 * Keeps downloads running as a started, non-bindable Android service that stays in the foreground
 * while DownloadManager still has unfinished tasks. getInstance starts the service when the helper
 * reports it not running, and hands out one shared DownloadManager. onCreate builds the
 * notification, calls resumeStopped and installs a listener that enters or leaves the foreground
 * as tasks change. onDestroy swaps that listener for an empty one and cancels all tasks. The
 * compat methods choose between calling startForeground/stopForeground directly and invoking
 * platform methods found by reflection.
 */
package com.norrifen.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.AppDownManagerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.xutils.x;

/**
 * 下载服务
 *
 *
 */
public class DownloadService extends Service {
    private static final String TAG = "ForegroundService";
    private static final int NOTIFICATION_ID = 1;

    private static DownloadManager downloadManager;
    /**
     * Empty listener installed in onDestroy, so the manager no longer drives the foreground state
     * of a destroyed service.
     */
    private static final ActionCallback IDLE_LISTENER = new ActionCallback(){
        @Override
        public void perform() {
        }
    };
    /**
     * Synchronized so that concurrent first calls create a single manager. startService only
     * queues the start, so the manager is returned before onCreate has run.
     */
    public static synchronized DownloadManager getInstance(){
        if(!DownloadHelper.isDownloadServiceRunning(x.app())){
            Intent intent = new Intent(x.app(), DownloadService.class);
            x.app().startService(intent);
        }
        if(downloadManager==null){
            downloadManager = DownloadManager.getInstance();
        }
        return downloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients reach the manager through
        // getInstance, not by binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, and that reruns
        // onCreate and with it resumeStopped.
        return START_STICKY;
    }

    private NotificationManager notificationManager;

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        //获取NotificationManager实例
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // If either lookup fails, both methods are cleared, so the start/stop pair is used
        // together or not at all.
        try {
            //反射获取 startForeground / stopForeground
            startForegroundMethod = DownloadService.class.getMethod("startForeground", START_FOREGROUND_SIGNATURE);
            stopForegroundMethod = DownloadService.class.getMethod("stopForeground", STOP_FOREGROUND_SIGNATURE);
        } catch (NoSuchMethodException e) {
            stopForegroundMethod = null;
            startForegroundMethod = null;
        }

        //反射获取旧版 setForeground
        try {
            // A missing setForeground is tolerated only when startForeground was found; otherwise
            // creation fails with IllegalStateException.
            setForegroundMethod = getClass().getMethod("setForeground", SET_FOREGROUND_SIGNATURE);
        } catch (NoSuchMethodException e) {
            if (startForegroundMethod == null)
                throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
        }

        Notification.Builder builder = new Notification.Builder(this);
        // The channel id reuses TAG, and low importance keeps the ongoing notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0 起通知须属于一个渠道
            notificationManager.createNotificationChannel(new NotificationChannel(TAG, "下载", NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(TAG);
        }
        // Tapping the notification opens AppDownManagerActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, AppDownManagerActivity.class), PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.icon);
        builder.setTicker("Foreground Service Start");
        builder.setContentTitle("Foreground Service");
        builder.setContentText("Make this service run in the foreground.");
        final Notification notification = builder.build();
        // This call also assigns the static downloadManager that the next statement uses. The
        // listener is attached only afterwards, so the explicit check below sets the initial
        // foreground state.
        getInstance().resumeStopped();
        // The listener leaves the foreground once no unfinished tasks remain and re-enters it
        // when unfinished tasks appear again.
        downloadManager.setListener(new ActionCallback(){
            @Override
            public void perform() {
                if(!getInstance().hasUnfinishedTasks()){
                    stopForegroundCompat(NOTIFICATION_ID);
                }else{
                    startForegroundCompat(NOTIFICATION_ID, notification);
                }
            }
        });
        if(getInstance().hasUnfinishedTasks()){
            startForegroundCompat(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The empty listener goes in before cancelAll, so callbacks raised while cancelling, if
        // any, reach it and not this service.
        if(downloadManager!=null){
            downloadManager.setListener(IDLE_LISTENER);
            downloadManager.cancelAll();
        }
        stopForegroundCompat(NOTIFICATION_ID);
    }


    /**
     * useCompat starts false, so on ECLAIR and later startForeground is called directly. The old
     * path marks the service foreground and posts the notification itself.
     */
    void startForegroundCompat(int id, Notification notification) {
        // If we have the new startForeground API, then use it.
        if (useCompat) {
            if (startForegroundMethod != null) {
                startForegroundArgs[0] = Integer.valueOf(id);
                startForegroundArgs[1] = notification;
                invokeMethod(startForegroundMethod, startForegroundArgs);
                return;
            }

            // Fall back on the old API.
            setForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(setForegroundMethod, setForegroundArgs);
            notificationManager.notify(id, notification);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            startForeground(id, notification);
        }else {
            // Fall back on the old API.
            setForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(setForegroundMethod, setForegroundArgs);
            notificationManager.notify(id, notification);
        }
    }

    /**
     * stopForeground(true) also removes the notification. The old path cancels the notification
     * before clearing the foreground flag.
     */
    void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        if (useCompat) {
            if (stopForegroundMethod != null) {
                stopForegroundArgs[0] = Boolean.TRUE;
                invokeMethod(stopForegroundMethod, stopForegroundArgs);
                return;
            }

            // Fall back on the old API.  Note to cancel BEFORE changing the
            // foreground state, since we could be killed at that point.
            notificationManager.cancel(id);
            setForegroundArgs[0] = Boolean.FALSE;
            invokeMethod(setForegroundMethod, setForegroundArgs);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                stopForeground(true);
            } else {
                // Fall back on the old API.  Note to cancel BEFORE changing the
                // foreground state, since we could be killed at that point.
                notificationManager.cancel(id);
                setForegroundArgs[0] = Boolean.FALSE;
                invokeMethod(setForegroundMethod, setForegroundArgs);
            }
        }
    }

    /**
     * Invocation failures are logged and swallowed, so a failed foreground change throws nothing
     * to the caller and leaves the state unchanged.
     */
    void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        }
    }

    private Method setForegroundMethod;//向后兼容旧版 setForeground
    private static final Class[] SET_FOREGROUND_SIGNATURE = new Class[] {
            boolean.class
    };

    /**
     * While this stays false, both compat methods pick their branch by SDK version instead of by
     * which reflected methods were found.
     */
    private boolean useCompat = false;//为 true 时通过反射调用前台方法
    private Method startForegroundMethod;
    private static final Class[] START_FOREGROUND_SIGNATURE = new Class[] {
            int.class, Notification.class
    };
    private Method stopForegroundMethod;
    private static final Class[] STOP_FOREGROUND_SIGNATURE = new Class[] {
            boolean.class
    };

    /**
     * Argument arrays are reused across invocations, and each compat call overwrites its slots
     * just before invoking.
     */
    private Object[] setForegroundArgs = new Object[1];
    private Object[] startForegroundArgs = new Object[2];
    private Object[] stopForegroundArgs = new Object[1];
}

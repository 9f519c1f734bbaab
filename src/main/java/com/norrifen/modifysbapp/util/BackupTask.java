/*
 * Runs ArchiveHelper.backup for one archive id and source path on a background thread, then back
 * on the main thread dismisses the progress dialog, shows a toast, writes the current formatted
 * time into the label and saves the same text in preferences under "archive" plus the id. Progress
 * and cancellation are only logged.
 */
package com.norrifen.modifysbapp.util;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

public class BackupTask extends AsyncTask<Void, Integer, Void> {
    String logTag = "11";
    Dialog progressDialog;
    Context context;
    TextView timeView;
    String archiveId;
    String sourcePath ;
    public BackupTask(Context context, Dialog progressDialog,TextView timeView,String archiveId,String sourcePath) {
        this.progressDialog = progressDialog;
        this.context = context;
        this.timeView=timeView;
        this.archiveId=archiveId;
        this.sourcePath=sourcePath;
    }

    @Override
    protected void onPreExecute() {
        Log.i(logTag, "onPreExecute");
    }

    @Override
    protected Void doInBackground(Void... params) {
        ArchiveHelper.backup(sourcePath,archiveId);
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.i(logTag, "onProgressUpdate:" + values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.i(logTag, "onPostExecute:" + result);
        // The dialog dismissal, toast and time update happen only on this path; onCancelled only
        // logs.
        if (!isCancelled()) {
            progressDialog.dismiss();
            ToastUtils.showToast(context,"完成");
            // One formatted string feeds both the label and the stored preference, so the two
            // always match.
            String time = DateUtils.formatTime(System.currentTimeMillis());
            timeView.setText("上次备份时间:" + time);
            // Remember the last backup time for this archive
            PrefsUtils.putString2("archive" + archiveId, "上次备份时间:" + time);
        }
    }

    @Override
    protected void onCancelled() {
        Log.i(logTag, "onCancelled");
    }
}

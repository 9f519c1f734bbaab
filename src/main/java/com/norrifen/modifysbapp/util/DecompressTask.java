package com.norrifen.modifysbapp.util;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * 解壳：把游戏目录里的压缩包解开到该目录，完成后关闭进度框（随后再还原存档）。
 */
public class DecompressTask extends AsyncTask<Void, Integer, Void> {
    private final Dialog dialog;
    private final String dir;

    public DecompressTask(Context context, Dialog dialog, String dir) {
        this.dialog = dialog;
        this.dir = dir;
    }

    @Override
    protected Void doInBackground(Void... params) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(".zip")) {
                    ArchiveRestoreTask.unzip(file, file.getParentFile());
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

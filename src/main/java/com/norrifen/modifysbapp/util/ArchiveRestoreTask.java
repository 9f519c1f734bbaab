package com.norrifen.modifysbapp.util;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 还原存档：把存档压缩包解压到游戏的存档目录，完成后关闭进度框并记下当前使用的存档。
 */
public class ArchiveRestoreTask extends AsyncTask<Void, Integer, Boolean> {
    private final String zipPath;
    private final String targetDir;
    private final Context context;
    /** 存档来自下载管理：还原后下载记录标为“已使用” */
    private final boolean downloaded;
    private final Dialog dialog;
    private final String saveName;
    private final String appId;
    private final TextView stateText;

    public ArchiveRestoreTask(String zipPath, String targetDir, Context context, boolean downloaded,
                              Dialog dialog, String saveName, String appId) {
        this(zipPath, targetDir, context, downloaded, dialog, saveName, appId, null);
    }

    public ArchiveRestoreTask(String zipPath, String targetDir, Context context, boolean downloaded,
                              Dialog dialog, String saveName, String appId, TextView stateText) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        this.context = context;
        this.downloaded = downloaded;
        this.dialog = dialog;
        this.saveName = saveName;
        this.appId = appId;
        this.stateText = stateText;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return unzip(new File(zipPath), new File(targetDir));
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (!ok) {
            ToastUtils.showToast(context, "还原失败");
            return;
        }
        ToastUtils.showToast(context, "完成");
        PrefsUtils.putString2("archivearchive" + appId, saveName);
        if (stateText != null) {
            stateText.setText("当前正在使用" + saveName);
        }
        DownloadInfo record = downloaded ? DownloadManager.findByLabel(appId) : null;
        if (record != null) {
            record.setStatevalue(DownloadStatus.INSTALLED.value());
            try {
                DownloadManager.getInstance().updateDownload(record);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解压到目录，跳过会落到目录之外的条目；压缩包读不了时返回 false
     */
    static boolean unzip(File zip, File targetDir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            String base = targetDir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(in, out, buffer);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}

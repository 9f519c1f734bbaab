package com.norrifen.modifysbapp.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 存档备份：把游戏的存档目录（存储根 + 存档路径 "Archivepath" + 包名）压成
 * /VQS/gamecache/&lt;appId&gt;/Mine.zip，条目以包名开头，还原（ArchiveRestoreTask）解压到存档路径即回到原处。
 */
public class ArchiveHelper {

    /**
     * @return false 时没有写出备份：存档目录不存在或写入失败
     */
    public static boolean backup(String packageName, String appId) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File source = new File(root + PrefsUtils.getString("Archivepath") + "/" + packageName);
        File zip = new File(root + "/VQS/gamecache/" + appId + "/Mine.zip");
        if (!source.isDirectory()) {
            return false;
        }
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            addToZip(out, source, packageName, new byte[8192]);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            zip.delete();
            return false;
        }
    }

    private static void addToZip(ZipOutputStream out, File file, String name, byte[] buffer) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(out, child, name + "/" + child.getName(), buffer);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}

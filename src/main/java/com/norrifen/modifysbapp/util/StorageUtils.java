/*
 * Reports storage space through StatFs for the external storage directory, the data directory, a
 * secondary storage path taken from the environment, or any given path. Each size is block size
 * times block count, or block size times available blocks. Results come back as a formatted
 * string, raw bytes, whole megabytes or a usage array, and megabyte values are truncated by
 * integer division.
 */
package com.norrifen.modifysbapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class StorageUtils {

  /**
   * 获取外部存储的总大小
   */
  public static String getExternalTotalSize(Context context) {
    String dir = Environment.getExternalStorageDirectory().getPath();
    StatFs sf = new StatFs(dir);
    long bSize = sf.getBlockSize();
    long bCount = sf.getBlockCount();
    return Formatter.formatFileSize(context, bSize * bCount);
  }

  /**
   * 获取外部存储的可用大小
   */
  public static String getExternalAvailableSize(Context context) {
    String dir = Environment.getExternalStorageDirectory().getPath();
    StatFs sf = new StatFs(dir);
    long bSize = sf.getBlockSize();
    long availableBlocks = sf.getAvailableBlocks();
    return Formatter.formatFileSize(context, bSize * availableBlocks);
  }

  /**
   * 获取外部存储的可用大小
   */
  public static long getExternalAvailableBytes() {
    String dir = Environment.getExternalStorageDirectory().getPath();
    StatFs sf = new StatFs(dir);
    long bSize = sf.getBlockSize();
    long availableBlocks = sf.getAvailableBlocks();
    return bSize * availableBlocks;
  }

  /**
   * 比较外部存储可用大小和给定空间
   * 
   * @return 外部存储剩余空间小于给定空间，返回true；外部存储剩余空间大于给定空间，返回false。
   */
  public static boolean isExternalLowSpace(int mb) {
    // Also returns true when free space equals mb: 1,500,000,000 free bytes become 1430 MB, so a
    // limit of 1430 already counts as low.
    return getExternalAvailableBytes() / 1024 / 1024 <= mb;
  }

  /**
   * A size in MB as the space checks take it ("23.5" gives 23), or null when the text is no number.
   */
  public static Integer parseMb(String size) {
    // Fractions truncate toward zero, so "-2.7" gives -2. A null argument throws
    // NullPointerException, which is not caught here.
    try {
      return (int) Double.parseDouble(size);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return null;
    }
  }

  public static boolean isInternalMbBetween(int mb) {
    // True only strictly between mb and twice mb; with mb 500, 501 to 999 free MB qualify. Free
    // space is read twice, so the two checks may see different values.
    return getInternalAvailableMb() > mb && getInternalAvailableMb() < 2 * mb;
  }

  /**
   * 比较内部存储可用大小和给定空间
   * 
   * @return 内部存储剩余空间小于给定空间，返回true；内部存储剩余空间大于给定空间，返回false。
   */
  public static boolean isInternalSpaceBelow(int mb) {
    return getInternalAvailableMb() < mb;
  }

  /**
   * 获取内部存储的可用大小
   */
  public static long getInternalAvailableMb() {
    String dir = Environment.getDataDirectory().getPath();
    StatFs sf = new StatFs(dir);
    long bSize = sf.getBlockSize();
    long availableBlocks = sf.getAvailableBlocks();
    return bSize * availableBlocks / 1024 / 1024;
  }

  /**
   * 获取内部存储的总大小
   */
  public static String getInternalTotalSize(Context context) {
    String dir = Environment.getDataDirectory().getPath();
    StatFs sf = new StatFs(dir);
    long bSize = sf.getBlockSize();
    long bCount = sf.getBlockCount();
    return Formatter.formatFileSize(context, bSize * bCount);
  }

  /**
   * 获取内部存储的可用大小
   */
  public static String getInternalAvailableSize(Context context) {
    String dir = Environment.getDataDirectory().getPath();
    StatFs sf = new StatFs(dir);
    long bSize = sf.getBlockSize();
    long availableBlocks = sf.getAvailableBlocks();
    return Formatter.formatFileSize(context, bSize * availableBlocks);
  }

  /**
   * 获取副卡目录
   */
  public static File getSecondaryStorageDir() {
    String key = "secondary_storage";
    String sdcard = null;
    try {
      Map<String, String> map = System.getenv();
      // Looks up the environment variable SECONDARY_STORAGE and returns null when it is missing or
      // reading the environment throws.
      if (map.containsKey(key.toUpperCase())) {
        sdcard = map.get(key.toUpperCase());
        return new File(sdcard);
      }
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * 返回 {总大小, 已使用量, 使用百分比}；总块数为 0 或出错时返回 null
   */
  public static long[] getStorageUsage(Context context, String path) {
    long[] usage = null;
    try {
      StatFs stat = new StatFs(path);
      long bSize = stat.getBlockSize();
      long bCount = stat.getBlockCount();
      long available = stat.getAvailableBlocks();

      // Skipping a zero block count keeps the percentage step from dividing by zero. Example:
      // block size 4096, 1000 blocks and 250 available give 4,096,000 total, 3,072,000 used and 75
      // percent, truncated.
      if (bCount != 0) {
        usage = new long[3];
        usage[0] = bSize * bCount;

        // 存储已使用量
        usage[1] = usage[0] - bSize * available;
        // 存储使用百分比
        usage[2] = 100 * usage[1] / usage[0];
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return usage;
  }

}

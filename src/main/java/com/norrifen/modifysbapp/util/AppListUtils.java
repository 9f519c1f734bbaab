/*
 * Helpers that check lists of app records against the apps installed on the device, take random or
 * leading samples from those lists, remove duplicates and compare dotted version strings.
 * Installed checks go through PackageUtil with the context's PackageManager. needsUpdate combines
 * PackageUtil's installed version with isVersionGreater, and removeInstalledApps uses
 * randomIndices to choose its sample. All methods are static and keep no state.
 */
package com.norrifen.modifysbapp.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadStatus;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.stat.AppBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @Description ToDo: App应用列表 处理方法封装类
 */
public class AppListUtils {

	/**
	 * For each entry whose package is installed, sets its DownloadManager record to the INSTALLED
	 * state. A failure on one entry is caught and printed, so the loop goes on to the next entry.
	 */
	public static void markInstalledApps(List<AppInfo> apps, Context context) {

		for (int i = 0; i < apps.size(); i++) {
			try {
				String packageName = apps.get(i).getPackName();
				PackageManager pm = context.getPackageManager();
				boolean isInstalled = PackageUtil
						.isPackageInstalled(pm, packageName);
				if (isInstalled) {
					DownloadManager.findByPackageName(packageName).setStatevalue(DownloadStatus.INSTALLED.value());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static List<AppInfo> removeInstalledApps(Context context,
			List<AppInfo> data) {
		List<AppInfo> remaining = new ArrayList<>();
		List<AppInfo> picked = new ArrayList<>();
		try {
			for (int i = 0; i < data.size(); i++) {
				AppInfo app = data.get(i);
				if (PackageUtil.isPackageInstalled(context.getPackageManager(),app.getPackageName())) {
					// Removing an item shifts the later items left, so i is stepped back to check
					// the item that is now at this index. The caller's list is changed in place.
					data.remove(i);
					i--;
				}
			}
			remaining.addAll(data);
			// Picks four distinct positions. When fewer than four apps remain, randomIndices
			// returns null, the loop below throws, and the catch leaves picked empty.
			int[] indices = AppListUtils.randomIndices(0, remaining.size(), 4);
			for (int i = 0; i < indices.length; i++) {
				picked.add(remaining.get(indices[i]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return picked;
	}

	/**
	 * Returns a new list holding the first four entries, or every entry when there are fewer than
	 * four. The context is not read.
	 */
	public static List<AppInfo> takeFirstFour(Context context,
			List<AppInfo> data) {
		List<AppInfo> newList = new ArrayList<>();
		try {
			if (data.size() >= 4) {
				for (int i = 0; i < 4; i++) {
					AppInfo app = data.get(i);
					newList.add(app);
				}
			} else {
				newList.addAll(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newList;
	}
	
	public static List<AppBean> takeFirstFourItems(List<AppBean> data) {
		List<AppBean> newList = new ArrayList<>();
		try {
			// With fewer than four items, get throws once it passes the end, and the catch keeps
			// the items already copied.
			for (int i = 0; i < 4; i++) {
				AppBean app = data.get(i);
				newList.add(app);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newList;
	}

	/**
	 * Draws n distinct ints in [min, max) by rejection: a candidate is kept only if no earlier
	 * slot already holds it. Returns null when n is larger than the range or max < min. For
	 * example, randomIndices(0, 5, 4) might give {3, 0, 4, 1}.
	 */
	public static int[] randomIndices(int min, int max, int n) {
		if (n > (max - min) || max < min) {
			return null;
		}
		int[] result = new int[n];
		int count = 0;
		while (count < n) {
			int num = (int) (Math.random() * (max - min)) + min;
			boolean unique = true;
			for (int j = 0; j < count; j++) {
				if (num == result[j]) {
					unique = false;
					break;
				}
			}
			if (unique) {
				result[count] = num;
				count++;
			}
		}
		return result;
	}

	/**
	 * Keeps the first occurrence of each app, as judged by AppInfo's equals and hashCode, and
	 * keeps the original order. The caller's list is rewritten in place.
	 */
	public static void removeDuplicates(List<AppInfo> apps) {
		Set<AppInfo> appsHashSet = new HashSet<>();
		List<AppInfo> tempApps = new ArrayList<>();
		for (AppInfo app : apps) {
			if (appsHashSet.add(app)) {
				tempApps.add(app);
			}
		}

		apps.clear();
		apps.addAll(tempApps);
	}

	/**
	 * Returns true only when both the record's version and the installed version are non-empty and
	 * the record's version is greater.
	 */
	public static boolean needsUpdate(AppInfo app, Context context) {
		if (!ValidationUtils.isEmptyValue(app.getVersion())) {
			PackageManager pm = context.getPackageManager();
			String installedVersion = PackageUtil.getInstalledVersion(pm,
					app.getPackName());
			if (!ValidationUtils.isEmptyValue(installedVersion)) {
				if (isVersionGreater(app.getVersion(), installedVersion)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 比较版本号的大小,前者大则返回true,否则返回false
	 */
	public static Boolean isVersionGreater(String version1, String version2) {
		// Letters are stripped before splitting, so "v1.2" becomes "1.2". Any other non-digit left
		// in a part makes Integer.valueOf throw NumberFormatException.
		version1 = version1.replaceAll("[a-zA-Z]", "");
		version2 = version2.replaceAll("[a-zA-Z]", "");

		String[] versionArr1 = version1.split("\\.");
		String[] versionArr2 = version2.split("\\.");

		// Compares the parts numerically from left to right. A part missing from version2 counts
		// as 0, and extra parts in version2 are never read. For example, "1.2.10" vs "1.2.9" is
		// true at the third part, and "2.0" vs "2" is false.
		for (int i = 0; i < versionArr1.length; i++) {
			int part2 = i < versionArr2.length ? Integer.valueOf(versionArr2[i]) : 0;
			if (Integer.valueOf(versionArr1[i]) > part2) {
				return true;
			} else if (Integer.valueOf(versionArr1[i]) < part2) {
				return false;
			}
		}
		return false;
	}

}

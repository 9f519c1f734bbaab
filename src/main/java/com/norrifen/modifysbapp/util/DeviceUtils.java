/*
 * Reads device, SIM and hardware identifiers and returns each one as a String. The sources are
 * TelephonyManager, Settings.Secure, Build fields, the hidden SystemProperties class (reached by
 * reflection), /proc/cpuinfo, and the wlan0 address file read through a child process. Many
 * readers catch exceptions and return an empty string instead. The wrapper methods near the end
 * only forward to the Android ID, serial and MAC readers. No state is kept between calls, so the
 * getters can be called alone and in any order.
 */
package com.norrifen.modifysbapp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;

/**
 * 设备信息
 */
public class DeviceUtils {

	public static String getPhoneNumber(Context context) {
		String strPhoneNumber = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			strPhoneNumber = telephonyManager.getLine1Number();
			// Every occurrence of "+86" is removed, not only a leading one, so "+86123" becomes
			// "123".
			strPhoneNumber = strPhoneNumber.replace("+86", "");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return strPhoneNumber;
	}

	/**
	 * Hardware names are matched case-sensitively, so a name containing "MT" but not "mt" goes on
	 * to the cpuinfo check.
	 */
	public static boolean hasValidCpuInfo() {
		try {
			if (Build.HARDWARE.contains("mt")) {// 屏蔽含有'mt'字符的机型
				return false;

			} else {
				String strCPUInfo = getCpuInfo();
				// "0 " is what getCpuInfo builds when the first line holds a single value of 0,
				// because each kept field gets a trailing space.
				if (ValidationUtils.isEmptyValue(strCPUInfo)
						|| strCPUInfo.equals("0 ")) {
					return false;
				}
				return true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	// 读取 /proc/cpuinfo 前两行，返回第一行从第三个字段起的内容
	public static String getCpuInfo() {
		String cpuInfoPath = "/proc/cpuinfo";
		String core = "";
		String line = "";
		String[] cpuInfo = { "", "" };
		String[] fields;
		try {
			FileReader fr = new FileReader(cpuInfoPath);
			BufferedReader reader = new BufferedReader(fr, 8192);
			try {
				line = reader.readLine();
				// Splitting on whitespace runs turns "processor\t: 0" into ["processor", ":",
				// "0"], so the fields from index 2 onward are the value after the colon, e.g. "0
				// ".
				fields = line.split("\\s+");
				for (int i = 2; i < fields.length; i++) {
					cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
				}

				/* 第二行取第三个字段 */
				line = reader.readLine();
				fields = line.split("\\s+");
				core = fields[2];
				cpuInfo[1] += core;
			} finally {
				// Closing in finally releases the file even when reading or splitting the second
				// line throws.
				reader.close();
			}
		} catch (IOException e) {
		}
		// On an IOException this returns whatever the first slot held by then, which is empty if
		// the file could not be opened, and hasValidCpuInfo treats that as invalid.
		return cpuInfo[0];
	}

	/**
	 * 获取imei
	 */
	public static String getImei(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a SecurityException when the phone-state permission is
			// missing, is swallowed and the method falls through to the empty string.
			String imei = telephonyManager.getDeviceId();
			if (!ValidationUtils.isEmptyValue(imei)) {
				return imei;
			}
		} catch (Exception e) {

		}
		return "";
	}
	/**获取渠道号*/
	public static String getChannelId(Context context) {
		String channelId = "";
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Reads the UMENG_CHANNEL meta-data entry from the app's own manifest; only
			// NameNotFoundException is caught here.
			channelId = info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelId;
	}

	/**
	 * Unlike getPhoneNumber, this leaves any "+86" in place and maps a null or empty number to "".
	 */
	public static String getPhoneNumberSafe(Context context) {
		try {
			TelephonyManager
					tMgr = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
			String strPhoneNumber = tMgr.getLine1Number();
			if (!ValidationUtils.isEmptyValue(strPhoneNumber)) {
				return strPhoneNumber;
			}
		} catch (Exception e) {

		}
		return "";
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getAndroidId(Context context) {
		String androidId = "";
		try {
			// The value from Settings.Secure is passed through as is; "" is substituted only when
			// the lookup throws.
			androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
		return androidId;
	}

	public static String getSimSerial(Context context) {
		// The service lookup sits outside the try, so only failures of the serial read itself are
		// turned into "".
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String strSimSerial = "";
		try {
			strSimSerial = tm.getSimSerialNumber();
			if (ValidationUtils.isEmptyValue(strSimSerial)) {
				strSimSerial = "";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}

		return strSimSerial;
	}

	public static String getSerialNo() {
		String serial_num = "";
		try {
			// Any reflection failure, such as a missing class or method, makes the method return
			// "". The receiver passed to invoke is ignored because get is static.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial_num = (String) get.invoke(c, "ro.serialno");

		} catch (Exception e) {
			return "";
		}
		return serial_num;
	}

	
	public static String getAndroidIdSafe(Context context) {
		String androidId = "";
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
		return androidId;
	}

	/**
	 * Returns the first line of the wlan0 address file, trimmed; it returns null if the command
	 * prints nothing or an IOException occurs.
	 */
	public static String getWlanMacAddress() {
		String mac = null;
		String address = null;
		String line = "";
		Process pp = null;
		LineNumberReader input = null;
		try {
			pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			input = new LineNumberReader(ir);

			// The loop reads at most one non-null line and breaks right away, so any further
			// output is ignored.
			while (line != null) {
				line = input.readLine();
				if (line != null) {
					address = line.trim();
					break;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException ignored) {
				}
			}
			if (pp != null) {
				// Destroying the process in finally ensures the cat child does not outlive the
				// call on any path.
				pp.destroy();
			}
		}
		mac = address;

		return mac;
	}

	/**
	 * getDeviceId and getUuid are the Android ID, getDeviceMark and getSerial the serial number,
	 * getMacAddress the WLAN MAC address: the methods above under the names other callers use.
	 */
	public static String getDeviceId(Context context) {
		return getAndroidId(context);
	}

	public static String getUuid(Context context) {
		return getAndroidId(context);
	}

	public static String getDeviceMark(Context context) {
		return getSerialNo();
	}

	public static String getSerial(Context context) {
		return getSerialNo();
	}

	public static String getMacAddress(Context context) {
		return getWlanMacAddress();
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}
}

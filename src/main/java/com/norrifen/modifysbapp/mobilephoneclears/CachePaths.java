/*
 * Static path constants used by cache scanning: absolute system directories, paths relative to the
 * external storage root, and a few already joined with that root.
 */
package com.norrifen.modifysbapp.mobilephoneclears;

import android.os.Environment;

public class CachePaths {

	/**
	 * Read once at class initialization, so externalDataDir, externalObbDir and vqsAudioDir keep
	 * the root value from that moment.
	 */
	public static String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String systemLogDir = "/data/local/log";

	public static String systemTmpDir = "/data/local/tmp";
	public static String anrDir = "/data/anr/";
	/**
	 * Relative entries start with a slash, so externalRoot + thumbnailsDir forms a full path
	 * without adding a separator.
	 */
	public static String thumbnailsDir = "/DCIM/.thumbnails";
	public static String logsDir = "/logs";
	public static String tmpDir = "/tmp";
	public static String devLogDir = "/dev/log/";
	public static String androidDataPath = "/Android/data/";
	public static String externalDataDir = externalRoot + androidDataPath;
	public static String androidObbPath = "/Android/obb/";
	public static String externalObbDir = externalRoot + androidObbPath;
	public static String vqsAudioDir = externalRoot+"/VQS/Audio/";
	public static String androidPath = "/Android";

}

package com.norrifen.modifysbapp.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Root 检测，以及在给定目录下执行命令。
 */
public class RootChecker {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};

    /** 设备上有 su 即视为已 Root */
    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the command in workDir and returns what it printed. Throws when it cannot be started or
     * exits with an error, so a caller can fall back to other means.
     */
    public static String execCommand(String[] command, String workDir) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).directory(new File(workDir)).redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            output.write(buffer, 0, n);
        }
        int exit = process.waitFor();
        if (exit != 0) {
            throw new IOException(command[0] + " exited with " + exit + ": " + output);
        }
        return output.toString();
    }
}

package com.norrifen.modifysbapp.start;

import com.norrifen.stubserver.ReplacementServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the replacement server on this machine (port vqs.port, 8765 unless given),
 * points the app's server address at it, and opens the app in Robolectric from its launcher
 * activity, taking typed commands (see {@link Host}).
 */
public class Start {

    public static void main(String[] args) throws Exception {
        if (System.getProperty("vqs.port") == null) {
            System.setProperty("vqs.port", "8765");
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.out.println("replacement server at " + ReplacementServer.startOnce());
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

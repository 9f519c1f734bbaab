/*
 * Plain holder pairing an app's package name with its display name; AppReporter.namesToJson writes
 * both into one JSON object per entry.
 */
package com.norrifen.modifysbapp.applist;

public class AppEntry {
    private String packageName;
    private String name;


    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

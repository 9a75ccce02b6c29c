/*
 * Holds the version, description, url and size text for an available release, and compares version
 * with the installed app's versionName.
 */
package com.mirivik.cmpoints.entity;

import android.content.pm.PackageManager;

import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.util.DebugLog;

public class VersionsInfo {
    private String version;
    private String description;
    private String url;
    private String size;

    public VersionsInfo(String version, String description, String url, String size) {
        this.version = version;
        this.description = description;
        this.url = url;
        this.size = size;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getSize() {
        return size;
    }

    public boolean isNeedUpdate(){
        DebugLog.log(getNativeVersion());
        // Any string difference counts, not only a newer version: server "1.2" against installed
        // "1.3" still returns true.
        return !version.equals(getNativeVersion());
    }

    /**
     * 获取本地APP版本号
     */
    public String getNativeVersion() {

        String nativeVersion;

        try {
            nativeVersion = AppContext.context.getPackageManager().getPackageInfo(
                    AppContext.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the lookup fails, this fixed text is returned instead, so isNeedUpdate compares
            // version against it rather than throwing.
            nativeVersion = "版本号未知";
        }
        return nativeVersion;
    }

}

/*
 * Application subclass that reads three manifest meta-data strings at startup and exposes them
 * through getters: the remote base address, the version type and a download site address. getApp
 * casts the shared BApplication instance to this type. The values are filled in by
 * onDefaultCreate. Before that, getBasePath and getNormalDownUrl return null and getVersionType
 * returns NORMAL.
 */
package com.selsalin.bas.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

import com.talvoto.common.application.BApplication;

/**
 * Description: BAS Application
 **/
@SuppressLint("DefaultLocale")
public class BaseApplication extends BApplication {

    private String basePath;
    /**
     * Starts as NORMAL. It is replaced by the manifest value, which is null when that meta-data
     * key is absent.
     */
    private String versionTpye = VersionType.NORMAL;
    private String normalDownAddress = null;


    public String getBasePath() {
        return basePath;
    }
    public String getNormalDownUrl() {
        return normalDownAddress;
    }
    public String getVersionType() {
        // Stores the uppercased value, so a manifest "beta" compares equal to VersionType.BETA on
        // later calls; null is returned unchanged.
        if (versionTpye != null)
            versionTpye = versionTpye.toUpperCase();
        return versionTpye;
    }

    @SuppressLint("NewApi")
    public void onCreate() {
        super.onCreate();
    }

    protected void onDefaultCreate() {
        super.onDefaultCreate();
        Context context = getBaseContext();
        try {
            basePath = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.talvoto.ad.common.constant.REMOTE_ADDRESS");
            versionTpye = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.talvoto.ad.common.constant.APP_VERSION_TYPE");
            normalDownAddress = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.talvoto.ad.common.constant.NORMAL_VERSION_WEB_SITE");
        } catch (PackageManager.NameNotFoundException e) {
            // The exception comes from the first lookup, so basePath stays null and versionTpye
            // keeps NORMAL; only the download address gets an empty-string fallback.
            normalDownAddress = "";
        }
    }

    /**
     * The cast holds only when the running application instance is this class or a subclass.
     */
    public static BaseApplication getApp() {
        return (BaseApplication) BApplication.getInstance();
    }

    /**
     * --版本类型--
     */
    public static class VersionType {
        public static String NORMAL = "NORMAL";
        public static String BETA = "BETA";
    }

    /**
     * --应用来自哪个应用市场--
     */
    public static class AppPlatform {
        public static String YYB = "YYB";
        public static String OTHER = "OTHER";
    }

}

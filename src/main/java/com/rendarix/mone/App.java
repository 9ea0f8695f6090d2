/*
 * Stores itself in a static field on creation so code without a Context can reach it, starts
 * LitePal and points RxHttp at the server address from resources. Its folder getters build
 * directories under the app's storage, creating them on every call, while the shared-storage
 * getters only return path strings.
 */
package com.rendarix.mone;

import android.app.Application;

import org.litepal.LitePal;

import java.io.File;

import rxhttp.wrapper.param.RxHttp;

/**
 * The Application: hands out the app's folders and starts what the app uses (the database, the
 * server setting).
 */
public class App extends Application {

    public static App context;
    private static String serverUrl;

    public static App getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so anything started below can already call getContext.
        context = this;
        LitePal.initialize(this);
        setServerUrl(getString(R.string.server_url));
    }

    /** The app's server (RxHttp's base URL; OSS reads it at call time). */
    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
        // Changing the URL later also moves RxHttp's default domain, so the two stay in step.
        RxHttp.setDefaultDomain(url);
    }

    /** A folder of the app's own storage (external files dir, else files dir), created on demand. */
    private String folder(String name) {
        // getExternalFilesDir returns null when that storage is unavailable; the internal files
        // dir is used then.
        File base = getExternalFilesDir(null);
        File dir = new File(base != null ? base : getFilesDir(), name);
        // Nested names such as cache/temp also create their parent folder.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getCachePath() {
        return folder("cache");
    }

    public String getCacheTempPath() {
        return folder("cache/temp");
    }

    public String getImgPath() {
        return folder("img");
    }

    public String getSavePath() {
        return folder("save");
    }

    public String getSignImgPath() {
        return folder("sign");
    }

    public String getSealImgPath() {
        return folder("seal");
    }

    public String getSignFileImgPath() {
        return folder("signFile");
    }

    /** The device's shared storage and the folders other apps receive files in (not created here). */
    public String getLocationPath() {
        return android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public String getQQFilePath() {
        return getLocationPath() + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
    }

    public String getDDFilePath() {
        return getLocationPath() + "/Download/DingTalk";
    }

    public String getFSFilePath() {
        return getLocationPath() + "/Download/Lark";
    }

    public String getDcimPath() {
        return getLocationPath() + "/DCIM";
    }
}

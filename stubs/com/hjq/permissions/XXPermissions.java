// Stand-in for XXPermissions (com.hjq.permissions, 16.x-18.x API; not served): checks the real permission state
// (MANAGE_EXTERNAL_STORAGE through Environment.isExternalStorageManager on API 30+, the storage permissions below),
// requests through PermissionFragment (the Activity permission API and the settings page), opens the app's
// settings page. Without a callback the page reports back through onActivityResult with REQUEST_CODE.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    /** The request code of startPermissionActivity without a callback (onActivityResult). */
    public static final int REQUEST_CODE = 1025;

    private final Activity activity;
    private final Fragment fragment;
    private final List<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor;

    private XXPermissions(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity, null);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(null, fragment);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /** Reports at once when all are granted already, else hands the request to the interceptor. */
    public void request(OnPermissionCallback callback) {
        Activity host = activity != null ? activity : fragment.getActivity();
        if (host == null || host.isFinishing()) return;
        IPermissionInterceptor steps = interceptor != null ? interceptor : new IPermissionInterceptor() { };
        if (getDenied(host, permissions).isEmpty()) {
            steps.grantedPermissionRequest(host, permissions, permissions, true, callback);
            steps.finishPermissionRequest(host, permissions, true, callback);
        } else {
            steps.launchPermissionRequest(host, permissions, callback);
        }
    }

    /** A permission given on a settings page rather than in the request dialog. */
    public static boolean isSpecial(String permission) {
        // In this stub only MANAGE_EXTERNAL_STORAGE counts as special, unlike XXPermissions, which
        // also treats permissions such as SYSTEM_ALERT_WINDOW and WRITE_SETTINGS as special and
        // sends them to their settings pages.
        return Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission);
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!granted(context, permission)) return false;
        }
        return true;
    }

    private static boolean granted(Context context, String permission) {
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return storageManager();
            return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Environment.isExternalStorageManager() itself, asked for the primary external storage by path. */
    private static boolean storageManager() {
        return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
    }

    public static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!granted(context, permission)) denied.add(permission);
        }
        return denied;
    }

    /** The app's all-files-access page when that is what is missing, else its details page. */
    static Intent settingsIntent(Context context, List<String> permissions) {
        Uri app = Uri.fromParts("package", context.getPackageName(), null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && permissions.contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                && !storageManager()) {
            return new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, app);
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app);
    }

    public static void startPermissionActivity(Context context, String... permissions) {
        Intent intent = settingsIntent(context, Arrays.asList(permissions));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void startPermissionActivity(Context context, String[]... groups) {
        List<String> all = new ArrayList<>();
        for (String[] group : groups) all.addAll(Arrays.asList(group));
        startPermissionActivity(context, all.toArray(new String[0]));
    }

    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        activity.startActivityForResult(settingsIntent(activity, permissions), REQUEST_CODE);
    }

    @SuppressWarnings("deprecation")
    public static void startPermissionActivity(Fragment fragment, List<String> permissions) {
        fragment.startActivityForResult(settingsIntent(fragment.requireContext(), permissions), REQUEST_CODE);
    }

    /** Opens the settings page; back from it, reports whether every permission is granted now. */
    public static void startPermissionActivity(Activity activity, List<String> permissions, OnPermissionPageCallback callback) {
        PermissionFragment.launchPage(activity, new ArrayList<>(permissions), callback);
    }
}

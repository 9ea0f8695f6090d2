/*
 * Wraps XXPermissions runtime requests for an Activity or a Fragment and remembers, in the store
 * SharedPreferencesUtils opens under "permissions", each permission once it reaches the
 * go-to-settings dialog. Before asking, requestPermissionRecord checks that store: a recorded
 * permission that is still not granted makes it show a toast and cancel the request. Otherwise the
 * request runs. A full grant calls the listener, while a partial grant or a denial opens a
 * QMUIDialog offering the system permission page and records the permissions from that callback.
 * The Activity and Fragment versions follow the same steps.
 */
package com.rendarix.mone.util;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.rendarix.mone.App;

import java.util.List;

public class MyPermissionsUtils {

    /**
     * The listener runs only when every requested permission is granted. When sp is null the
     * method returns without asking, so the listener is never called.
     */
    public static void requestPermissionsTurn(Activity activity, HavePermissionListener listener, String... permissions){
        SharedPreferencesUtils sp=requestPermissionRecord(permissions);
        if (sp==null){
            return;
        }
        XXPermissions.with(activity).permission(permissions).request(new OnPermissionCallback() {
            // This flag belongs to this one request's callback object, so across onGranted and
            // onDenied at most one dialog is shown and the record is written once.
            boolean isShowDialog=false;
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all){
                    if (listener!=null){
                        listener.havePermission();
                    }
                }else {
                    if (isShowDialog){
                        return;
                    }
                    turnSystemPermission(activity,permissions);
                    isShowDialog=true;
                    // Marks each permission passed to this callback as true, so a later call for
                    // one that is still ungranted stops in requestPermissionRecord.
                    for (String permission:permissions) {
                        sp.putValue(permission,true);
                    }
                }
            }
            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (isShowDialog){
                    return;
                }
                turnSystemPermission(activity,permissions);
                isShowDialog=true;
                for (String permission:permissions) {
                    sp.putValue(permission,true);
                }
            }
        });
    }

    /**
     * Fragment form of the method above: the dialog is built from the fragment's context and the
     * settings page is opened through the fragment.
     */
    public static void requestPermissionsTurn(Fragment fragment, HavePermissionListener listener, String... permissions){
        SharedPreferencesUtils sp=requestPermissionRecord(permissions);
        if (sp==null){
            return;
        }
        XXPermissions.with(fragment).permission(permissions).request(new OnPermissionCallback() {
            boolean isShowDialog=false;
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all){
                    if (listener!=null){
                        listener.havePermission();
                    }
                }else {
                    if (isShowDialog){
                        return;
                    }
                    turnSystemPermission(fragment,permissions);
                    isShowDialog=true;
                    for (String permission:permissions) {
                        sp.putValue(permission,true);
                    }
                }
            }
            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (isShowDialog){
                    return;
                }
                turnSystemPermission(fragment,permissions);
                isShowDialog=true;
                for (String permission:permissions) {
                    sp.putValue(permission,true);
                }
            }
        });
    }

    /**
     * Example: a permission recorded true after an earlier dialog and still not granted gives the
     * toast and null. If the user has since granted it in settings, isGranted is true and sp is
     * returned, so the request proceeds. A null or empty array skips the checks.
     */
    private static SharedPreferencesUtils requestPermissionRecord(String... permissions){
        SharedPreferencesUtils sp=new SharedPreferencesUtils("permissions");
        if (permissions!=null&&permissions.length>0) {
            for (String permission : permissions) {
                if (sp.getValue(permission, false)) {
                    if (!XXPermissions.isGranted(App.getContext(), permission)) {
                        Toast.makeText(App.getContext(), "相关权限被拒绝，该功能无法正常使用，请到设置界面开启权限", Toast.LENGTH_SHORT).show();
                        return null;
                    }
                }
            }
        }
        return sp;
    }

    private static void turnSystemPermission(Activity activity,List<String> permissions){
        // The second action dismisses the dialog and opens the system permission page for exactly
        // the permissions passed in; the first action only dismisses.
        new QMUIDialog.MessageDialogBuilder(activity)
                .setMessage("未授予相关权限，功能无法正常使用，是否去授权？")
                .addAction("否", (dialog, index) -> dialog.dismiss())
                .addAction("是", (dialog, index) -> {
                    dialog.dismiss();
                    //跳转到权限设置页
                    XXPermissions.startPermissionActivity(activity,permissions);
                }).show();
    }

    private static void turnSystemPermission(Fragment fragment, List<String> permissions){
        new QMUIDialog.MessageDialogBuilder(fragment.getContext())
                .setMessage("未授予相关权限，功能无法正常使用，是否去授权？")
                .addAction("否", (dialog, index) -> dialog.dismiss())
                .addAction("是", (dialog, index) -> {
                    dialog.dismiss();
                    //跳转到权限设置页
                    XXPermissions.startPermissionActivity(fragment,permissions);
                }).show();
    }

    /**
     * Called for the all-granted case only; nothing is reported to it on denial.
     */
    public interface HavePermissionListener{
        void havePermission();
    }
}

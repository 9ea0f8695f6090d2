// Stand-in for XXPermissions' PermissionFragment (com.hjq.permissions, not served): a headless fragment that asks
// for permissions through the Activity permission API (the settings page first for each missing special one, then
// the dialog for the rest), reads the real state back and reports it through the interceptor; or, for
// startPermissionActivity with a callback, opens the settings page and reports whether all are granted.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PermissionFragment extends Fragment {
    private ArrayList<String> permissions;
    private IPermissionInterceptor interceptor;
    private OnPermissionCallback callback;
    private OnPermissionPageCallback pageCallback;
    private boolean launched;
    private final List<String> pagesShown = new ArrayList<>();

    private final ActivityResultLauncher<String[]> dialog =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> report());
    private final ActivityResultLauncher<android.content.Intent> page =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (pageCallback != null) reportPage();
                else next();
            });

    public static void launch(Activity activity, ArrayList<String> permissions, IPermissionInterceptor interceptor,
                              OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.interceptor = interceptor;
        fragment.callback = callback;
        fragment.attach(activity);
    }

    static void launchPage(Activity activity, ArrayList<String> permissions, OnPermissionPageCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.pageCallback = callback;
        fragment.attach(activity);
    }

    private void attach(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(this, null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (permissions == null) { // recreated by the system without its request: nothing to report to
            detach();
        } else if (!launched) {
            launched = true;
            if (pageCallback != null) page.launch(XXPermissions.settingsIntent(requireContext(), permissions));
            else next();
        }
    }

    /** The next missing special permission's settings page, else the dialog for the missing others. */
    private void next() {
        List<String> ask = new ArrayList<>();
        for (String permission : XXPermissions.getDenied(requireContext(), permissions)) {
            boolean oldStorage = Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                    && Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission);
            if (oldStorage) {
                Collections.addAll(ask, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (!XXPermissions.isSpecial(permission)) {
                ask.add(permission);
            } else if (!pagesShown.contains(permission)) {
                pagesShown.add(permission);
                page.launch(XXPermissions.settingsIntent(requireContext(), Collections.singletonList(permission)));
                return;
            }
        }
        if (ask.isEmpty()) report();
        else dialog.launch(ask.toArray(new String[0]));
    }

    private void report() {
        Activity activity = requireActivity();
        List<String> denied = XXPermissions.getDenied(activity, permissions);
        List<String> granted = new ArrayList<>(permissions);
        granted.removeAll(denied);
        if (!granted.isEmpty() || denied.isEmpty()) {
            interceptor.grantedPermissionRequest(activity, permissions, granted, denied.isEmpty(), callback);
        }
        if (!denied.isEmpty()) {
            boolean never = false;
            for (String permission : denied) {
                never |= !XXPermissions.isSpecial(permission) && !activity.shouldShowRequestPermissionRationale(permission);
            }
            interceptor.deniedPermissionRequest(activity, permissions, denied, never, callback);
        }
        interceptor.finishPermissionRequest(activity, permissions, false, callback);
        detach();
    }

    private void reportPage() {
        if (XXPermissions.getDenied(requireContext(), permissions).isEmpty()) pageCallback.onGranted();
        else pageCallback.onDenied();
        detach();
    }

    private void detach() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}

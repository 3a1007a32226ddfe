/*
 * Requests a list of permissions and reports what was refused through a single Callback. The two
 * special settings-screen permissions are handled one at a time before the runtime ones.
 * requestPermissions() copies the list into requestedPermissions and calls checkAndRequest(),
 * which removes each entry it handles. The host must pass results back through
 * onSpecialPermissionResult() from its activity-result handler and onRequestPermissionsResult()
 * from its permission-result handler; each one resumes the same list. For example, asking for
 * WRITE_SETTINGS and CAMERA opens the settings screen, then the CAMERA dialog on return, then the
 * callback.
 */
package com.github.lorsavan.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限请求
 */
public class PermissionsRequester {
    /**
     * The host forwards these request codes back; 11 and 12 are matched in
     * onSpecialPermissionResult().
     */
    private static final int REQUEST_CODE_PERMISSIONS = 10;
    private static final int REQUEST_CODE_WRITE_SETTINGS = 11;
    private static final int REQUEST_CODE_INSTALL_PACKAGES = 12;

    /**
     * The list being worked through; entries are removed as they are handled, so it shrinks over
     * the whole flow.
     */
    private final List<String> requestedPermissions = new ArrayList<>();
    /**
     * Collects refusals from every step for the callback; it is cleared only when a new request
     * begins.
     */
    private final List<String> deniedPermissions = new ArrayList<>();
    private Activity activity;
    private Fragment fragment;
    /**
     * True from launching a settings screen or system dialog until its result arrives;
     * requestPermissions() does nothing in the meantime.
     */
    private boolean awaitingResult;
    private Callback callback;

    /**
     * 获取动态权限的回调
     */
    public interface Callback {

        /**
         * 被拒绝的权限
         *
         * @param deniedPermissions 被拒绝的权限
         */
        void onPermissionsDenied(List<String> deniedPermissions);
    }

    public PermissionsRequester(@NonNull Activity activity) {
        this.activity = activity;
    }

    public PermissionsRequester(@NonNull Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns true only when nothing is left to ask for. With checkOnly set it launches nothing
     * and leaves awaitingResult and the callback alone. With no context, for example a detached
     * fragment, it returns false and does nothing.
     */
    private boolean checkAndRequest(List<String> permissions, boolean checkOnly) {
        Context context = activity != null ? activity : fragment.getContext();
        if (context == null) return false;

        // 单独处理特殊权限
        if (permissions.remove(Manifest.permission.WRITE_SETTINGS) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                if (!checkOnly) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + context.getPackageName()));
                    if (activity != null) {
                        activity.startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                    } else {
                        fragment.startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                    }
                    awaitingResult = true;
                }
                // Works one step at a time: the rest of the list waits until
                // onSpecialPermissionResult() calls back in.
                return false;
            }
        }
        if (permissions.remove(Manifest.permission.REQUEST_INSTALL_PACKAGES) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!context.getPackageManager().canRequestPackageInstalls()) {
                if (!checkOnly) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + context.getPackageName()));
                    if (activity != null) {
                        activity.startActivityForResult(intent, REQUEST_CODE_INSTALL_PACKAGES);
                    } else {
                        fragment.startActivityForResult(intent, REQUEST_CODE_INSTALL_PACKAGES);
                    }
                    awaitingResult = true;
                }
                return false;
            }
        }

        // Only runtime permissions reach this point, since any special ones were removed above.
        List<String> needed = filterNeeded(permissions);
        if (checkOnly) {
            return needed.isEmpty();
        } else if (!needed.isEmpty()) {
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, needed.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
            } else {
                fragment.requestPermissions(needed.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
            }
            awaitingResult = true;
            return false;
        } else {
            // Reached when everything left is granted; the callback still fires, with an empty
            // list if nothing was refused.
            if (callback != null) {
                callback.onPermissionsDenied(deniedPermissions);
            }
            awaitingResult = false;
            return true;
        }
    }

    /**
     * 筛选出需要申请的权限
     *
     * @param permissions 需要申请的权限
     * @return 筛选后仍需申请的权限
     */
    private List<String> filterNeeded(List<String> permissions) {
        ArrayList<String> result = new ArrayList<>();
        // With no attached activity the loop is skipped and an empty list is returned, so no
        // permission counts as needed.
        Activity activity = this.activity != null ? this.activity : fragment.getActivity();
        if (activity != null) {
            for (String permission : permissions) {
                int selfCheck = ContextCompat.checkSelfPermission(activity, permission);
                // A permission is kept if it is not granted, or if the system reports that a
                // rationale should be shown for it.
                if (selfCheck != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                ) {
                    result.add(permission);
                }
            }
        }
        return result;
    }

    /**
     * 请求权限
     *
     * @param permissions 需要申请的权限
     */
    public void requestPermissions(@NonNull List<String> permissions) {
        // A flow is already waiting on the user; the new list is dropped, not queued.
        if (awaitingResult) return;

        deniedPermissions.clear();
        requestedPermissions.clear();
        requestedPermissions.addAll(permissions);
        checkAndRequest(requestedPermissions, false);
    }

    /**
     * 校验当前是否被授予权限
     *
     * @param permissions 所需权限
     * @return 是否拥有权限
     */
    public boolean hasPermissions(@NonNull List<String> permissions) {
        // Works on a copy, so the removals in checkAndRequest() leave the caller's list intact.
        return checkAndRequest(new ArrayList<>(permissions), true);
    }

    /**
     * 处理特殊权限返回结果
     *
     * @param requestCode 申请权限时的请求码
     */
    public void onSpecialPermissionResult(int requestCode) {
        // Call this from the host's onActivityResult; any other request code is ignored.
        Context context = activity != null ? activity : fragment.getContext();
        if (context == null) return;

        if (requestCode == REQUEST_CODE_WRITE_SETTINGS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                deniedPermissions.add(Manifest.permission.WRITE_SETTINGS);
            }
            // The special permission was already removed from requestedPermissions, so this
            // continues with the next special or runtime permission.
            checkAndRequest(requestedPermissions, false);
        }
        if (requestCode == REQUEST_CODE_INSTALL_PACKAGES && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!context.getPackageManager().canRequestPackageInstalls()) {
                deniedPermissions.add(Manifest.permission.REQUEST_INSTALL_PACKAGES);
            }
            checkAndRequest(requestedPermissions, false);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                // remove() is true only for names still in the request, so names that were not
                // asked for are ignored; each result is read at the same index as its permission.
                if (requestedPermissions.remove(permission) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            // Empty results mean the dialog was dismissed: what is still missing counts as denied.
            if (permissions.length == 0) {
                // After a dismissed dialog, whatever is still in requestedPermissions and not
                // granted is added as denied.
                deniedPermissions.addAll(filterNeeded(requestedPermissions));
            }
            if (callback != null) {
                callback.onPermissionsDenied(deniedPermissions);
            }
            // Ends the flow, so requestPermissions() accepts a new request.
            awaitingResult = false;
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}

/*
 * Wraps the AndPermission library to request single runtime permissions, check them, open the
 * app's system settings page and show a blocking dialog that sends the user there.
 * requestPermission reports the outcome through an IQ1PermissionCallback. requestPermissionRetry
 * keeps asking on each plain denial and, once the system marks the permission as always denied,
 * falls through to showSettingDialog. Both request paths use PermissionRationale, so a repeat
 * request is issued at once without an explanation screen. The settings dialog finishes the
 * activity held by Q1SdkManager whichever button is pressed.
 */
package com.q1.sdk.internal.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.q1.sdk.callback.IQ1PermissionCallback;
import com.q1.sdk.internal.Q1SdkManager;
import com.q1.sdk.internal.ResourceUtil;
import com.q1.sdk.internal.Logger;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Setting;

import java.util.List;

public class PermissionManager {

    private PermissionManager() {
    }

    /**
     * Holder idiom: the instance is created when the JVM first initialises this nested class on
     * the first getInstance call, and class initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static PermissionManager instance = new PermissionManager();
    }

    public static PermissionManager getInstance() {
        return PermissionManager.InstanceHolder.instance;
    }

    /**
     * Requests one permission for the activity and forwards the outcome to onGranted,
     * onAlwaysDenied or onDenied. The callback may be null, in which case the result is only
     * logged.
     */
    public void requestPermission(final Activity activity, String requestPermission, final IQ1PermissionCallback callback) {
        AndPermission.with(activity).runtime()
                .permission(requestPermission)
                .rationale(new PermissionRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //onGranted
                        Logger.logInfo("requestPermission onAction:" + permissions);
                        if (callback != null)
                            callback.onGranted();

                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> data) {
                        // Always denied means the system will no longer show the prompt, so the
                        // caller is told separately and can steer the user to settings; a plain
                        // denial can be asked again.
                        if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                            //一直不同意
                            // setting - permission
                            Logger.logInfo("requestPermission hasAlwaysDeniedPermission onDenied:" + data);
                            if (callback != null)
                                callback.onAlwaysDenied();
                        } else {
                            if (callback != null)
                                callback.onDenied();
                        }
                        // Logged on both branches, after the callback has run.
                        Logger.logInfo("requestPermission onDenied:" + data);
                    }
                })
                .start();
    }

    /**
     * Opens the system settings screen for this app; the return from settings is ignored, so
     * callers get no notice of what was changed there.
     */
    public void openAppSettings(Context context) {
        AndPermission.with(context)
                .runtime()
                .setting()
                .onComeback(new Setting.Action() {
                    @Override
                    public void onAction() {
                    }
                })
                .start();
    }

    /**
     * 用户手动设置
     */
    public void showSettingDialog(final Context context, final List<String> permissions) {
        // Turns permission strings into readable names. Two denied permissions give two lines,
        // appended after a blank line below the hint text.
        List<String> permissionNames = Permission.transformText(context, permissions);

        String message = context.getResources().getString(ResourceUtil.getString("q1_permission_setting_hint"))
                + String.format("\n\n%1$s", TextUtils.join("\n", permissionNames));

        // The dialog cannot be cancelled, so back does not dismiss it. Each button ends by
        // finishing Q1SdkManager's activity, which need not be the context passed in.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(ResourceUtil.getString("q1_permission_setting_title"))
                .setMessage(message)
                .setPositiveButton(ResourceUtil.getString("q1_permission_setting_dialog"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionManager.getInstance().openAppSettings(context);
                        Q1SdkManager.getInstance().getActivity().finish();
                    }
                })
                .setNegativeButton(ResourceUtil.getString("q1_permission_setting_exit"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Q1SdkManager.getInstance().getActivity().finish();
                    }
                })
                .create().show();
    }

    /**
     * True only if the given permission is currently granted; the user is not prompted.
     */
    public boolean hasPermission(Activity activity, String requestPermission) {
        return AndPermission.hasPermissions(activity, requestPermission);
    }


    /**
     * 权限被拒绝时重新申请,一直拒绝则提示用户到系统设置里开启
     */
    public void requestPermissionRetry(final Activity activity, final String permission) {
        AndPermission.with(activity).runtime()
                .permission(permission)
                .rationale(new PermissionRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //onGranted
                        Logger.logInfo("requestPermission onAction:" + permissions);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> data) {
                        if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                            //一直不同意
                            // setting - permission
                            PermissionManager.getInstance().showSettingDialog(activity, data);
                            Logger.logInfo("requestPermission hasAlwaysDeniedPermission onDenied:" + data);
                        } else {
                            // A plain denial re-requests the same permission, so this loops until
                            // the user grants it or chooses never to be asked again. A grant only
                            // logs.
                            requestPermissionRetry(activity, permission);
                        }
                        Logger.logInfo("requestPermission onDenied:" + data);
                    }
                })
                .start();
    }


}

/*
 * Rationale handler that skips any explanation and re-issues the pending permission request at
 * once.
 */
package com.q1.sdk.internal.permissions;

import android.content.Context;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * 用户已经拒绝过权限申请这里会回调。
 * <p>
 * 这里直接调用RequestExecutor.execute()再次申请权限
 */
public final class PermissionRationale implements Rationale<List<String>> {

    @Override
    //permissions 为申请的权限
    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
        proceed(context, permissions, executor);
    }

    private void proceed(Context context, List<String> permissions, RequestExecutor executor) {
        // execute continues the paused request, so the system prompt appears again.
        executor.execute();
    }
}

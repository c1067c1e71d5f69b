/*
 * Shows a confirm/cancel dialog that explains a permission request, choosing Chinese title and
 * message text from the requested permissions. It runs the caller's action only when the user
 * confirms, and cancelling just closes the dialog.
 */
package cn.dorvalio.app.util

import android.Manifest
import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * 权限申请帮助类
 * 用于显示权限申请对话框
 */
object PermissionDialogHelper {

    /**
     * 显示权限申请对话框
     * @param context 上下文
     * @param permissions 需要申请的权限
     * @param positiveAction 确认按钮的点击事件
     */
    fun showPermissionDialog(context: Context, permissions: Array<String>, positiveAction: () -> Unit) {
        var title = "申请权限"
        var message = "此应用需要访问您的权限。"

        // Camera wins: a request for both camera and microphone shows only the camera text, and
        // any other set keeps the generic text.
        if (permissions.contains(Manifest.permission.CAMERA)) {
            message = "此应用需要访问您的相机以拍摄照片。"
            title = "申请使用相机"
        } else if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
            message = "此应用需要访问您的麦克风以录制音频。"
            title = "申请使用麦克风"
        }

        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(
                "确认"
            ) { _, _ -> positiveAction.invoke() }
            .setNegativeButton("取消", null)
            .show()
    }
}

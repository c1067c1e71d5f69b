/*
 * Shows floating buttons over the current activity with EasyFloat, docked to the right edge with
 * the same gravity and offsets. The AI button is shown directly. The course button appears only
 * after a thread request succeeds. That path runs fetchThreadFloat, then the ApiCommands success
 * callback, then showThreadFloat, which reads threadType.id from the result. The id is captured as
 * a string so a later tap can open the course list through DeepLinkRouter.
 */
package app.aichat

import android.app.Activity
import android.view.View
import android.widget.Button
import cn.dorvalio.app.util.ApiCommands
import cn.dorvalio.app.util.DeepLinkRouter
import cn.dorvalio.app.util.PropertyUtils
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import res.R
/**
 * 悬浮按钮管理
 */
object FloatingButtons {

    /**
     * 显示 AI 问答浮窗
     */
    fun showAssistantFloat(activity: Activity) {
        // The float lives only in the given activity, and the setLayout callback receives the
        // inflated view so the button can be wired before showing.
        EasyFloat.with(activity)
            .setShowPattern(ShowPattern.CURRENT_ACTIVITY)
            .setLayout(R.layout.floatAiButton) { view: View ->
                FloatingButtons.setupAiButton(view)
            }
            .setSidePattern(SidePattern.RESULT_RIGHT)
            .setGravity(8388629, 0, 200)
            .show()
    }

    /**
     * 配置 AI 按钮
     */
    private fun setupAiButton(view: View) {
        val btn = view.findViewById<Button>(R.id.aiButton)!!
        btn.text = "AI问答"
        btn.setOnClickListener { v -> onAiButtonClick(v) }
    }

    private fun onAiButtonClick(view: View) {
        println("打开地址")
    }

    /**
     * 按帖子 ID 请求帖子信息，并显示课程浮窗
     */
    fun fetchThreadFloat(activity: Activity, threadId: Long) {
        // The cache time 600000L is 600 seconds, ten minutes. The failure and raw-result callbacks
        // are null, so nothing here reacts to a failed request.
        ApiCommands.executeMapi(
            "700108",
            mapOf("threadId" to threadId),
            false,
            600000L,
            true,
            false,
            { data, extras ->
                showThreadFloat(activity, data, extras)
            },
            null,
            null
        )
    }

    /**
     * 显示课程帖子浮窗
     */
    @Suppress("UNCHECKED_CAST")
    private fun showThreadFloat(activity: Activity, data: Any, extras: Map<String, Any?>) {
        // If the result has no threadType, or it is null, the method returns and no course float
        // appears.
        val threadType = PropertyUtils.getProperty(data, "threadType") as Map<String, Any?>? ?: return
        // A fractional id is truncated by toLong, so 12.0 becomes "12" and 5.9 becomes "5".
        val typeId = (threadType["id"] as Number).toLong().toString()

        EasyFloat.with(activity)
            .setShowPattern(ShowPattern.CURRENT_ACTIVITY)
            .setLayout(R.layout.floatCourseButton) { view: View ->
                bindCourseButton(typeId, view)
            }
            .setSidePattern(SidePattern.RESULT_RIGHT)
            .setGravity(8388629, 0, 200)
            .show()
    }

    /**
     * 绑定课程按钮事件
     */
    private fun bindCourseButton(typeId: String, view: View) {
        val btn = view.findViewById<Button>(R.id.courseButton)!!
        // The listener keeps the typeId from when the float was built, so every tap opens the same
        // course list.
        btn.setOnClickListener { v -> openCourseList(typeId, v) }
    }

    /**
     * 打开课程列表
     */
    private fun openCourseList(typeId: String, view: View) {
        DeepLinkRouter.navigateResource(
            null,
            "lecture",
            0L,
            "courseList",
            mapOf("typeId" to typeId)
        )
    }
}

/*
 * Handles broadcasts for a post detail web screen by switching on the intent action. The two
 * post-management actions each need a positive post id. They show a one-item options sheet and
 * then a confirmation dialog. Only after confirmation do they send a delete request through
 * ApiCommands.executeMapi, with a different command code per action, and show a toast on success.
 * The reply action reads a thread id and post ids from a serializable map and passes them to the
 * held activity's appendReplyToWeb. A missing or non-positive id makes onReceive return without
 * showing anything.
 */
package cn.dorvalio.app.broadcast.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.elvishew.xlog.XLog
import com.maxkeppeler.sheets.core.SheetStyle
import com.maxkeppeler.sheets.options.DisplayMode
import com.maxkeppeler.sheets.options.Option
import com.maxkeppeler.sheets.options.OptionsSheet
import com.maxkeppeler.sheets.info.InfoSheet
import com.wj.activity.web.WebDetailActivity

import cn.dorvalio.app.util.ApiCommands
import res.R

/**
 * Only the reply branch uses this screen reference; the delete branches work from the context
 * given to onReceive.
 */
class WebDetailReceiver(
        private val activity: WebDetailActivity,
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // This when has no else branch, so an action not listed here is ignored.
        when (intent.action) {
            "ShowAuthorPostManage" -> {
                XLog.i("收到显示作者帖子管理广播")
                // getLongExtra returns 0 when the extra is missing, and the let turns 0 or any
                // negative value into null, which ends onReceive. For example, an absent extra
                // gives 0 and no sheet appears, while 42 passes through.
                val postId = intent.getLongExtra("resourceId", 0).let { if (it > 0) it else null } ?: return
                XLog.i("要操作的帖子ID: postId=$postId")
                OptionsSheet().show(context) {
                    title("管理帖子")
                    displayMode(DisplayMode.LIST)
                    cornerFamily(0)
                    cornerRadius(16.0F)
                    // This is the only option added, so the delete check below depends on it
                    // staying first.
                    with(Option(R.drawable.ic_popup_delete, "删除"))
                    onPositive { index, _ ->
                        XLog.i("点击了按钮: index=$index")
                        // The first option is the delete action
                        if (index == 0) {
                            // A second sheet asks for confirmation; the negative button does
                            // nothing, so the request is sent only from the positive callback.
                            InfoSheet().show(context) {
                                style(SheetStyle.DIALOG)
                                title("确认删除帖子吗？")
                                content("帖子删除后将无法恢复，请谨慎操作")
                                onNegative("取消") {}
                                onPositive("确认") {
                                    // This branch supplies only the success lambda, which logs and
                                    // shows a toast using the postId captured above.
                                    ApiCommands.executeMapi(
                                            "710201",
                                            mapOf(
                                                    "postId" to postId,
                                            ),
                                            true,
                                            0L,
                                            false,
                                            false,
                                            { _, _ ->
                                                XLog.i("作者删除帖子成功, postId=$postId")
                                                Toast.makeText(context, "帖子删除成功", Toast.LENGTH_SHORT).show()
                                            },
                                            null,
                                            null)
                                }
                            }
                        }
                    }
                }
            }

            "ShowModeratorPostManage" -> {
                XLog.i("收到显示管理员帖子管理广播")
                // Apart from its log text, this branch matches the author branch except for the
                // command code sent below, so keep the two in step when changing either.
                val postId = intent.getLongExtra("resourceId", 0).let { if (it > 0) it else null } ?: return
                XLog.i("要操作的帖子ID: postId=$postId")
                OptionsSheet().show(context) {
                    title("管理帖子")
                    displayMode(DisplayMode.LIST)
                    cornerFamily(0)
                    cornerRadius(16.0F)
                    with(Option(R.drawable.ic_popup_delete, "删除"))
                    onPositive { index, _ ->
                        XLog.i("点击了按钮: index=$index")
                        // The first option is the delete action
                        if (index == 0) {
                            InfoSheet().show(context) {
                                style(SheetStyle.DIALOG)
                                title("确认删除帖子吗？")
                                content("帖子删除后将无法恢复，请谨慎操作")
                                onNegative("取消") {}
                                onPositive("确认") {
                                    // This uses the same call shape as the author delete but a
                                    // different command code.
                                    ApiCommands.executeMapi(
                                            "740101",
                                            mapOf(
                                                    "postId" to postId,
                                            ),
                                            true,
                                            0L,
                                            false,
                                            false,
                                            { _, _ ->
                                                XLog.i("管理员删除帖子成功, postId=$postId")
                                                Toast.makeText(context, "帖子删除成功", Toast.LENGTH_SHORT).show()
                                            },
                                            null,
                                            null)
                                }
                            }
                        }
                    }
                }
            }

            "ReplyThreadSuccess" -> {
                XLog.i("收到回复成功广播")
                val threadId = intent.getLongExtra("resourceId", 0).let { if (it > 0) it else null } ?: return
                XLog.i("回复的主题ID: threadId=$threadId")

                // The safe cast yields null when the extra is absent or is not a Map, and the
                // lookup below then returns early.
                val jsonContentParam = intent.getSerializableExtra("arguments") as? Map<String, Any?>
                // postId is required. Accepting any Number lets an Int or a Long pass, so an Int 7
                // becomes 7L after toLong.
                val postId = jsonContentParam?.get("postId") as? Number ?: return
                // replyPostId is optional and falls back to 0L when it is missing or not numeric.
                val replyPostId = jsonContentParam?.get("replyPostId") as? Number ?: 0L
                // The arguments go in the order threadId, replyPostId, postId, which differs from
                // the order they were read.
                activity.appendReplyToWeb(threadId, replyPostId.toLong(), postId.toLong())
            }
        }
    }
}

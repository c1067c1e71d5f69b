package cn.dorvalio.app.broadcast.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.elvishew.xlog.h_2
import com.maxkeppeler.sheets.core.q_2
import com.maxkeppeler.sheets.options.b_2
import com.maxkeppeler.sheets.options.d_2
import com.maxkeppeler.sheets.options.m_2
import com.wj.activity.web.WebDetailActivity

import cn.dorvalio.app.util.ApiCommands

/**
 * Only the reply branch uses the activity; the delete branches work through the receiver's
 * context.
 */
class WebDetailReceiver(
        private val activity: WebDetailActivity,
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Actions other than these three are ignored.
        when (intent.action) {
            "ShowAuthorPostManage" -> {
                h_2.x("收到显示作者帖子管理广播")
                // A missing extra reads as 0, so absent or non-positive ids return before any
                // sheet is shown.
                val postId = intent.getLongExtra("resourceId", 0).let { if (it > 0) it else null } ?: return
                h_2.x("要操作的帖子ID: postId=$postId")
                m_2().h4(context) {
                    V2("管理帖子")
                    u3(b_2.LIST)
                    b1(0)
                    c1(16.0F)
                    m4(d_2(p5.b_2.f_2.F7, "删除"))
                    H3 { index, _ ->
                        h_2.x("点击了按钮: index=$index")
                        // The first option is the delete action
                        if (index == 0) {
                            m5.b_2().G3(context) {
                                A1(q_2.DIALOG)
                                V2("确认删除帖子吗？")
                                i3("帖子删除后将无法恢复，请谨慎操作")
                                o2("取消") {}
                                y3("确认") {
                                    // The author delete sends command "710201"; the moderator
                                    // branch is identical except for "740101" and its log text.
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
                                                h_2.x("作者删除帖子成功, postId=$postId")
                                                // The toast appears only from the success callback,
                                                // so a failed delete shows nothing here.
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
                h_2.x("收到显示管理员帖子管理广播")
                // As with the author branch, an absent or non-positive id shows no sheet.
                val postId = intent.getLongExtra("resourceId", 0).let { if (it > 0) it else null } ?: return
                h_2.x("要操作的帖子ID: postId=$postId")
                m_2().h4(context) {
                    V2("管理帖子")
                    u3(b_2.LIST)
                    b1(0)
                    c1(16.0F)
                    m4(d_2(p5.b_2.f_2.F7, "删除"))
                    H3 { index, _ ->
                        h_2.x("点击了按钮: index=$index")
                        // The first option is the delete action
                        if (index == 0) {
                            m5.b_2().G3(context) {
                                A1(q_2.DIALOG)
                                V2("确认删除帖子吗？")
                                i3("帖子删除后将无法恢复，请谨慎操作")
                                o2("取消") {}
                                y3("确认") {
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
                                                h_2.x("管理员删除帖子成功, postId=$postId")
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
                h_2.x("收到回复成功广播")
                // An absent or non-positive thread id ends handling before the arguments are read.
                val threadId = intent.getLongExtra("resourceId", 0).let { if (it > 0) it else null } ?: return
                h_2.x("回复的主题ID: threadId=$threadId")

                // If the "arguments" extra is absent or not a Map, this is null and the next line
                // returns.
                val jsonContentParam = intent.getSerializableExtra("arguments") as? Map<String, Any?>
                // postId is required; if it is absent or not numeric, the activity is never
                // notified.
                val postId = jsonContentParam?.get("postId") as? Number ?: return
                // replyPostId is optional and falls back to 0 when absent or not numeric.
                val replyPostId = jsonContentParam?.get("replyPostId") as? Number ?: 0L
                activity.onReplyThreadSuccess(threadId, replyPostId.toLong(), postId.toLong())
            }
        }
    }
}

package cn.dorvalio.app.util

/**
 * LinkData 数据类
 * 用于从 applink 中解析出的数据
 */
data class LinkData(
    val resource : String, // 资源类型
    val resourceId : Long = 0, // 资源id
    val action : String? = null, // 资源的动作或者其他
    val arguments : Map<String, Any>? = null // 链接中的查询参数
)
